// Stand-in for the host (Minecraft 1.21.1 / NeoForge 21.1): not the real class.
package net.minecraft.world;

/** The local difficulty a mob is finalised with; the stand-in's mobs do not vary with it. */
public class DifficultyInstance {
}
