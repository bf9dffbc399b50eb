// Stand-in for the host (Minecraft 1.21.1 / NeoForge 21.1): not the real class.
package net.minecraft.core.particles;

import org.joml.Vector3f;

/** Coloured dust; the stand-in draws no particles, it only records that they were sent. */
public class DustParticleOptions implements ParticleOptions {
    public DustParticleOptions(Vector3f color, float scale) {}
}
