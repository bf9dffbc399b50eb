/*
 * Bundles a player name with a block position into a custom payload under the reset_player_run
 * identifier. The name is encoded first and the position second, and the decoder rebuilds the
 * record in that same order.
 */
package com.example.dungeonmod.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ResetPlayerRunPayload(String targetName, BlockPos corePos) implements CustomPacketPayload {
    public static final Type<ResetPlayerRunPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("dungeonmod", "reset_player_run"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ResetPlayerRunPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                // Swapping these two writes would misalign the whole message against the reader;
                // writeBlockPos packs x, y and z into a single long.
                buf.writeUtf(payload.targetName);
                buf.writeBlockPos(payload.corePos);
            },
            buf -> new ResetPlayerRunPayload(buf.readUtf(), buf.readBlockPos()));

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
