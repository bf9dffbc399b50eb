package com.example.dungeonmod.service;

import com.example.dungeonmod.blockentity.DungeonCoreBlockEntity;
import com.example.dungeonmod.data.DungeonData;
import com.example.dungeonmod.instance.ActiveInstanceManager;
import com.example.dungeonmod.menu.DungeonConfigMenu;
import com.example.dungeonmod.menu.DungeonCoreMenu;
import com.example.dungeonmod.network.CoreInfoSyncPayload;
import com.example.dungeonmod.region.Dungeon;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Pousse périodiquement les infos dynamiques du noyau (groupe, temps de
 * reset, statut) à tous les joueurs dont le menu noyau ou le menu de
 * configuration est ouvert, via {@link CoreInfoSyncPayload}.
 * Léger throttle : ~ toutes les 10 ticks (0,5 s).
 */
public final class LiveInfoService {

    private LiveInfoService() {}

    /**
     * Throttle on the server's game time, started afresh for each server. 10 ticks is about 0.5 s.
     */
    private static long last = 0L;

    /** Chaque serveur repart de zéro : son temps de jeu n'est pas celui du précédent. */
    public static void onServerStarted() { last = 0L; }

    public static void tick(MinecraftServer server) {
        long now = server.overworld().getGameTime();
        if (now - last < 10) return;
        last = now;

        for (ServerPlayer sp : server.getPlayerList().getPlayers()) {
            // Joueurs dont le menu noyau OU le menu de configuration est ouvert.
            AbstractContainerMenu m = sp.containerMenu;
            // Players with any other menu open, or none, receive nothing.
            if (m instanceof DungeonCoreMenu core) {
                push(server, sp, core.getCorePos());
            } else if (m instanceof DungeonConfigMenu cfg) {
                push(server, sp, cfg.getPos());
            }
        }
    }

    private static void push(MinecraftServer server, ServerPlayer sp, BlockPos corePos) {
        String party = PartyManager.describe(server, sp.getUUID());
        String cooldown = "";
        String statusText = "";
        // If the core is missing or unlinked, status and cooldown are sent as empty strings. The
        // party text is still sent.
        if (corePos != null
                && sp.level().getBlockEntity(corePos) instanceof DungeonCoreBlockEntity core
                && core.getDungeonId() != null) {
            Dungeon dg = DungeonData.get(server).byId(core.getDungeonId());
            if (dg != null) {
                statusText = DungeonService.statusText(dg);
                cooldown = ActiveInstanceManager.cooldownTextForDungeon(server, sp.getUUID(), dg.id());
            }
        }
        // A payload goes out on every pass even when nothing has changed.
        PacketDistributor.sendToPlayer(sp, new CoreInfoSyncPayload(party, cooldown, statusText));
    }
}
