/*
 * Packs an action code and two strings into a custom payload under the party_kick identifier. The
 * codec writes and reads them in one fixed order, and type() returns the shared TYPE so the
 * payload is matched to this codec.
 */
package com.example.dungeonmod.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record PartyKickPayload(int action, String targetName, String reason) implements CustomPacketPayload {
    /**
     * These are the three codes the action field is meant to hold; the codec writes any int it is
     * given and checks no range.
     */
    public static final int START = 0;
    public static final int YES = 1;
    public static final int NO = 2;

    public static final Type<PartyKickPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("dungeonmod", "party_kick"));
    public static final StreamCodec<RegistryFriendlyByteBuf, PartyKickPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                // The decoder reads a VarInt and then two strings, so this write order must match
                // it exactly or the fields are misread.
                buf.writeVarInt(payload.action);
                buf.writeUtf(payload.targetName);
                buf.writeUtf(payload.reason);
            },
            buf -> new PartyKickPayload(buf.readVarInt(), buf.readUtf(), buf.readUtf()));

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
