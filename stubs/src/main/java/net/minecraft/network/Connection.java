// Stand-in for the host (Minecraft 1.21.1 / NeoForge 21.1): not the real class.
package net.minecraft.network;

import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;

/**
 * A connection between a server player and a client in the same process. The client end receives
 * through {@link #client}; the client's actions reach the server through the send methods.
 */
public class Connection {
    public final ServerPlayer player;
    public final ClientGamePacketListener client;

    public Connection(ServerPlayer player, ClientGamePacketListener client) {
        this.player = player;
        this.client = client;
    }

    public void sendContainerClick(int containerId, int slotId, int button, ClickType clickType) {
        AbstractContainerMenu menu = player.containerMenu;
        if (menu == null || menu.containerId != containerId) return;
        menu.clicked(slotId, button, clickType, player);
        menu.broadcastChanges();
    }

    public void sendContainerButtonClick(int containerId, int buttonId) {
        AbstractContainerMenu menu = player.containerMenu;
        if (menu == null || menu.containerId != containerId) return;
        if (menu.clickMenuButton(player, buttonId)) menu.broadcastChanges();
    }

    public void sendContainerClose(int containerId) {
        if (player.containerMenu != null && player.containerMenu.containerId == containerId) player.doCloseContainer();
    }
}
