/*
 * Carries one player name as a custom network payload under the party_invite identifier; the codec
 * writes it as a single UTF string and reads it back the same way.
 */
package com.example.dungeonmod.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record PartyInvitePayload(String targetName) implements CustomPacketPayload {
    public static final Type<PartyInvitePayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("dungeonmod", "party_invite"));
    /**
     * writeUtf and readUtf apply the buffer's default length limit, so an overlong name makes
     * encoding or decoding fail rather than being cut short.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PartyInvitePayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> buf.writeUtf(payload.targetName), buf -> new PartyInvitePayload(buf.readUtf()));

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
