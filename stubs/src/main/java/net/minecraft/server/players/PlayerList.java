// Stand-in for the host (Minecraft 1.21.1 / NeoForge 21.1): not the real class.
package net.minecraft.server.players;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    /** Players seen since the server started; one who logs back in keeps position, level and game mode. */
    private final Map<UUID, ServerPlayer> known = new HashMap<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    /**
     * Logs a player in: where their player file left them, else at the overworld spawn the first time;
     * a client, when given, is connected to them.
     */
    public ServerPlayer placeNewPlayer(GameProfile profile, int permissionLevel, @Nullable ClientGamePacketListener client) {
        // A player who has already logged in since the server started is reused from memory,
        // unlike the game, which builds a fresh player and reads their file at each login.
        ServerPlayer player = known.get(profile.getId());
        if (player == null) {
            CompoundTag saved = read(playerFile(profile.getId()));
            player = new ServerPlayer(server, saved == null ? server.overworld()
                    : server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(saved.getString("Dimension")))), profile);
            if (saved != null) {
                player.load(saved);
                player.setGameMode(GameType.values()[saved.getInt("playerGameType")]);
            } else {
                BlockPos spawn = server.overworld().getSharedSpawnPos();
                player.moveTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0, 0);
            }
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
        save(player);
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

    public void saveAll() {
        for (ServerPlayer p : players) save(p);
    }

    /** The player file: level, position, rotation and game mode. */
    private void save(ServerPlayer player) {
        CompoundTag tag = player.saveWithoutId(new CompoundTag());
        tag.putString("Dimension", player.level().dimension().location().toString());
        tag.putInt("playerGameType", player.gameMode.getGameModeForPlayer().ordinal());
        try {
            Files.createDirectories(playerFile(player.getUUID()).getParent());
            NbtIo.write(tag, playerFile(player.getUUID()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Nullable
    private static CompoundTag read(Path file) {
        try {
            return NbtIo.read(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private Path playerFile(UUID id) { return server.getWorldPath(new LevelResource("playerdata")).resolve(id + ".dat"); }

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
