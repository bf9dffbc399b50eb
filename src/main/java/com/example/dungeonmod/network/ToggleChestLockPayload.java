/*
 * Pairs a block position with a locked flag in a custom payload under the toggle_chest_lock
 * identifier. The position is written first and the flag second, and the decoder reads them back
 * in that same order.
 */
package com.example.dungeonmod.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ToggleChestLockPayload(BlockPos pos, boolean locked) implements CustomPacketPayload {
    public static final Type<ToggleChestLockPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("dungeonmod", "toggle_chest_lock"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ToggleChestLockPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                buf.writeBlockPos(payload.pos);
                // The payload carries the wanted state as an explicit boolean, one byte on the
                // wire, not as a bare toggle with no value.
                buf.writeBoolean(payload.locked);
            },
            buf -> new ToggleChestLockPayload(buf.readBlockPos(), buf.readBoolean()));

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
