package com.example.dungeonmod.instance;

import com.example.dungeonmod.blockentity.DungeonSpawnerBlockEntity;
import com.example.dungeonmod.blockentity.RewardChestBlockEntity;
import com.example.dungeonmod.config.DungeonConfig;
import com.example.dungeonmod.data.DungeonData;
import com.example.dungeonmod.region.Dungeon;
import com.example.dungeonmod.region.Objective;
import com.example.dungeonmod.service.DungeonService;
import com.example.dungeonmod.service.InstanceManager;
import com.example.dungeonmod.service.Party;
import com.example.dungeonmod.service.PartyManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Cycle de vie des instances : une copie privée d'un donjon modèle par groupe,
 * dans la dimension des instances.
 *
 * <ul>
 *   <li>Le bouton du noyau réserve un slot de la grille et copie le modèle
 *       (sur plusieurs ticks) ; le groupe est téléporté à l'entrée une fois la
 *       copie terminée.</li>
 *   <li>Même cooldown qu'un run partagé ({@link InstanceManager#tick}) : en
 *       pause tant qu'un participant est dans l'instance, puis libération.</li>
 *   <li>Libérer une instance évacue les joueurs, vide la boîte et rend le slot.</li>
 * </ul>
 * Les instances vivantes sont sauvegardées avec le monde.
 */
public final class ActiveInstanceManager {

    private ActiveInstanceManager() {}

    private static final List<ActiveInstance> INSTANCES = new ArrayList<>();
    /** Copies en cours, par identifiant d'instance. */
    private static final Map<UUID, CopyJob> COPIES = new HashMap<>();

    /** Instant (temps de jeu de l'overworld) du dernier passage de {@link #tick}. */
    private static long lastCheck = 0L;

    /**
     * Bouton « Entrer / Lancer » : run partagé pour un donjon non instancié, sinon rejoint
     * l'instance du groupe ou en crée une nouvelle.
     */
    public static String launch(ServerPlayer player, Dungeon dg) {
        if (!dg.instanced()) return InstanceManager.startRun(player, dg);
        MinecraftServer server = player.getServer();
        UUID runId = PartyManager.reservationIdFor(player.getUUID());

        Party party = PartyManager.partyOf(player.getUUID());
        int maxG = InstanceManager.effectiveMaxGroupSize(dg);
        if (party != null && maxG > 0 && party.size() > maxG) {
            return "§c[Donjon] Votre groupe (" + party.size() + ") dépasse la limite de "
                    + maxG + " joueurs pour « " + dg.name() + " ».";
        }

        // Le groupe a déjà une instance de ce donjon : on la rejoint.
        for (ActiveInstance inst : INSTANCES) {
            if (!inst.templateDungeonId.equals(dg.id()) || !inst.reservedBy.equals(runId)) continue;
            inst.addParticipant(player.getUUID());
            save(server);
            if (inst.copying) {
                return "§e[Donjon] L'instance de votre groupe dans « " + dg.name()
                        + " » est en préparation : vous y serez téléporté dès qu'elle sera prête.";
            }
            ServerLevel level = server.getLevel(InstanceDimension.LEVEL_KEY);
            if (level != null && inst.entrance != null) toEntrance(player, level, inst.entrance);
            return "§a[Donjon] Vous rejoignez l'instance de votre groupe dans « " + dg.name() + " ».";
        }

        if (dg.entrance() == null) {
            return "§c[Donjon] « " + dg.name() + " » n'a pas d'entrée définie.";
        }

        // Premier slot libre de la grille.
        int slot = 0;
        while (slotTaken(slot)) slot++;
        ActiveInstance inst = new ActiveInstance(dg, runId, slot, InstanceGrid.originForSlot(slot));
        if (!startCopy(server, inst, dg)) return "§c[Donjon] Dimension introuvable.";
        inst.addParticipant(player.getUUID());
        INSTANCES.add(inst);
        save(server);

        String who = party != null
                ? "groupe (" + PartyManager.describe(server, player.getUUID()) + "§r)"
                : "solo";
        return "§a[Donjon] Préparation de votre instance de « " + dg.name() + " » en " + who
                + "… Vous serez téléporté à l'entrée dès qu'elle sera prête.";
    }

    private static boolean slotTaken(int slot) {
        for (ActiveInstance inst : INSTANCES) if (inst.slot == slot) return true;
        return false;
    }

    /** Met en file la copie du modèle vers le slot de l'instance. */
    private static boolean startCopy(MinecraftServer server, ActiveInstance inst, Dungeon tmpl) {
        ServerLevel src = server.getLevel(tmpl.dimension());
        ServerLevel dst = server.getLevel(InstanceDimension.LEVEL_KEY);
        if (src == null || dst == null) return false;
        CopyJob job = new CopyJob(src, tmpl.min(), tmpl.max(), dst, inst.min);
        job.onComplete = () -> onCopyComplete(server, inst);
        COPIES.put(inst.instanceId, job);
        InstanceCopyService.enqueue(job);
        return true;
    }

    /** Copie terminée : le run démarre et le groupe est téléporté à l'entrée. */
    private static void onCopyComplete(MinecraftServer server, ActiveInstance inst) {
        COPIES.remove(inst.instanceId);
        ServerLevel level = server.getLevel(InstanceDimension.LEVEL_KEY);
        // Instance libérée pendant la copie : plus rien à faire.
        if (!INSTANCES.contains(inst) || level == null) return;
        inst.copying = false;
        inst.runStartTick = server.overworld().getGameTime();
        for (BlockPos p : inst.rewardChests) {
            if (level.isLoaded(p) && level.getBlockEntity(p) instanceof RewardChestBlockEntity chest) chest.clearLoot();
        }
        for (BlockPos p : inst.spawners) {
            if (level.isLoaded(p) && level.getBlockEntity(p) instanceof DungeonSpawnerBlockEntity spawner) spawner.startWaves();
        }
        Dungeon tmpl = DungeonData.get(server).byId(inst.templateDungeonId);
        String msg = "§a[Donjon] Votre instance de « " + (tmpl != null ? tmpl.name() : "?") + " » est prête !"
                + (tmpl != null ? " Objectif : " + DungeonService.objectiveText(tmpl) : "");
        // Membres connectés du groupe (ou le joueur solo), plus ceux qui ont rejoint pendant la copie.
        List<ServerPlayer> players = PartyManager.onlineMembersOf(server, inst.reservedBy);
        for (UUID u : inst.participants) {
            ServerPlayer sp = server.getPlayerList().getPlayer(u);
            if (sp != null && !players.contains(sp)) players.add(sp);
        }
        for (ServerPlayer sp : players) {
            inst.addParticipant(sp.getUUID());
            if (inst.entrance != null) toEntrance(sp, level, inst.entrance);
            sp.sendSystemMessage(Component.literal(msg));
        }
        save(server);
    }

    private static void toEntrance(ServerPlayer sp, ServerLevel level, BlockPos tp) {
        sp.teleportTo(level, tp.getX() + 0.5D, tp.getY(), tp.getZ() + 0.5D, sp.getYRot(), sp.getXRot());
    }

    /** Tâche périodique : cooldown de chaque instance, libération à zéro ou au temps max. */
    public static void tick(MinecraftServer server) {
        long now = server.overworld().getGameTime();
        if (now - lastCheck < 40) return; // ~toutes les 2 s
        long prev = lastCheck <= 0 ? now : lastCheck;
        lastCheck = now;
        if (INSTANCES.isEmpty()) return;

        DungeonData data = DungeonData.get(server);
        for (ActiveInstance inst : new ArrayList<>(INSTANCES)) {
            if (inst.copying) continue;
            Dungeon tmpl = data.byId(inst.templateDungeonId);
            if (tmpl == null) {
                release(server, inst, null);
                continue;
            }
            String name = tmpl.name();
            long cdTicks = InstanceManager.cooldownTicks(tmpl);
            long dt = Math.max(1, now - prev);
            if (anyParticipantInside(server, inst)) {
                // Retour dans l'instance : le compte à rebours éventuel passe EN PAUSE.
                if (inst.cooldownRemainingTicks >= 0 && !inst.cooldownPaused) {
                    inst.cooldownPaused = true;
                    notifyParticipants(server, inst,
                            "§b[Donjon] Vous êtes revenu dans votre instance de « " + name
                            + " » : le cooldown est §lEN PAUSE§r§b ("
                            + InstanceManager.describeDuration(Math.max(0, inst.cooldownRemainingTicks))
                            + " restant) tant que vous restez à l'intérieur.");
                }
            } else {
                inst.cooldownPaused = false;
                if (inst.cooldownRemainingTicks < 0) {
                    // Départ du dernier participant : démarrage du décompte avant libération.
                    inst.cooldownRemainingTicks = Math.max(0, cdTicks);
                    if (cdTicks > 0) {
                        notifyParticipants(server, inst,
                                "§e[Donjon] Dernier membre sorti de votre instance de « " + name
                                + " ». Libération dans " + InstanceManager.describeDuration(cdTicks) + ".");
                    }
                } else {
                    inst.cooldownRemainingTicks -= dt;
                }
                if (inst.cooldownRemainingTicks <= 0) {
                    release(server, inst, "§e[Donjon] Votre instance de « " + name + " » a été libérée.");
                    continue;
                }
            }

            // Temps max d'une session dépassé ? Vérifié aussi pendant la pause.
            long maxTicks = InstanceManager.effectiveMaxRunSeconds(tmpl) * 20L;
            if (maxTicks > 0 && inst.runStartTick >= 0 && now - inst.runStartTick > maxTicks) {
                release(server, inst, "§e[Donjon] Temps maximal écoulé : votre instance de « "
                        + name + " » est fermée.");
            }
        }
        if (!INSTANCES.isEmpty()) save(server);
    }

    private static boolean anyParticipantInside(MinecraftServer server, ActiveInstance inst) {
        for (ServerPlayer sp : server.getPlayerList().getPlayers()) {
            if (inst.isParticipant(sp.getUUID())
                    && sp.level().dimension().equals(InstanceDimension.LEVEL_KEY)
                    && inst.contains(sp.blockPosition())) return true;
        }
        return false;
    }

    /**
     * Libère l'instance : prévient ses participants, évacue les joueurs présents, vide la boîte
     * et rend le slot.
     */
    private static void release(MinecraftServer server, ActiveInstance inst, @Nullable String message) {
        if (message != null) notifyParticipants(server, inst, message);
        // Une copie encore en file s'arrête là ; son rappel ne fera plus rien.
        CopyJob job = COPIES.remove(inst.instanceId);
        if (job != null) job.markDone();
        INSTANCES.remove(inst);
        ServerLevel level = server.getLevel(InstanceDimension.LEVEL_KEY);
        if (level != null) {
            Dungeon tmpl = DungeonData.get(server).byId(inst.templateDungeonId);
            for (ServerPlayer sp : new ArrayList<>(server.getPlayerList().getPlayers())) {
                if (sp.level().dimension().equals(InstanceDimension.LEVEL_KEY) && inst.contains(sp.blockPosition())) {
                    sendOut(server, sp, tmpl);
                }
            }
            InstanceCopyService.clearEntitiesAndBlocks(server, level, inst.min, inst.max);
        }
        save(server);
    }

    /** Comme le bloc de Sortie : au noyau du modèle, sinon au spawn du monde ; mode de jeu rétabli. */
    private static void sendOut(MinecraftServer server, ServerPlayer sp, @Nullable Dungeon tmpl) {
        BlockPos core = tmpl != null ? tmpl.corePos() : null;
        ServerLevel dest = tmpl != null ? server.getLevel(tmpl.dimension()) : null;
        if (core == null || dest == null) {
            ServerLevel ow = server.overworld();
            BlockPos spawn = ow.getSharedSpawnPos();
            sp.teleportTo(ow, spawn.getX() + 0.5, spawn.getY() + 1, spawn.getZ() + 0.5, sp.getYRot(), sp.getXRot());
        } else {
            sp.teleportTo(dest, core.getX() + 0.5, core.getY() + 1, core.getZ() + 0.5, sp.getYRot(), sp.getXRot());
        }
        AdventureModeService.restoreNow(sp);
    }

    private static void notifyParticipants(MinecraftServer server, ActiveInstance inst, String message) {
        for (UUID u : inst.participants) {
            ServerPlayer sp = server.getPlayerList().getPlayer(u);
            if (sp != null) sp.sendSystemMessage(Component.literal(message));
        }
    }

    // -- requêtes ---------------------------------------------------------------

    /** Instance dont la boîte contient cette position (dimension des instances uniquement). */
    @Nullable
    public static ActiveInstance instanceAt(ServerLevel level, BlockPos pos) {
        if (!level.dimension().equals(InstanceDimension.LEVEL_KEY)) return null;
        for (ActiveInstance inst : INSTANCES) if (inst.contains(pos)) return inst;
        return null;
    }

    /** Instance à laquelle le joueur participe, sinon celle que tient son groupe. */
    @Nullable
    public static ActiveInstance instanceOfPlayer(UUID playerId) {
        for (ActiveInstance inst : INSTANCES) if (inst.isParticipant(playerId)) return inst;
        UUID runId = PartyManager.reservationIdFor(playerId);
        for (ActiveInstance inst : INSTANCES) if (inst.reservedBy.equals(runId)) return inst;
        return null;
    }

    /** Même chose, limité aux instances de ce donjon. */
    @Nullable
    private static ActiveInstance instanceOf(UUID playerId, UUID dungeonId) {
        UUID runId = PartyManager.reservationIdFor(playerId);
        for (ActiveInstance inst : INSTANCES) {
            if (inst.templateDungeonId.equals(dungeonId)
                    && (inst.isParticipant(playerId) || inst.reservedBy.equals(runId))) return inst;
        }
        return null;
    }

    /** Règle de {@code RewardLock.isChestLocked}, sur les objectifs propres à l'instance. */
    public static boolean isChestLocked(ActiveInstance inst, String objectiveIds) {
        List<String> ids = new ArrayList<>();
        if (objectiveIds != null) {
            for (String s : objectiveIds.split(",")) {
                if (!s.trim().isEmpty()) ids.add(s.trim());
            }
        }
        if (!ids.isEmpty()) {
            for (String id : ids) {
                Objective o = inst.objectiveById(id);
                if (o == null || !o.done()) return true;
            }
            return false;
        }
        for (Objective o : inst.objectives) if (o.done()) return false;
        return true;
    }

    /** Texte de cooldown pour le noyau : run partagé, ou instance du joueur pour ce donjon. */
    public static String cooldownTextForDungeon(MinecraftServer server, UUID playerId, UUID dungeonId) {
        Dungeon dg = DungeonData.get(server).byId(dungeonId);
        if (dg == null) return "";
        if (!dg.instanced()) {
            String text = DungeonService.cooldownText(server, dg);
            return text == null ? "" : text;
        }
        ActiveInstance inst = instanceOf(playerId, dungeonId);
        if (inst == null) return "";
        if (inst.copying) {
            CopyJob job = COPIES.get(inst.instanceId);
            long pct = job == null ? 0 : job.copiedBlocks() * 100 / Math.max(1, job.totalBlocks());
            return "§e⌛ Instance en préparation §7(" + pct + "%)";
        }
        // Pas encore de décompte : le cooldown complet reste à courir.
        long remaining = inst.cooldownRemainingTicks >= 0 ? inst.cooldownRemainingTicks : InstanceManager.cooldownTicks(dg);
        String timeStr = InstanceManager.describeDuration(Math.max(0, remaining));
        return anyParticipantInside(server, inst)
                ? "§b⏸ En pause §7(" + timeStr + " restant)"
                : "§e⏳ Libération dans §f" + timeStr;
    }

    // -- objectifs --------------------------------------------------------------

    /** Mort d'un mob dans l'instance : règles KILL_BOSS / KILL_COUNT sur ses objectifs. */
    public static void onObjectiveProgress(MinecraftServer server, ActiveInstance inst, String entityId,
                                           ServerPlayer killer) {
        // Seuls les participants (ou le groupe réservataire) font avancer les objectifs.
        if (!inst.isParticipant(killer.getUUID())
                && !inst.reservedBy.equals(PartyManager.reservationIdFor(killer.getUUID()))) return;
        boolean changed = false;
        for (Objective obj : inst.objectives) {
            if (obj.done()) continue;
            switch (obj.type()) {
                case KILL_BOSS -> {
                    if (entityId.equalsIgnoreCase(obj.target())) {
                        completeObjective(server, inst, obj);
                        changed = true;
                    }
                }
                case KILL_COUNT -> {
                    if (!entityId.equalsIgnoreCase(obj.target())) continue;
                    obj.setProgress(obj.progress() + 1);
                    changed = true;
                    if (obj.progress() >= obj.count()) {
                        completeObjective(server, inst, obj);
                    } else {
                        notifyParticipants(server, inst, "§e[Donjon] « " + obj.description()
                                + " » : " + obj.progress() + "/" + obj.count());
                    }
                }
                default -> { }
            }
        }
        if (changed) save(server);
    }

    /** Marque un objectif de l'instance accompli et prévient ses participants. */
    public static void completeObjective(MinecraftServer server, ActiveInstance inst, Objective obj) {
        obj.setDone(true);
        if (DungeonConfig.ANNOUNCE_OBJECTIVE_COMPLETE.get()) {
            notifyParticipants(server, inst, "§a[Donjon] Objectif accompli : « " + obj.description()
                    + " » ! Les coffres liés sont déverrouillés.");
        }
        if (inst.allObjectivesDone()) {
            Dungeon tmpl = DungeonData.get(server).byId(inst.templateDungeonId);
            notifyParticipants(server, inst, "§a[Donjon] Tous les objectifs de « "
                    + (tmpl != null ? tmpl.name() : "?") + " » sont accomplis ! Vous pouvez utiliser le bloc de Sortie.");
        }
        save(server);
    }

    // -- resets -----------------------------------------------------------------

    /** Libère toutes les instances de ce donjon ; retourne leur nombre. */
    public static int resetTemplateInstances(MinecraftServer server, UUID dungeonId) {
        int count = 0;
        for (ActiveInstance inst : new ArrayList<>(INSTANCES)) {
            if (!inst.templateDungeonId.equals(dungeonId)) continue;
            release(server, inst, "§e[Donjon] Votre instance a été réinitialisée par un admin.");
            count++;
        }
        return count;
    }

    /** Avant la suppression d'un donjon : ses instances sont fermées. */
    public static void onTemplateDeleted(MinecraftServer server, UUID dungeonId) {
        for (ActiveInstance inst : new ArrayList<>(INSTANCES)) {
            if (inst.templateDungeonId.equals(dungeonId)) {
                release(server, inst, "§e[Donjon] Ce donjon a été supprimé : votre instance est fermée.");
            }
        }
    }

    public static boolean resetPlayerInstance(MinecraftServer server, UUID playerId) {
        ActiveInstance inst = instanceOfPlayer(playerId);
        if (inst == null) return false;
        release(server, inst, "§e[Donjon] Votre instance a été réinitialisée par un admin.");
        return true;
    }

    public static boolean resetPlayerInstanceForDungeon(MinecraftServer server, UUID playerId, UUID dungeonId) {
        ActiveInstance inst = instanceOf(playerId, dungeonId);
        if (inst == null) return false;
        release(server, inst, "§e[Donjon] Votre instance a été réinitialisée par un admin.");
        return true;
    }

    /** Connexion dans la dimension des instances sans instance vivante qui le tienne : renvoyé dehors. */
    public static void onPlayerLogin(ServerPlayer sp) {
        if (!sp.level().dimension().equals(InstanceDimension.LEVEL_KEY)) return;
        ActiveInstance inst = instanceAt(sp.serverLevel(), sp.blockPosition());
        if (inst != null && (inst.isParticipant(sp.getUUID())
                || inst.reservedBy.equals(PartyManager.reservationIdFor(sp.getUUID())))) return;
        MinecraftServer server = sp.getServer();
        sendOut(server, sp, inst != null ? DungeonData.get(server).byId(inst.templateDungeonId) : null);
        sp.sendSystemMessage(Component.literal("§e[Donjon] Votre instance n'existe plus : vous êtes renvoyé hors du donjon."));
    }

    // -- persistance --------------------------------------------------------------

    /**
     * Recharge les instances sauvegardées avec le monde ; celles dont le donjon a disparu sont
     * vidées, celles encore en copie reprennent leur copie.
     */
    public static void onServerStarted(MinecraftServer server) {
        // Plusieurs serveurs peuvent se suivre dans le même processus : on repart de zéro.
        INSTANCES.clear();
        COPIES.clear();
        InstanceCopyService.cancelAll();
        lastCheck = 0L;

        DungeonData data = DungeonData.get(server);
        ServerLevel level = server.getLevel(InstanceDimension.LEVEL_KEY);
        ListTag list = Store.get(server).instances;
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.getCompound(i);
            int slot = t.getInt("slot");
            Dungeon tmpl = data.byId(t.getUUID("template"));
            if (tmpl == null || level == null) {
                if (level != null) {
                    InstanceCopyService.clearEntitiesAndBlocks(server, level,
                            InstanceGrid.originForSlot(slot), BlockPos.of(t.getLong("max")));
                }
                continue;
            }
            ActiveInstance inst = new ActiveInstance(tmpl, t.getUUID("reservedBy"), slot, InstanceGrid.originForSlot(slot));
            inst.copying = t.getBoolean("copying");
            inst.runStartTick = t.getLong("runStartTick");
            inst.cooldownRemainingTicks = t.getLong("cooldownRemainingTicks");
            inst.cooldownPaused = t.getBoolean("cooldownPaused");
            inst.objectives.clear();
            ListTag objs = t.getList("objectives", Tag.TAG_COMPOUND);
            for (int j = 0; j < objs.size(); j++) inst.objectives.add(Objective.load(objs.getCompound(j)));
            long[] p = t.getLongArray("participants");
            for (int j = 0; j + 1 < p.length; j += 2) inst.addParticipant(new UUID(p[j], p[j + 1]));
            // Une copie interrompue par l'arrêt est relancée depuis le début.
            if (inst.copying && !startCopy(server, inst, tmpl)) continue;
            INSTANCES.add(inst);
        }
        save(server);
    }

    private static void save(MinecraftServer server) {
        ListTag list = new ListTag();
        for (ActiveInstance inst : INSTANCES) {
            CompoundTag t = new CompoundTag();
            t.putUUID("template", inst.templateDungeonId);
            t.putUUID("reservedBy", inst.reservedBy);
            t.putInt("slot", inst.slot);
            // Coin max gardé pour pouvoir vider la boîte si le modèle disparaît.
            t.putLong("max", inst.max.asLong());
            t.putBoolean("copying", inst.copying);
            t.putLong("runStartTick", inst.runStartTick);
            t.putLong("cooldownRemainingTicks", inst.cooldownRemainingTicks);
            t.putBoolean("cooldownPaused", inst.cooldownPaused);
            ListTag objs = new ListTag();
            for (Objective o : inst.objectives) objs.add(o.save());
            t.put("objectives", objs);
            long[] parts = new long[inst.participants.size() * 2];
            int i = 0;
            for (UUID u : inst.participants) {
                parts[i++] = u.getMostSignificantBits();
                parts[i++] = u.getLeastSignificantBits();
            }
            t.putLongArray("participants", parts);
            list.add(t);
        }
        Store.get(server).update(list);
    }

    /** Instances vivantes en NBT brut, dans le stockage de l'overworld. */
    private static final class Store extends SavedData {

        private static final String NAME = "dungeonmod_instances";

        private ListTag instances = new ListTag();

        static Store get(MinecraftServer server) {
            return server.overworld().getDataStorage().computeIfAbsent(
                    new Factory<>(Store::new, Store::load, DataFixTypes.LEVEL),
                    NAME);
        }

        void update(ListTag list) {
            instances = list;
            setDirty();
        }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            tag.put("instances", instances);
            return tag;
        }

        static Store load(CompoundTag tag, HolderLookup.Provider registries) {
            Store store = new Store();
            store.instances = tag.getList("instances", Tag.TAG_COMPOUND);
            return store;
        }
    }
}
