/*
 * Carries three strings from the server to the client for the core screen, encoded as three UTF
 * strings in the order party, cooldown, status.
 */
package com.example.dungeonmod.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Server to client: the three live texts of the core screen (party, cooldown, status).
 */
public record CoreInfoSyncPayload(String party, String cooldown, String status) implements CustomPacketPayload {
    public static final Type<CoreInfoSyncPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("dungeonmod", "core_info_sync"));
    public static final StreamCodec<RegistryFriendlyByteBuf, CoreInfoSyncPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                // Same order as the reader below.
                buf.writeUtf(payload.party);
                // All three fields are plain strings, so swapping two writes would not fail but
                // would silently swap the fields the client shows.
                buf.writeUtf(payload.cooldown);
                buf.writeUtf(payload.status);
            },
            buf -> new CoreInfoSyncPayload(buf.readUtf(), buf.readUtf(), buf.readUtf()));

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
