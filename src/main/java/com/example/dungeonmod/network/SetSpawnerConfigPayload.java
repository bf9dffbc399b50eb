/*
 * Carries a block position, three counts and a range as a custom payload under the
 * set_spawner_config identifier. The writer emits the fields in component order, and the decoder
 * passes them straight to the constructor in that order. Both sides therefore have to change
 * together.
 */
package com.example.dungeonmod.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SetSpawnerConfigPayload(BlockPos pos, int mobsPerWave, int waveCount,
                                      int waveIntervalTicks, double spawnRange) implements CustomPacketPayload {
    public static final Type<SetSpawnerConfigPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("dungeonmod", "set_spawner_config"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SetSpawnerConfigPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                buf.writeBlockPos(payload.pos);
                // The three counts travel as VarInts in the order mobsPerWave, waveCount,
                // waveIntervalTicks; reordering either side would swap values between those fields
                // without any error.
                buf.writeVarInt(payload.mobsPerWave);
                buf.writeVarInt(payload.waveCount);
                buf.writeVarInt(payload.waveIntervalTicks);
                // The range is written last as a double, so a value such as 8.5 arrives exactly as
                // 8.5.
                buf.writeDouble(payload.spawnRange);
            },
            buf -> new SetSpawnerConfigPayload(buf.readBlockPos(), buf.readVarInt(), buf.readVarInt(),
                    buf.readVarInt(), buf.readDouble()));

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
