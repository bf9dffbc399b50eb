/*
 * Pairs a block position with an integer aura value in a custom payload under the set_chest_aura
 * identifier. The codec writes the position and then the value, and decoding reads them back in
 * that order.
 */
package com.example.dungeonmod.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SetChestAuraPayload(BlockPos pos, int aura) implements CustomPacketPayload {
    public static final Type<SetChestAuraPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("dungeonmod", "set_chest_aura"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SetChestAuraPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                buf.writeBlockPos(payload.pos);
                // As a VarInt, a small value such as 3 takes one byte; a negative value still
                // round-trips but uses the full five bytes.
                buf.writeVarInt(payload.aura);
            },
            buf -> new SetChestAuraPayload(buf.readBlockPos(), buf.readVarInt()));

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
