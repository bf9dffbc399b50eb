/*
 * Decides whether a player may open a reward chest and returns the lock message to show otherwise.
 * In the instance dimension, a chest inside a live instance is judged only by that instance's
 * objective state through ActiveInstanceManager. Any other chest is judged by RewardLock against
 * the dungeon definition, found first by the chest's stored dungeon id and then by position.
 * Callers must tell null (may open) apart from the empty string.
 */
package com.example.dungeonmod.service;

import com.example.dungeonmod.DungeonMod;
import com.example.dungeonmod.blockentity.RewardChestBlockEntity;
import com.example.dungeonmod.data.DungeonData;
import com.example.dungeonmod.instance.ActiveInstance;
import com.example.dungeonmod.instance.ActiveInstanceManager;
import com.example.dungeonmod.instance.InstanceDimension;
import com.example.dungeonmod.region.Dungeon;
import com.example.dungeonmod.region.Objective;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/** Dedicated service for reward/loot progression checks. */
public final class RewardService {
    private RewardService() {}

    /**
     * Returns null when the chest may be opened, an empty string for a non-server player,
     * or a §c lock message otherwise.
     */
    @Nullable
    public static String checkLock(Player player, RewardChestBlockEntity chest) {
        // Non-server players get an empty string rather than null, so they never pass as allowed
        // here.
        if (!(player instanceof ServerPlayer sp)) return "";
        // Chests not tied to an objective open at once, without any lookup.
        if (!chest.isLockedByObjective()) return null;

        // Instance-first: in the instance dimension, decide on the instance copy's chest.
        if (sp.level().dimension().equals(InstanceDimension.LEVEL_KEY)
                && sp.level() instanceof ServerLevel instLevel) {
            // Null means the position lies in no running instance, so the dungeon definition
            // decides below.
            ActiveInstance instance = ActiveInstanceManager.instanceAt(instLevel, chest.getBlockPos());
            if (instance != null) {
                if (ActiveInstanceManager.isChestLocked(instance, chest.getObjectiveId())) {
                    // Diagnostic: list instance objectives and whether they are done.
                    StringBuilder diag = new StringBuilder();
                    for (Objective o : instance.objectives) {
                        // Builds a line of each objective id followed by a done or not-done mark;
                        // it is only logged, never shown to the player.
                        diag.append(o.id()).append(o.done() ? "(✔) " : "(✗) ");
                    }
                    DungeonMod.LOGGER.info("[DungeonMod] Coffre verrouillé. lié à '{}' ; objectifs instance : {}",
                            chest.getObjectiveId(), diag.toString().trim());
                    return "§c[Donjon] Coffre verrouillé : accomplissez l'objectif d'abord !";
                }
                // An instance verdict is final: the dungeon definition is never consulted for a
                // chest inside a live instance.
                return null;
            }
        }

        // Not inside a (live) instance: fall back to the dungeon definition.
        Dungeon dungeon = resolveDungeon(sp, chest);
        if (dungeon == null) {
            return "§c[Donjon] Ce coffre est verrouillé (aucun donjon lié).";
        }
        if (RewardLock.isChestLocked(dungeon, chest)) {
            String objectiveId = chest.getObjectiveId();
            // A null or blank objective id gives the generic message below, as does an id the
            // dungeon does not know.
            Objective required = objectiveId == null || objectiveId.isBlank() ? null : dungeon.objectiveById(objectiveId);
            if (required != null) {
                return "§c[Donjon] Coffre verrouillé : accomplissez « " + required.description() + " » d'abord !";
            }
            return "§c[Donjon] Coffre verrouillé : accomplissez l'objectif d'abord !";
        }
        return null;
    }

    @Nullable
    private static Dungeon resolveDungeon(ServerPlayer sp, RewardChestBlockEntity chest) {
        // The stored dungeon id wins; if it is null or names no known dungeon, the dungeon
        // containing the chest's position in the player's current dimension is used, and null from
        // that lookup means no dungeon.
        DungeonData data = DungeonData.get(sp.getServer());
        if (chest.getDungeonId() != null) {
            Dungeon dungeon = data.byId(chest.getDungeonId());
            if (dungeon != null) return dungeon;
        }
        return data.at(sp.level().dimension(), chest.getBlockPos());
    }
}
