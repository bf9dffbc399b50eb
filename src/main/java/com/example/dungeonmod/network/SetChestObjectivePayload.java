/*
 * Pairs a block position with an objective id string in a custom payload under the
 * set_chest_objective identifier. The codec writes the position and then the string, and the
 * decoder reads them back in that same order to build the record.
 */
package com.example.dungeonmod.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SetChestObjectivePayload(BlockPos pos, String objectiveId) implements CustomPacketPayload {
    public static final Type<SetChestObjectivePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("dungeonmod", "set_chest_objective"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SetChestObjectivePayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                buf.writeBlockPos(payload.pos);
                // The default length limit applies here as well, so an overlong objective id fails
                // to encode rather than arriving truncated.
                buf.writeUtf(payload.objectiveId);
            },
            buf -> new SetChestObjectivePayload(buf.readBlockPos(), buf.readUtf()));

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
