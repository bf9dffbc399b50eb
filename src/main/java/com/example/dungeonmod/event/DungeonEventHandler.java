/*
 * Reacts to server-side deaths by advancing dungeon objectives along two separate paths. In the
 * instance dimension, it resolves which ActiveInstance the kill belongs to and hands the progress
 * to ActiveInstanceManager. Elsewhere, it finds the reserved Dungeon containing the victim and
 * checks that the killer is an online member of the reserving party. It then advances the matching
 * KILL_BOSS and KILL_COUNT objectives, messages that party, and marks DungeonData dirty. Login and
 * logout events are forwarded to the party, adventure-mode and instance services.
 */
package com.example.dungeonmod.event;

import com.example.dungeonmod.config.DungeonConfig;
import com.example.dungeonmod.data.DungeonData;
import com.example.dungeonmod.instance.ActiveInstance;
import com.example.dungeonmod.instance.ActiveInstanceManager;
import com.example.dungeonmod.instance.AdventureModeService;
import com.example.dungeonmod.instance.InstanceDimension;
import com.example.dungeonmod.region.Dungeon;
import com.example.dungeonmod.region.Objective;
import com.example.dungeonmod.service.PartyManager;

import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Listens for kills and drives objective progress, both in the instance
 * dimension and in reserved dungeons; also forwards login/logout to the
 * party and instance services.
 */
public class DungeonEventHandler {

    @SubscribeEvent
    public void onLivingDeath(LivingDeathEvent event) {
        LivingEntity victim = event.getEntity();
        Level level = victim.level();
        if (level.isClientSide()) return;
        MinecraftServer server = level.getServer();
        if (server == null) return;

        // Instance-dimension kills: prefer the killer's own instance,
        // otherwise look the instance up by position.
        if (level.dimension().equals(InstanceDimension.LEVEL_KEY)
                && level instanceof ServerLevel sl) {
            // Any damage source whose entity is not a ServerPlayer leaves sp null.
            ServerPlayer sp =
                    event.getSource().getEntity() instanceof ServerPlayer killer ? killer : null;
            ActiveInstance instance = null;
            if (sp != null) {
                instance = ActiveInstanceManager.instanceOfPlayer(sp.getUUID());
                // If the killer is outside its own instance's bounds, the instance at the killer's
                // position is used instead, and that may be null.
                if (instance != null && !instance.contains(sp.blockPosition()))
                    instance = ActiveInstanceManager.instanceAt(sl, sp.blockPosition());
            }
            // As a last fallback, the instance containing the victim is used.
            if (instance == null) instance = ActiveInstanceManager.instanceAt(sl, victim.blockPosition());
            // Progress is forwarded only when a player made the kill, and instance-dimension
            // deaths never reach the reserved-dungeon logic below.
            if (instance != null && sp != null) {
                ActiveInstanceManager.onObjectiveProgress(
                        server, instance, entityId(victim), sp);
            }
            return;
        }

        DungeonData data = DungeonData.get(server);
        Dungeon dungeon = data.at(level.dimension(), victim.blockPosition());
        // Deaths outside any dungeon, or in a dungeon nobody has reserved, change nothing.
        if (dungeon == null || !dungeon.isReserved()) return;

        // The killer must be a player; if the dungeon has a reserving party,
        // the killer must be one of its online members.
        if (!(event.getSource().getEntity() instanceof Player player)) return;
        UUID reservationId = dungeon.reservedBy();
        // With no reserving id, the member check is skipped and any player's kill counts.
        if (reservationId != null) {
            boolean memberMatch = PartyManager.onlineMembersOf(server, reservationId)
                    .stream()
                    .anyMatch(m -> m.getUUID().equals(player.getUUID()));
            if (!memberMatch) return;
        }

        String deadId = entityId(victim);
        boolean changed = false;
        // One death can advance several unfinished objectives that share the same target id.
        for (Objective obj : dungeon.objectives()) {
            if (obj.done()) continue;
            switch (obj.type()) {
                case KILL_BOSS -> {
                    if (deadId.equalsIgnoreCase(obj.target())) {
                        complete(server, dungeon, obj);
                        changed = true;
                    }
                }
                case KILL_COUNT -> {
                    // Inside this switch arm, continue moves on to the next objective.
                    if (!deadId.equalsIgnoreCase(obj.target())) continue;
                    obj.setProgress(obj.progress() + 1);
                    changed = true;
                    // For example, with count 5, a kill that raises progress from 4 to 5 completes
                    // the objective, while one that raises it from 2 to 3 sends "3/5" to the
                    // party.
                    if (obj.progress() >= obj.count()) {
                        complete(server, dungeon, obj);
                    } else {
                        notify(server, dungeon, "§e[Donjon] « " + obj.description()
                                + " » : " + obj.progress() + "/" + obj.count());
                    }
                }
                default -> { }
            }
        }

        // Objectives are changed in place on the Dungeon, so the store must be told to save them.
        if (changed) data.markDirty();
    }

    private void complete(MinecraftServer server, Dungeon dungeon, Objective obj) {
        // This is set before the all-done check below so that this objective counts toward it.
        obj.setDone(true);
        if (DungeonConfig.ANNOUNCE_OBJECTIVE_COMPLETE.get()) {
            notify(server, dungeon, "§a[Donjon] Objectif accompli : « " + obj.description()
                    + " » ! Les coffres liés sont déverrouillés.");
        }
        // This message is sent regardless of the announceObjectiveComplete setting.
        if (dungeon.allObjectivesDone()) {
            notify(server, dungeon, "§a[Donjon] Tous les objectifs de « " + dungeon.name()
                    + " » sont accomplis ! Vous pouvez utiliser le bloc de Sortie.");
        }
    }

    private void notify(MinecraftServer server, Dungeon dungeon, String message) {
        // Without a reserving party, there is no one to message.
        if (dungeon.reservedBy() == null) return;
        for (ServerPlayer sp
                : PartyManager.onlineMembersOf(server, dungeon.reservedBy())) {
            sp.sendSystemMessage(Component.literal(message));
        }
    }

    @SubscribeEvent
    public void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        PartyManager.onLogout(event.getEntity().getUUID());
        if (event.getEntity() instanceof ServerPlayer sp) {
            AdventureModeService.onLogout(sp);
        }
    }

    @SubscribeEvent
    public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            ActiveInstanceManager.onPlayerLogin(sp);
        }
    }

    /**
     * Returns the entity type's registry id as a string, such as minecraft:zombie, which is
     * compared with objective targets ignoring case; it falls back to an empty string when the
     * type has no key.
     */
    private static String entityId(LivingEntity e) {
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType());
        return id == null ? "" : id.toString();
    }
}
