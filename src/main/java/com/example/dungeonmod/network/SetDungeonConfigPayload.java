/*
 * Carries a block position, four integer settings and a flag as a custom payload under the
 * set_dungeon_config identifier. The writer emits them in component order, and the reader calls
 * readInt four times in the same sequence. A mismatch in order would silently swap settings,
 * because every int field has the same wire form.
 */
package com.example.dungeonmod.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SetDungeonConfigPayload(BlockPos corePos, int cooldownHours, int relock,
                                      int maxRunSeconds, int maxGroupSize,
                                      boolean instanced) implements CustomPacketPayload {
    public static final Type<SetDungeonConfigPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("dungeonmod", "set_dungeon_config"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SetDungeonConfigPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                buf.writeBlockPos(payload.corePos);
                // These use writeInt, a fixed four bytes each, so a value of 24 costs four bytes
                // here, where a VarInt would need one.
                buf.writeInt(payload.cooldownHours);
                buf.writeInt(payload.relock);
                buf.writeInt(payload.maxRunSeconds);
                buf.writeInt(payload.maxGroupSize);
                // The boolean comes last in both lambdas; any new field has to be added at the
                // same position in the writer and the reader.
                buf.writeBoolean(payload.instanced);
            },
            buf -> new SetDungeonConfigPayload(buf.readBlockPos(), buf.readInt(), buf.readInt(),
                    buf.readInt(), buf.readInt(), buf.readBoolean()));

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
