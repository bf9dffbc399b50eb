/*
 * Sends a block position, a mob id string and a boolean flag as a custom payload under the
 * spawner_mob identifier. The codec keeps the order position, id, flag on both the write side and
 * the read side.
 */
package com.example.dungeonmod.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SpawnerMobPayload(BlockPos pos, String mobId, boolean add) implements CustomPacketPayload {
    public static final Type<SpawnerMobPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("dungeonmod", "spawner_mob"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SpawnerMobPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                buf.writeBlockPos(payload.pos);
                buf.writeUtf(payload.mobId);
                // The flag is a single byte after the string; because the string is
                // length-prefixed, the reader knows where the id ends and the flag begins.
                buf.writeBoolean(payload.add);
            },
            buf -> new SpawnerMobPayload(buf.readBlockPos(), buf.readUtf(), buf.readBoolean()));

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
