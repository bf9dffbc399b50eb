// Stand-in for the host (Minecraft 1.21.1 / NeoForge 21.1): not the real class.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

/** The player of the local client. */
public class LocalPlayer extends Player {
    private final Minecraft minecraft;
    public final ClientPacketListener connection;
    /** The op level the server gave at login. */
    private final int permissionLevel;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, ClientPacketListener connection, GameProfile profile, int permissionLevel) {
        super(level, profile);
        this.minecraft = minecraft;
        this.connection = connection;
        this.permissionLevel = permissionLevel;
    }

    @Override public boolean hasPermissions(int level) { return permissionLevel >= level; }

    /** The game mode the server holds for this player. */
    @Override public boolean isCreative() { return connection.getConnection().player.isCreative(); }

    @Override
    public void sendSystemMessage(Component message) { minecraft.getReceivedMessages().add(message); }

    @Override
    public void displayClientMessage(Component message, boolean overlay) { minecraft.getReceivedMessages().add(message); }

    /** Tells the server the open menu is closed, then closes it here. */
    @Override
    public void closeContainer() {
        if (containerMenu != null) connection.getConnection().sendContainerClose(containerMenu.containerId);
        clientSideCloseContainer();
    }

    public void clientSideCloseContainer() {
        super.closeContainer();
        minecraft.setScreen(null);
    }
}
