package com.example.dungeonmod.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * action : 0 = sauver, 1 = appliquer, 2 = supprimer. Any other value reaches the server unchanged
 * and is ignored there.
 */
public record ChestPresetPayload(BlockPos pos, int action, String presetName) implements CustomPacketPayload {
    public static final Type<ChestPresetPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("dungeonmod", "chest_preset"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ChestPresetPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                // Position, action, then name; the reader follows this order.
                buf.writeBlockPos(payload.pos);
                buf.writeVarInt(payload.action);
                buf.writeUtf(payload.presetName);
            },
            buf -> new ChestPresetPayload(buf.readBlockPos(), buf.readVarInt(), buf.readUtf()));

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
