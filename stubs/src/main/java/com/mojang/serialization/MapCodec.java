// Stand-in for the host (Minecraft 1.21.1 / NeoForge 21.1): not the real class.
package com.mojang.serialization;

/** The codec a block type declares; the stand-in serialises no blocks, so it carries nothing. */
public final class MapCodec<A> {
}
