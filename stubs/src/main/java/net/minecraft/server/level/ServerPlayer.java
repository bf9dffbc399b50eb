// Stand-in for the host (Minecraft 1.21.1 / NeoForge 21.1): not the real class.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;
import com.mojang.logging.LogUtils;

import io.netty.buffer.Unpooled;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.Connection;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.GameType;

import org.slf4j.Logger;

public class ServerPlayer extends Player implements CommandSource {
    private static final Logger LOGGER = LogUtils.getLogger();

    public final MinecraftServer server;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    /** The connection to this player's client, or null for a player with no client attached. */
    @Nullable public Connection connection;
    private int permissionLevel;
    private int containerCounter;
    private final List<Component> receivedMessages = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    @Override public MinecraftServer getServer() { return server; }
    public ServerLevel serverLevel() { return (ServerLevel) level(); }
    public RegistryAccess registryAccess() { return server.registryAccess(); }
    public void setPermissionLevel(int permissionLevel) { this.permissionLevel = permissionLevel; }
    /**
     * Compares against the level set through setPermissionLevel, unlike the game, which looks the
     * player up in the server's operator list.
     */
    @Override public boolean hasPermissions(int level) { return permissionLevel >= level; }
    @Override public boolean isCreative() { return gameMode.getGameModeForPlayer() == GameType.CREATIVE; }

    /** Every chat line this player was sent, oldest first. */
    public List<Component> getReceivedMessages() { return receivedMessages; }

    @Override
    public void sendSystemMessage(Component message) { displayClientMessage(message, false); }

    @Override
    public void displayClientMessage(Component message, boolean overlay) {
        receivedMessages.add(message);
        LOGGER.info("[{}] {}", getGameProfile().getName(), message.getString());
        if (connection != null) connection.client.handleSystemChat(message, overlay);
    }

    public boolean setGameMode(GameType type) { return gameMode.changeGameModeForPlayer(type); }

    public void teleportTo(ServerLevel target, double x, double y, double z, float yRot, float xRot) {
        ServerLevel from = serverLevel();
        moveTo(x, y, z, yRot, xRot);
        if (from != target) {
            if (containerMenu != null) closeContainer();
            from.removePlayer(this);
            target.addPlayer(this);
            target.sendLevelTo(this);
        }
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, permissionLevel, server, this);
    }

    @Override
    public OptionalInt openMenu(@Nullable MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraDataWriter) {
        if (provider == null) return OptionalInt.empty();
        if (containerMenu != null) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), registryAccess());
        extraDataWriter.accept(buf);
        containerMenu = menu;
        if (connection != null) connection.client.handleOpenScreen(menu.containerId, menu.getType(), provider.getDisplayName(), buf);
        menu.setSynchronizer((m, items, carried, data) -> {
            if (connection != null) connection.client.handleContainerContent(m.containerId, items, carried);
        });
        return OptionalInt.of(menu.containerId);
    }

    @Override
    public void closeContainer() {
        if (containerMenu != null && connection != null) connection.client.handleContainerClose(containerMenu.containerId);
        doCloseContainer();
    }

    public void doCloseContainer() {
        if (containerMenu != null) containerMenu.removed(this);
        // Null stands for no open menu here, unlike the game, where closing falls back to the
        // player's inventory menu so containerMenu is never null.
        containerMenu = null;
    }

    /** Each tick an open menu is kept in step with the client, and closed once no longer valid. */
    public void tick() {
        if (containerMenu == null) return;
        if (!containerMenu.stillValid(this)) closeContainer();
        else containerMenu.broadcastChanges();
    }
}
