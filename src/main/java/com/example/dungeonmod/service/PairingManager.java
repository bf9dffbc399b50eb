/*
 * Holds, per player UUID, at most one pending entrance, chest and spawner position awaiting
 * pairing, each kind in its own static map so the three are independent. Setting replaces any
 * earlier position of the same kind, peek reads without removing, consume reads and removes, and
 * clear drops all three kinds for one player.
 */
package com.example.dungeonmod.service;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;

/** Per-player pending block positions (entrance, chest, spawner) awaiting pairing. */
public final class PairingManager {
    private PairingManager() {}

    private static final Map<UUID, BlockPos> PENDING_ENTRANCE = new HashMap<>();
    private static final Map<UUID, BlockPos> PENDING_CHEST = new HashMap<>();
    private static final Map<UUID, BlockPos> PENDING_SPAWNER = new HashMap<>();

    public static void setPendingEntrance(UUID uuid, BlockPos pos) {
        // Stores an immutable copy, so a mutable position that the caller later changes cannot
        // alter the stored value.
        PENDING_ENTRANCE.put(uuid, pos.immutable());
    }

    @Nullable
    public static BlockPos consumePendingEntrance(UUID uuid) {
        // Returns null when nothing is pending, so a second consume right after the first also
        // yields null.
        return PENDING_ENTRANCE.remove(uuid);
    }

    @Nullable
    public static BlockPos peekPendingEntrance(UUID uuid) {
        return PENDING_ENTRANCE.get(uuid);
    }

    public static void setPendingChest(UUID uuid, BlockPos pos) {
        PENDING_CHEST.put(uuid, pos.immutable());
    }

    @Nullable
    public static BlockPos consumePendingChest(UUID uuid) {
        return PENDING_CHEST.remove(uuid);
    }

    @Nullable
    public static BlockPos peekPendingChest(UUID uuid) {
        return PENDING_CHEST.get(uuid);
    }

    public static void setPendingSpawner(UUID uuid, BlockPos pos) {
        PENDING_SPAWNER.put(uuid, pos.immutable());
    }

    @Nullable
    public static BlockPos consumePendingSpawner(UUID uuid) {
        return PENDING_SPAWNER.remove(uuid);
    }

    @Nullable
    public static BlockPos peekPendingSpawner(UUID uuid) {
        return PENDING_SPAWNER.get(uuid);
    }

    /**
     * Removing an absent key is a no-op, so this can be called for a player with nothing pending.
     */
    public static void clear(UUID uuid) {
        PENDING_ENTRANCE.remove(uuid);
        PENDING_CHEST.remove(uuid);
        PENDING_SPAWNER.remove(uuid);
    }
}
