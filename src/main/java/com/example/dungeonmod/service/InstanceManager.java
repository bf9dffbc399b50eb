package com.example.dungeonmod.service;

import com.example.dungeonmod.blockentity.DungeonSpawnerBlockEntity;
import com.example.dungeonmod.blockentity.RewardChestBlockEntity;
import com.example.dungeonmod.config.DungeonConfig;
import com.example.dungeonmod.data.DungeonData;
import com.example.dungeonmod.region.Dungeon;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Cycle de vie d'un « run » sur un donjon partagé.
 *
 * <ul>
 *   <li>Le joueur (et tout son groupe) clique sur le bouton du noyau → le
 *       donjon est réservé, les objectifs remis à zéro, les récompenses
 *       reverrouillées, les spawners à vagues activés, et le groupe est
 *       téléporté à l'entrée.</li>
 *   <li>Le cooldown de reset est en pause tant qu'un participant est présent
 *       dans la {@link Dungeon#contains région}.</li>
 *   <li>Une fois le cooldown écoulé après le départ du dernier participant (ou
 *       le temps max de run dépassé), le donjon est réinitialisé et la
 *       réservation levée.</li>
 * </ul>
 */
public final class InstanceManager {

    private InstanceManager() {}

    /** Instant (temps de jeu de l'overworld) du dernier passage de {@link #tick}. */
    private static long lastCheck = 0L;

    /** Chaque serveur repart de zéro : son temps de jeu n'est pas celui du précédent. */
    public static void onServerStarted() { lastCheck = 0L; }

    /**
     * Démarre (ou rejoint) le run de ce donjon pour le joueur.
     * Si le donjon est déjà réservé par un autre groupe, refuse.
     * Sinon : réserve, remet à zéro objectifs, reverrouille les récompenses et téléporte à l'entrée.
     */
    public static String startRun(ServerPlayer player, Dungeon dg) {
        MinecraftServer server = player.getServer();
        // Identifiant de réservation du joueur (groupe ou solo).
        UUID runId = PartyManager.reservationIdFor(player.getUUID());
        long now = player.serverLevel().getGameTime();
        Party party = PartyManager.partyOf(player.getUUID());
        boolean inParty = party != null;
        // Donjon déjà pris par un autre groupe : refus.
        if (dg.isReserved() && !runId.equals(dg.reservedBy())) {
            return "§c[Donjon] « " + dg.name() + " » est déjà occupé par un autre groupe.";
        }

        // La limite de joueurs PAR GROUPE s'applique à l'entrée.
        int maxG = effectiveMaxGroupSize(dg);
        // 0 means no limit. A solo player is never checked against the group limit.
        if (inParty && maxG > 0 && party.size() > maxG) {
            return "§c[Donjon] Votre groupe (" + party.size() + ") dépasse la limite de "
                    + maxG + " joueurs pour « " + dg.name() + " ».";
        }

        // This must be computed before setReservedBy. Joiners who arrive later skip the reset, the
        // relock and the spawner start.
        boolean firstSetup = !dg.isReserved();
        if (firstSetup) {
            dg.resetRun();
            dg.setReservedBy(runId);
            // On retient le top de départ du run : sert à imposer le temps max (auto-reset).
            dg.setRunStartTick(now);
            // On reverrouille tous les coffres de récompense.
            RewardLock.lockAll(server, dg);

            // Active les spawners à vagues.
            setSpawnersActive(server, dg, true);
        }
        // Inscrit tous les membres du groupe dans la liste des participants du donjon.
        if (inParty) for (UUID u : party.members()) dg.addParticipant(u);
        else         dg.addParticipant(player.getUUID());
        // This is refreshed on every join, including rejoins.
        dg.setLastSeenTick(now);
        DungeonData.get(server).markDirty();

        // Au premier setup d'un groupe, on téléporte tous les membres connectés
        // vers l'entrée ; sinon, juste le lanceur.
        if (dg.entrance() != null) {
            ServerLevel level = server.getLevel(dg.dimension());
            if (level != null) {
                BlockPos tp = dg.entrance();
                // Only the first launch by a group moves every online member. Any later launch
                // moves only the caller, and offline members are not moved.
                if (firstSetup && inParty) {
                    for (ServerPlayer m : PartyManager.onlineMembersOf(server, runId)) {
                        // The +0.5 on X and Z centres the player on the block.
                        m.teleportTo(level, tp.getX() + 0.5D, tp.getY(), tp.getZ() + 0.5D,
                                m.getYRot(), m.getXRot());
                    }
                } else {
                    player.teleportTo(level, tp.getX() + 0.5D, tp.getY(), tp.getZ() + 0.5D,
                            player.getYRot(), player.getXRot());
                }
            }
        }

        String who = inParty
                ? "groupe (" + PartyManager.describe(server, player.getUUID()) + "§r)"
                : "solo";
        return "§a[Donjon] Run lancé dans « " + dg.name() + " » en "
                + who + ". Objectif : " + DungeonService.objectiveText(dg);
    }

    /**
     * Réinitialise complètement un donjon : objectifs, coffres, verrous, spawners.
     */
    public static void resetRun(MinecraftServer server, Dungeon dg) {
        dg.resetRun();
        // Les récompenses se reverrouillent au reset, comme les coffres ;
        // le réglage « relockOnReset » peut empêcher ce reverrouillage.
        if (effectiveRelock(dg)) {
            // The reward chests are relocked before their loot is cleared, and both happen before
            // the spawners stop.
            RewardLock.lockAll(server, dg);
        }
        clearChestClaims(server, dg);
        // Stoppe les spawners à vagues.
        setSpawnersActive(server, dg, false);
        // Mémorise l'instant du reset.
        dg.setLastResetTick(server.overworld().getGameTime());
        DungeonData.get(server).markDirty();
    }

    /**
     * Démarre ou stoppe tous les spawners à vagues chargés du donjon.
     */
    private static void setSpawnersActive(MinecraftServer server, Dungeon dg, boolean active) {
        ServerLevel level = server.getLevel(dg.dimension());
        if (level == null) return;
        for (BlockPos p : dg.spawners()) {
            // Spawners in unloaded chunks are left in whatever state they had.
            if (!level.isLoaded(p)) continue;
            if (level.getBlockEntity(p) instanceof DungeonSpawnerBlockEntity spawner) {
                if (active) spawner.startWaves(); else spawner.stopWaves();
            }
        }
    }

    /** Cooldown effectif d'un donjon, en ticks Minecraft (0 = désactivé). */
    public static long cooldownTicks(Dungeon dg) {
        int hours = effectiveCooldownHours(dg);
        if (hours <= 0) return 0L;
        // The long literals keep the product out of int range. Example: 2 h gives 2 × 3600 × 20 =
        // 144000 ticks.
        return hours * 3600L * 20L;
    }

    /** Cooldown effectif (heures) : surcharge du donjon si posée, sinon le réglage global. */
    public static int effectiveCooldownHours(Dungeon dg) {
        // A negative override means the global setting is used. 0 is a real override that disables
        // the cooldown.
        return dg.resetCooldownHours() >= 0
                ? dg.resetCooldownHours()
                : DungeonConfig.AUTO_RESET_COOLDOWN_HOURS.get();
    }

    /** Reverrouillage effectif des récompenses (surcharge ou global). */
    public static boolean effectiveRelock(Dungeon dg) {
        // -1 falls back to the global setting. 1 means relock, and any other non-negative value
        // means no relock.
        return dg.relockOnResetOverride() >= 0
                ? dg.relockOnResetOverride() == 1
                : DungeonConfig.RELOCK_ON_RESET.get();
    }

    /** Temps max d'une session, en secondes effectives (0 = illimité). */
    public static int effectiveMaxRunSeconds(Dungeon dg) {
        return dg.maxRunSecondsOverride() >= 0
                ? dg.maxRunSecondsOverride()
                : DungeonConfig.MAX_RUN_SECONDS.get();
    }

    /** Taille de groupe max effective (0 = illimité). */
    public static int effectiveMaxGroupSize(Dungeon dg) {
        return dg.maxGroupSizeOverride() >= 0
                ? dg.maxGroupSizeOverride()
                : DungeonConfig.MAX_GROUP_SIZE.get();
    }

    /** Vide le butin des coffres de récompense chargés. */
    private static void clearChestClaims(MinecraftServer server, Dungeon dg) {
        ServerLevel level = server.getLevel(dg.dimension());
        if (level == null) return;
        for (BlockPos p : dg.rewardChests()) {
            if (level.isLoaded(p) && level.getBlockEntity(p) instanceof RewardChestBlockEntity chest) {
                chest.clearLoot();
            }
        }
    }

    /** Tâche périodique : détecte les donjons vides et déclenche le reset après cooldown. */
    public static void tick(MinecraftServer server) {
        long now = server.overworld().getGameTime();
        // 40 ticks at 20 ticks per second is about 2 s between passes.
        if (now - lastCheck < 40) return; // ~toutes les 2 s
        // Instant du précédent passage : base du décompte du cooldown restant.
        long prev = lastCheck <= 0 ? now : lastCheck;
        lastCheck = now;

        DungeonData data = DungeonData.get(server);
        for (Dungeon dg : data.all()) {
            // Les donjons instanciés ne sont pas gérés ici.
            if (dg.instanced()) continue;
            if (!dg.isReserved()) continue;
            // Si la dimension n'est plus chargée on ne sait rien faire, on saute.
            if (server.getLevel(dg.dimension()) == null) continue;

            // Y a-t-il actuellement un participant dans la zone ?
            boolean anyParticipant = false;
            for (ServerPlayer sp : server.getPlayerList().getPlayers()) {
                if (dg.isParticipant(sp.getUUID())
                        && sp.level().dimension().equals(dg.dimension())
                        && dg.contains(dg.dimension(), sp.blockPosition())) {
                    anyParticipant = true;
                    break;
                }
            }

            long cdTicks = cooldownTicks(dg);
            // Durée écoulée depuis le passage précédent, au moins 1 tick.
            long dt = Math.max(1, now - prev);
            if (anyParticipant) {
                dg.setLastSeenTick(now);
                // Retour en zone : le compte à rebours éventuel passe EN PAUSE.
                // Le groupe n'est prévenu qu'au passage en pause.
                if (dg.cooldownRemainingTicks() >= 0 && !dg.cooldownPaused()) {
                    dg.setCooldownPaused(true);
                    notifyGroup(server, dg,
                            "§b[Donjon] Vous êtes revenu dans « " + dg.name() + " » : le cooldown est §lEN PAUSE§r§b ("
                            + describeDuration(Math.max(0, dg.cooldownRemainingTicks()))
                            + " restant) tant que vous restez à l'intérieur.");
                }
            } else {
                // Plus de participant en zone : le décompte reprend.
                dg.setCooldownPaused(false);
                // Negative means no countdown has started. When cdTicks is 0 the remaining time is
                // 0, so the reset happens in this same pass with no departure notice.
                if (dg.cooldownRemainingTicks() < 0) {
                    // Départ du dernier membre : démarrage du décompte avant reset auto.
                    dg.setCooldownRemainingTicks(Math.max(0, cdTicks));
                    data.markDirty();
                    if (cdTicks > 0) {
                        notifyGroup(server, dg,
                                "§e[Donjon] Dernier membre sorti de « " + dg.name()
                                + " ». Réinitialisation dans "
                                + describeDuration(cdTicks) + ".");
                    }
                } else {
                    // Décompte de la durée écoulée depuis le passage précédent.
                    dg.setCooldownRemainingTicks(dg.cooldownRemainingTicks() - dt);
                }
                // The continue skips the overtime check, so one pass never resets twice.
                if (dg.cooldownRemainingTicks() <= 0) {
                    notifyGroup(server, dg,
                            "§e[Donjon] « " + dg.name() + " » a été réinitialisé.");
                    resetRun(server, dg);
                    continue;
                }
            }

            // Temps max d'une session dépassé ? Vérifié aussi pendant la pause.
            long maxTicks = effectiveMaxRunSeconds(dg) * 20L;
            boolean overTime = maxTicks > 0 && dg.runStartTick() >= 0
                    && now - dg.runStartTick() > maxTicks;
            if (overTime) {
                notifyGroup(server, dg, "§e[Donjon] Temps maximal écoulé : « " + dg.name() + " » réinitialisé.");
                resetRun(server, dg);
            }
        }
    }

    /** Format lisible d'une durée en ticks (1 tick = 50 ms) : « 15min », « 2h30min ». */
    public static String describeDuration(long ticks) {
        // Integer division truncates. Example: 180000 ticks is 9000 s, giving "2h30min"; 90 s
        // gives "1min"; 59 s gives "59s".
        long sec = ticks / 20L;
        if (sec >= 3600L) {
            long h = sec / 3600L;
            long m = (sec % 3600L) / 60L;
            return m > 0 ? h + "h" + m + "min" : h + "h";
        }
        if (sec >= 60L) return (sec / 60L) + "min";
        return sec + "s";
    }

    /** Petit helper pour envoyer un message à tous les membres connectés du groupe réservataire. */
    private static void notifyGroup(MinecraftServer server, Dungeon dg, String message) {
        // With no reservation, nobody is notified.
        if (dg.reservedBy() == null) return;
        for (ServerPlayer p : PartyManager.onlineMembersOf(server, dg.reservedBy())) {
            p.sendSystemMessage(Component.literal(message));
        }
    }
}
