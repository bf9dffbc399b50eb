// Stand-in for the host (Minecraft 1.21.1 / NeoForge 21.1): not the real class.
package net.minecraft.core;

public interface HolderLookup {
    /** What item and block-entity (de)serialisation is handed; the stand-in's registries are global. */
    interface Provider {
    }
}
