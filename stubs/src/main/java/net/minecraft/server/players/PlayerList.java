// Stand-in for the host (Minecraft 1.21.1 / NeoForge 21.1): not the real class.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    /** Players seen since the server started; one who logs back in keeps position, level and game mode. */
    private final Map<UUID, ServerPlayer> known = new HashMap<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    /** Logs a player in, at the overworld spawn the first time; a client, when given, is connected to them. */
    public ServerPlayer placeNewPlayer(GameProfile profile, int permissionLevel, @Nullable ClientGamePacketListener client) {
        ServerPlayer player = known.get(profile.getId());
        if (player == null) {
            ServerLevel overworld = server.overworld();
            BlockPos spawn = overworld.getSharedSpawnPos();
            player = new ServerPlayer(server, overworld, profile);
            player.moveTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0, 0);
            known.put(profile.getId(), player);
        }
        player.setPermissionLevel(permissionLevel);
        players.add(player);
        player.serverLevel().addPlayer(player);
        if (client != null) {
            player.connection = new Connection(player, client);
            client.handleLogin(player.connection);
            player.serverLevel().sendLevelTo(player);
        }
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    public void remove(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        if (player.containerMenu != null) player.doCloseContainer();
        players.remove(player);
        player.serverLevel().removePlayer(player);
        if (player.connection != null) {
            player.connection.client.onDisconnect();
            player.connection = null;
        }
    }

    public void removeAll() {
        for (ServerPlayer p : new ArrayList<>(players)) remove(p);
    }

    public List<ServerPlayer> getPlayers() { return players; }

    @Nullable
    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer p : players) if (p.getUUID().equals(id)) return p;
        return null;
    }

    @Nullable
    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) if (p.getGameProfile().getName().equalsIgnoreCase(name)) return p;
        return null;
    }
}
