/*
 * Sends a block position, a slot index and a chance value as a custom payload under the
 * set_drop_chance identifier. The three fields go out and come back in one fixed order, which the
 * writer and the reader must keep matched.
 */
package com.example.dungeonmod.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SetDropChancePayload(BlockPos pos, int slot, double chance) implements CustomPacketPayload {
    public static final Type<SetDropChancePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("dungeonmod", "set_drop_chance"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SetDropChancePayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                buf.writeBlockPos(payload.pos);
                // The slot travels as a VarInt; nothing here checks it against any inventory size.
                buf.writeVarInt(payload.slot);
                // A full eight-byte double is used, so a value such as 0.05 arrives unchanged,
                // with no rounding to whole percents.
                buf.writeDouble(payload.chance);
            },
            buf -> new SetDropChancePayload(buf.readBlockPos(), buf.readVarInt(), buf.readDouble()));

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
