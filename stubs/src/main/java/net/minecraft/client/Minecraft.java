// Stand-in for the host (Minecraft 1.21.1 / NeoForge 21.1): not the real class.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

/** The one local client of the process: its player, level, screen and the server it is connected to. */
public class Minecraft {
    /** The GUI window every screen is laid out in. */
    private static final int GUI_WIDTH = 854;
    private static final int GUI_HEIGHT = 480;

    @Nullable private static Minecraft instance;

    @Nullable public LocalPlayer player;
    @Nullable public ClientLevel level;
    @Nullable public MultiPlayerGameMode gameMode;
    @Nullable public Screen screen;
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    public final Font font = new Font();
    @Nullable private ClientPacketListener connection;
    /** Every chat line the client received, oldest first (action-bar messages included). */
    private final List<Component> receivedMessages = new ArrayList<>();

    private Minecraft() {}

    /** Starts the client once the mods are loaded: the screens and renderers are registered. */
    public static void init() {
        instance = new Minecraft();
        ModLoader.postToMods(new RegisterMenuScreensEvent());
        ModLoader.postToMods(new EntityRenderersEvent.RegisterRenderers());
    }

    /** Null until the client is started. */
    public static Minecraft getInstance() { return instance; }

    @Nullable
    public ClientPacketListener getConnection() { return connection; }

    public List<Component> getReceivedMessages() { return receivedMessages; }

    public void setScreen(@Nullable Screen screen) {
        if (this.screen != null) this.screen.removed();
        this.screen = screen;
        if (screen != null) screen.init(this, GUI_WIDTH, GUI_HEIGHT);
    }

    /** Logs this client into a running server as an offline player with the given op level. */
    public ServerPlayer joinServer(MinecraftServer server, String name, int permissionLevel) {
        GameProfile profile = new GameProfile(UUIDUtil.createOfflinePlayerUUID(name), name);
        ClientPacketListener listener = new ClientPacketListener(this, profile);
        this.connection = listener;
        return server.getPlayerList().placeNewPlayer(profile, permissionLevel, listener);
    }

    /** The server dropped the connection: the client is back to no world. */
    public void clearClientLevel() {
        setScreen(null);
        player = null;
        level = null;
        gameMode = null;
        connection = null;
    }
}
