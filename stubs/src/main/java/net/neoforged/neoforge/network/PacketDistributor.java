// Stand-in for the host (Minecraft 1.21.1 / NeoForge 21.1): not the real class.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;

import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private PacketDistributor() {}

    /** Sends from the local client to the server it is connected to. */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Connection connection = Minecraft.getInstance().getConnection().getConnection();
        deliver(payload, false, connection.player);
        for (CustomPacketPayload p : payloads) deliver(p, false, connection.player);
    }

    /** Sends to a player; only a player with a client attached receives anything. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        if (player.connection == null) return;
        player.connection.client.handleCustomPayload(transfer(payload, true, player));
        for (CustomPacketPayload p : payloads) player.connection.client.handleCustomPayload(transfer(p, true, player));
    }

    /** Runs the handler registered for a payload that arrived on the given side. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void handle(CustomPacketPayload payload, Player receiver) {
        PayloadRegistrar.Registration reg = PayloadRegistrar.PAYLOADS.get(payload.type().id());
        IPayloadContext context = () -> receiver;
        reg.handler().handle(payload, context);
    }

    private static void deliver(CustomPacketPayload payload, boolean toClient, ServerPlayer sender) {
        handle(transfer(payload, toClient, sender), sender);
    }

    /** Encodes the payload with its codec and decodes it again, as the wire would. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static CustomPacketPayload transfer(CustomPacketPayload payload, boolean toClient, ServerPlayer player) {
        PayloadRegistrar.Registration reg = PayloadRegistrar.PAYLOADS.get(payload.type().id());
        if (reg == null || reg.toClient() != toClient) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered to go "
                    + (toClient ? "to the client" : "to the server"));
        }
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), player.registryAccess());
        reg.codec().encode(buf, payload);
        return (CustomPacketPayload) reg.codec().decode(buf);
    }
}
