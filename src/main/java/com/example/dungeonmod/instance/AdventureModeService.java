package com.example.dungeonmod.instance;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;

/**
 * Forces adventure mode for any player currently in the instance dimension
 * and restores their previous game mode when they leave.
 */
public final class AdventureModeService {

    private AdventureModeService() {}

    private static final Map<UUID, GameType> PREVIOUS = new HashMap<>();
    private static long last = 0;

    /** Chaque serveur repart de zéro : son temps de jeu n'est pas celui du précédent. */
    public static void onServerStarted() { last = 0; }

    public static void tick(MinecraftServer server) {
        long now = server.overworld().getGameTime();
        // Runs at most once every 10 overworld game ticks, so a player can stay in their old mode
        // for up to 10 ticks after entering the instance.
        if (now - last < 10) return;
        last = now;

        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            boolean inDungeon = p.level().dimension().equals(InstanceDimension.LEVEL_KEY);
            GameType current = p.gameMode.getGameModeForPlayer();
            if (inDungeon) {
                // only switch from Survival/unspecified to Adventure; respect creative/spectator
                if (current != GameType.CREATIVE && current != GameType.SPECTATOR &&
                    current != GameType.ADVENTURE) {
                    // putIfAbsent keeps the first cached mode. If a player is switched back to
                    // survival inside the instance and forced again, the original mode is still
                    // the one restored.
                    PREVIOUS.putIfAbsent(p.getUUID(), current);
                    p.setGameMode(GameType.ADVENTURE);
                }
            } else {
                // back in a normal dimension: restore prior mode if we cached one
                GameType prev = PREVIOUS.remove(p.getUUID());
                // The cache entry is dropped either way. A player whose mode was changed away from
                // adventure meanwhile keeps that mode.
                if (prev != null && current == GameType.ADVENTURE) {
                    p.setGameMode(prev);
                }
            }
        }
    }

    /** Called on disconnect: drops the cached mode and restores it if the player is outside the instance dimension. */
    public static void onLogout(ServerPlayer p) {
        // A player who logs out inside the instance stays in adventure, and their cached mode is
        // kept so it can be restored once they are out again.
        if (p.level().dimension().equals(InstanceDimension.LEVEL_KEY)) return;
        GameType prev = PREVIOUS.remove(p.getUUID());
        if (prev != null && p.gameMode.getGameModeForPlayer() == GameType.ADVENTURE) {
            p.setGameMode(prev);
        }
    }

    /** Restore a single player's previous mode immediately. */
    public static void restoreNow(ServerPlayer p) {
        GameType prev = PREVIOUS.remove(p.getUUID());
        // This ignores the dimension. A player still in the instance is forced back to adventure,
        // and recached, on the next throttled tick.
        if (prev != null && p.gameMode.getGameModeForPlayer() == GameType.ADVENTURE) {
            p.setGameMode(prev);
        }
    }
}
