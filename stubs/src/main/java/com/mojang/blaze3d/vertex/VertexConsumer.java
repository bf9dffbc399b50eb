// Stand-in for the host (Minecraft 1.21.1 / NeoForge 21.1): not the real class.
package com.mojang.blaze3d.vertex;

/** Where a model's vertices go; the stand-in draws nothing, so it takes none. */
public interface VertexConsumer {
}
