// Stand-in for the host (Minecraft 1.21.1 / NeoForge 21.1): not the real class.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import com.mojang.authlib.GameProfile;
import com.mojang.logging.LogUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.Connection;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.PacketDistributor;

import org.slf4j.Logger;

/** The client end of the connection: applies what the server sends to the local client. */
public class ClientPacketListener implements ClientGamePacketListener {
    private static final Logger LOGGER = LogUtils.getLogger();

    private final Minecraft minecraft;
    private final GameProfile localGameProfile;
    private Connection connection;

    public ClientPacketListener(Minecraft minecraft, GameProfile localGameProfile) {
        this.minecraft = minecraft;
        this.localGameProfile = localGameProfile;
    }

    public Connection getConnection() { return connection; }

    /** The players of the server this client is connected to. */
    public Collection<PlayerInfo> getOnlinePlayers() {
        // Rebuilt from the server's player list on every call, while Minecraft keeps its own
        // entries from the server's player-info updates.
        List<PlayerInfo> infos = new ArrayList<>();
        for (ServerPlayer p : connection.player.getServer().getPlayerList().getPlayers()) infos.add(new PlayerInfo(p.getGameProfile()));
        return infos;
    }

    @Override
    public void handleLogin(Connection connection) {
        this.connection = connection;
        int permissionLevel = 0;
        while (permissionLevel < 4 && connection.player.hasPermissions(permissionLevel + 1)) permissionLevel++;
        minecraft.gameMode = new MultiPlayerGameMode(this);
        minecraft.player = new LocalPlayer(minecraft, minecraft.level, this, localGameProfile, permissionLevel);
    }

    @Override
    public void handleLevel(ResourceKey<Level> dimension) {
        minecraft.level = new ClientLevel(this, dimension);
        minecraft.level.addFreshEntity(minecraft.player);
    }

    @Override
    public void handleBlockUpdate(BlockPos pos, BlockState state) {
        minecraft.level.setBlock(pos, state, 0);
    }

    @Override
    public void handleBlockEntityData(ClientboundBlockEntityDataPacket packet) {
        BlockEntity be = minecraft.level.getBlockEntity(packet.getPos());
        if (be != null && be.getType() == packet.getType()) be.onDataPacket(packet, minecraft.level.registryAccess());
    }

    @Override
    public void handleOpenScreen(int containerId, MenuType<?> type, Component title, RegistryFriendlyByteBuf extraData) {
        openScreen(type, containerId, title, extraData);
    }

    private <T extends AbstractContainerMenu> void openScreen(MenuType<T> type, int containerId, Component title, RegistryFriendlyByteBuf extraData) {
        Optional<MenuScreens.ScreenConstructor<T, ?>> constructor = MenuScreens.getScreenFactory(type);
        if (constructor.isEmpty()) {
            LOGGER.warn("Failed to create screen for menu type: {}", type);
            return;
        }
        LocalPlayer player = minecraft.player;
        T menu = type.create(containerId, player.getInventory(), extraData);
        Screen screen = constructor.get().create(menu, player.getInventory(), title);
        player.containerMenu = menu;
        minecraft.setScreen(screen);
    }

    @Override
    public void handleContainerContent(int containerId, List<ItemStack> items, ItemStack carried) {
        AbstractContainerMenu menu = minecraft.player.containerMenu;
        // Only the open menu is filled; Minecraft sends container 0 to the player's inventory menu
        // even when another menu is open.
        if (menu != null && menu.containerId == containerId) menu.initializeContents(items, carried);
    }

    @Override
    public void handleContainerClose(int containerId) {
        minecraft.player.clientSideCloseContainer();
    }

    @Override
    public void handleCustomPayload(CustomPacketPayload payload) {
        PacketDistributor.handle(payload, minecraft.player);
    }

    @Override
    public void handleSystemChat(Component message, boolean overlay) {
        // The overlay flag is ignored, so action-bar text lands in the chat list; Minecraft shows
        // it above the hotbar instead.
        minecraft.getReceivedMessages().add(message);
    }

    @Override
    public void onDisconnect() {
        // Leaves no screen open, unlike Minecraft, which shows a disconnection screen.
        minecraft.clearClientLevel();
    }
}
