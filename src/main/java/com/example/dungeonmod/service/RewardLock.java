package com.example.dungeonmod.service;

import com.example.dungeonmod.blockentity.RewardChestBlockEntity;
import com.example.dungeonmod.region.Dungeon;
import com.example.dungeonmod.region.Objective;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

/** Lock/unlock logic for reward chests and objectives. */
public final class RewardLock {
    private RewardLock() {}

    /** Reset all objectives to locked state. */
    public static void lockAll(MinecraftServer server, Dungeon dungeon) {
        for (Objective objective : dungeon.objectives()) {
            objective.resetRun();
        }
    }

    /** Marks a specific objective as done. */
    public static void completeObjective(MinecraftServer server, Dungeon dungeon, Objective objective) {
        objective.setDone(true);
    }

    /** Is this chest locked, given current objective completion? */
    public static boolean isChestLocked(Dungeon dungeon, RewardChestBlockEntity chest) {
        // Chests not tied to objectives are never locked.
        if (!chest.isLockedByObjective()) return false;
        List<String> objectiveIds = chest.objectiveIds();
        if (!objectiveIds.isEmpty()) {
            // Chest is unlocked only when EVERY linked objective is done.
            for (String id : objectiveIds) {
                Objective objective = dungeon.objectiveById(id);
                // An id that matches no objective keeps the chest locked.
                if (objective == null || !objective.done()) return true;
            }
            return false;
        }
        // No linked objectives: any completed objective of the dungeon unlocks it.
        for (Objective objective : dungeon.objectives()) {
            if (objective.done()) return false;
        }
        return true;
    }

    /** Lock check for the chest at a position. */
    public static boolean isChestLockedAt(MinecraftServer server, Dungeon dungeon, BlockPos pos) {
        ServerLevel level = server.getLevel(dungeon.dimension());
        // A missing level, or a non-chest block at the position below, both count as locked.
        if (level == null) return true; // fail-safe: lock if we can't verify
        if (level.getBlockEntity(pos) instanceof RewardChestBlockEntity chest) {
            return isChestLocked(dungeon, chest);
        }
        return true;
    }
}
