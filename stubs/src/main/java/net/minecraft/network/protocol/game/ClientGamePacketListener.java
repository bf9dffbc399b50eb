// Stand-in for the host (Minecraft 1.21.1 / NeoForge 21.1): not the real class.
package net.minecraft.network.protocol.game;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.Connection;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** The client end of a connection: what the server sends to a player's client. */
public interface ClientGamePacketListener {
    /** The server accepted the player; the client keeps the connection to send through. */
    void handleLogin(Connection connection);

    /** The player is now in this level: the client starts a fresh copy of it. */
    void handleLevel(ResourceKey<Level> dimension);

    void handleBlockUpdate(BlockPos pos, BlockState state);

    void handleBlockEntityData(ClientboundBlockEntityDataPacket packet);

    void handleOpenScreen(int containerId, MenuType<?> type, Component title, RegistryFriendlyByteBuf extraData);

    void handleContainerContent(int containerId, List<ItemStack> items, ItemStack carried);

    void handleContainerClose(int containerId);

    void handleCustomPayload(CustomPacketPayload payload);

    void handleSystemChat(Component message, boolean overlay);

    void onDisconnect();
}
