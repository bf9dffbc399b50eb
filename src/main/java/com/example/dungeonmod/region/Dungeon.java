/*
 * Holds one dungeon region: a box of blocks in one dimension, with its objectives, reward chest
 * and spawner positions, run session state and per-dungeon admin settings. The public constructor
 * builds a new region and puts its two corners in order, and load rebuilds one from an NBT tag
 * written by save. Objectives are matched by id without regard to case, and at least one objective
 * exists after either constructor path. resetRun clears only the session fields (reservation, run
 * timing, cooldown timing, participants) and keeps the layout and settings.
 */
package com.example.dungeonmod.region;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/**
 * Une region de donjon : une AABB nommee dans une dimension, avec ses objectifs,
 * coffres recompense, spawners et l'etat de la run en cours.
 */
public class Dungeon {

    // Types d'objectif (les objectifs eux-memes utilisent {@link Objective.Type}).
    public enum ObjectiveType { KILL_BOSS, KILL_COUNT, MANUAL }

    /**
     * Final and written under the "id" key by save, so it is what identifies the region across
     * reloads.
     */
    private final UUID id;
    private String name;
    private String description = "";
    private final ResourceKey<Level> dimension;
    /**
     * The public constructor sets these so each min is at most its max, whereas load takes the
     * stored values as they are.
     */
    private int minX, minY, minZ, maxX, maxY, maxZ;

    // Point d'entree optionnel du donjon.
    @Nullable private BlockPos entrance;

    // Position du bloc noyau du donjon.
    @Nullable private BlockPos corePos;

    // Objectifs multiples du donjon.
    private final List<Objective> objectives = new ArrayList<>();

    // Positions des coffres recompense captures dans le donjon.
    private final List<BlockPos> rewardChests = new ArrayList<>();

    // Spawners captures dans le donjon.
    private final List<BlockPos> spawners = new ArrayList<>();

    // Session : joueur qui a lance la run. null = libre.
    @Nullable private UUID reservedBy;

    // Horodatage du lancement de la run (-1 = pas en cours).
    private long runStartTick = -1;

    // Derniere fois qu'un joueur s'est trouve dans le donjon.
    private long lastSeenTick = -1;

    // Reglages admin par donjon (-1 = non defini).
    private long lastResetTick = -1;
    private int resetCooldownHours = -1;
    private int relockOnResetOverride = -1;
    private int maxRunSecondsOverride = -1;
    private int idleTimeoutSecondsOverride = -1;
    private long cooldownStartedTick = -1;    // moment ou le cooldown a commence
    private int maxGroupSizeOverride = -1;
    private boolean instanced = true;         // donjon instance? (defaut : oui)
    private long cooldownRemainingTicks = -1; // ticks restants du cooldown (-1 = non defini)
    /**
     * A LinkedHashSet drops duplicate players and keeps join order, which is also the order save
     * writes them in.
     */
    private final Set<UUID> participants = new LinkedHashSet<>(); // ayant participe a la run en cours
    /** Pause volontaire du cooldown (admin). Non sauvegardee en NBT. */
    private transient boolean cooldownPaused = false;

    /**
     * Either corner may be any corner of the box; for example corners (10,64,-5) and (2,70,3) give
     * min (2,64,-5) and max (10,70,3). A default "principal" objective is added so a new region
     * always has one.
     */
    public Dungeon(UUID id, String name, ResourceKey<Level> dimension, BlockPos corner1, BlockPos corner2) {
        this.id = id;
        this.name = name;
        this.dimension = dimension;
        this.minX = Math.min(corner1.getX(), corner2.getX());
        this.minY = Math.min(corner1.getY(), corner2.getY());
        this.minZ = Math.min(corner1.getZ(), corner2.getZ());
        this.maxX = Math.max(corner1.getX(), corner2.getX());
        this.maxY = Math.max(corner1.getY(), corner2.getY());
        this.maxZ = Math.max(corner1.getZ(), corner2.getZ());
        this.objectives.add(new Objective("principal", "Objectif principal"));
    }

    /**
     * Used only by load, which fills name, bounds and objectives itself; the list starts empty
     * until load adds to it.
     */
    private Dungeon(UUID id, ResourceKey<Level> dimension) {
        this.id = id;
        this.dimension = dimension;
    }

    /** Vrai si la position est dans cette dimension et dans l'AABB (bornes inclusives). */
    public boolean contains(ResourceKey<Level> dim, BlockPos pos) {
        // The dimension must match first; the box test is inclusive, so a region whose min equals
        // its max still contains that one block.
        return dim.equals(this.dimension)
                && pos.getX() >= minX && pos.getX() <= maxX
                && pos.getY() >= minY && pos.getY() <= maxY
                && pos.getZ() >= minZ && pos.getZ() <= maxZ;
    }

    public UUID id() { return id; }
    public String name() { return name; }
    public void setName(String name) { this.name = name; }
    public String description() { return description; }
    public void setDescription(String description) { this.description = description == null ? "" : description; }
    public ResourceKey<Level> dimension() { return dimension; }
    /**
     * Builds a new position from the stored coordinates on each call; there is no stored BlockPos
     * for the corners.
     */
    public BlockPos min() { return new BlockPos(minX, minY, minZ); }
    public BlockPos max() { return new BlockPos(maxX, maxY, maxZ); }
    /** Point d'entree du donjon, ou null si non defini. */
    @Nullable public BlockPos entrance() { return entrance; }
    public void setEntrance(@Nullable BlockPos entrance) { this.entrance = entrance; }

    /** Position du bloc noyau du donjon, ou null si non defini. */
    @Nullable public BlockPos corePos() { return corePos; }
    /**
     * The immutable copy means a mutable position passed in and changed later by the caller does
     * not move the core.
     */
    public void setCorePos(@Nullable BlockPos corePos) { this.corePos = corePos == null ? null : corePos.immutable(); }

    /**
     * Returns the live list, so any change a caller makes to it changes this dungeon and what save
     * writes.
     */
    public List<Objective> objectives() { return objectives; }

    /** Objectif par identifiant (insensible a la casse), ou null si absent. */
    @Nullable
    public Objective objectiveById(@Nullable String id) {
        // A null id never matches and returns null.
        if (id == null) return null;
        for (Objective o : objectives) {
            if (o.id().equalsIgnoreCase(id)) return o;
        }
        return null;
    }

    /** Ajoute un objectif vide avec un identifiant unique derive de base, et le retourne. */
    public Objective addObjective(String baseId, String description) {
        // Null or blank ids fall back to "obj"; other ids are trimmed.
        String base = (baseId == null || baseId.isBlank()) ? "obj" : baseId.trim();
        String id = base;
        int i = 1;
        while (objectiveById(id) != null) id = base + (++i);
        Objective o = new Objective(id, description == null ? "" : description);
        objectives.add(o);
        return o;
    }

    /** Supprime un objectif par identifiant. Retourne vrai s'il existait. */
    public boolean removeObjective(String id) {
        // Removes every objective whose id matches without regard to case; a null id matches
        // nothing.
        return objectives.removeIf(o -> o.id().equalsIgnoreCase(id));
    }

    /** Vrai si tous les objectifs sont termines (au moins un objectif requis). */
    public boolean allObjectivesDone() {
        // An empty list counts as not done, so a region with no objectives can never be completed.
        if (objectives.isEmpty()) return false;
        for (Objective o : objectives) if (!o.done()) return false;
        return true;
    }

    public List<BlockPos> rewardChests() { return rewardChests; }
    /**
     * BlockPos equality is by coordinates, so a second add of the same block is ignored; the
     * stored copy is immutable.
     */
    public void addRewardChest(BlockPos pos) { if (!rewardChests.contains(pos)) rewardChests.add(pos.immutable()); }
    public void removeRewardChest(BlockPos pos) { rewardChests.remove(pos); }

    public List<BlockPos> spawners() { return spawners; }
    public void addSpawner(BlockPos pos) { if (!spawners.contains(pos)) spawners.add(pos.immutable()); }
    public void removeSpawner(BlockPos pos) { spawners.remove(pos); }

    @Nullable public UUID reservedBy() { return reservedBy; }
    public void setReservedBy(@Nullable UUID player) { this.reservedBy = player; }
    /**
     * The reservation alone decides this; runStartTick is not checked.
     */
    public boolean isReserved() { return reservedBy != null; }

    public long runStartTick() { return runStartTick; }
    public void setRunStartTick(long tick) { this.runStartTick = tick; }
    public long lastSeenTick() { return lastSeenTick; }
    public void setLastSeenTick(long tick) { this.lastSeenTick = tick; }

    // --- Reglages admin par donjon ---
    public long lastResetTick() { return lastResetTick; }
    public void setLastResetTick(long t) { this.lastResetTick = t; }
    public int resetCooldownHours() { return resetCooldownHours; }
    public void setResetCooldownHours(int h) { this.resetCooldownHours = h; }
    public int relockOnResetOverride() { return relockOnResetOverride; }
    public void setRelockOnResetOverride(int v) { this.relockOnResetOverride = v; }
    public int maxRunSecondsOverride() { return maxRunSecondsOverride; }
    public void setMaxRunSecondsOverride(int s) { this.maxRunSecondsOverride = s; }
    public int idleTimeoutSecondsOverride() { return idleTimeoutSecondsOverride; }
    public void setIdleTimeoutSecondsOverride(int s) { this.idleTimeoutSecondsOverride = s; }
    public long cooldownStartedTick() { return cooldownStartedTick; }
    public void setCooldownStartedTick(long t) { this.cooldownStartedTick = t; }
    public int maxGroupSizeOverride() { return maxGroupSizeOverride; }
    public void setMaxGroupSizeOverride(int n) { this.maxGroupSizeOverride = n; }
    public boolean instanced() { return instanced; }
    public void setInstanced(boolean instanced) { this.instanced = instanced; }
    public long cooldownRemainingTicks() { return cooldownRemainingTicks; }
    public void setCooldownRemainingTicks(long t) { this.cooldownRemainingTicks = t; }
    public Set<UUID> participants() { return participants; }
    public void addParticipant(UUID id) { if (id != null) participants.add(id); }
    public boolean isParticipant(UUID id) { return id != null && participants.contains(id); }

    /** Pause volontaire du cooldown (admin). */
    public boolean cooldownPaused() { return cooldownPaused; }
    public void setCooldownPaused(boolean paused) { this.cooldownPaused = paused; }

    /** Remet le donjon dans l'etat de repos (fin de run). Garde config, objectifs et positions. */
    public void resetRun() {
        // Objective done flags and progress are not touched here; each Objective has its own
        // resetRun. lastResetTick, the overrides, instanced and the pause flag also survive.
        this.reservedBy = null;
        this.runStartTick = -1;
        this.lastSeenTick = -1;
        this.cooldownStartedTick = -1;
        this.cooldownRemainingTicks = -1;
        this.participants.clear();
    }

    /** Sauvegarde l'ensemble de la region en NBT. */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("id", id);
        // A null name or description is written as an empty string.
        tag.putString("name", name == null ? "" : name);
        tag.putString("description", description == null ? "" : description);
        tag.putString("dim", dimension.location().toString());
        tag.putInt("minX", minX); tag.putInt("minY", minY); tag.putInt("minZ", minZ);
        tag.putInt("maxX", maxX); tag.putInt("maxY", maxY); tag.putInt("maxZ", maxZ);
        // Entrance and core are written only when set, and load checks for the keys the same way.
        if (entrance != null) tag.putLong("entrance", entrance.asLong());
        if (corePos != null) tag.putLong("corePos", corePos.asLong());
        // Objectifs multiples
        ListTag objList = new ListTag();
        for (Objective o : objectives) objList.add(o.save());
        tag.put("objectives", objList);
        // Coffres recompense
        long[] chests = new long[rewardChests.size()];
        for (int i = 0; i < rewardChests.size(); i++) chests[i] = rewardChests.get(i).asLong();
        tag.put("chests", new LongArrayTag(chests));
        // Spawners
        long[] sp = new long[spawners.size()];
        for (int i = 0; i < spawners.size(); i++) sp[i] = spawners.get(i).asLong();
        tag.put("spawners", new LongArrayTag(sp));
        // Session
        if (reservedBy != null) tag.putUUID("reservedBy", reservedBy);
        tag.putLong("runStartTick", runStartTick);
        tag.putLong("lastSeenTick", lastSeenTick);
        // Reglages admin par donjon
        tag.putLong("lastResetTick", lastResetTick);
        tag.putInt("resetCooldownHours", resetCooldownHours);
        tag.putInt("relockOnResetOverride", relockOnResetOverride);
        tag.putInt("maxRunSecondsOverride", maxRunSecondsOverride);
        tag.putInt("idleTimeoutSecondsOverride", idleTimeoutSecondsOverride);
        tag.putLong("cooldownStartedTick", cooldownStartedTick);
        tag.putInt("maxGroupSizeOverride", maxGroupSizeOverride);
        tag.putBoolean("instanced", instanced);
        tag.putLong("cooldownRemainingTicks", cooldownRemainingTicks);
        // Two longs per player, most significant bits first: two participants give an array of
        // four longs.
        long[] parts = new long[participants.size() * 2];
        int i = 0;
        for (UUID u : participants) {
            parts[i++] = u.getMostSignificantBits();
            parts[i++] = u.getLeastSignificantBits();
        }
        tag.putLongArray("participants", parts);
        return tag;
    }

    public static Dungeon load(CompoundTag tag) {
        ResourceKey<Level> dim = ResourceKey.create(Registries.DIMENSION,
                ResourceLocation.parse(tag.getString("dim")));
        // The private constructor leaves the objective list empty so stored objectives are not
        // preceded by a default one.
        Dungeon d = new Dungeon(tag.getUUID("id"), dim);
        d.name = tag.getString("name");
        d.description = tag.getString("description");
        d.minX = tag.getInt("minX"); d.minY = tag.getInt("minY"); d.minZ = tag.getInt("minZ");
        d.maxX = tag.getInt("maxX"); d.maxY = tag.getInt("maxY"); d.maxZ = tag.getInt("maxZ");
        if (tag.contains("entrance")) d.entrance = BlockPos.of(tag.getLong("entrance"));
        if (tag.contains("corePos")) d.corePos = BlockPos.of(tag.getLong("corePos"));
        // Objectifs multiples : chargement moderne, ou migration legacy (objectif unique) -> "principal".
        if (tag.contains("objectives", Tag.TAG_LIST)) {
            ListTag list = tag.getList("objectives", Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) d.objectives.add(Objective.load(list.getCompound(i)));
        } else {
            Objective legacy = new Objective("principal", "Objectif principal");
            // A missing or unknown "objType" reads as an empty or bad name, valueOf throws, and
            // the type falls back to KILL_BOSS.
            try { legacy.setType(Objective.Type.valueOf(tag.getString("objType"))); } catch (IllegalArgumentException ignored) { legacy.setType(Objective.Type.KILL_BOSS); }
            if (tag.contains("objTarget")) legacy.setTarget(tag.getString("objTarget"));
            // Counts below 1 become 1, the same floor setCount and Objective.load apply.
            if (tag.contains("objCount")) legacy.setCount(Math.max(1, tag.getInt("objCount")));
            legacy.setDone(tag.getBoolean("objectiveDone"));
            legacy.setProgress(tag.getInt("killProgress"));
            d.objectives.add(legacy);
        }
        // Covers a stored but empty objectives list, so every loaded region has at least one
        // objective, as a new one does.
        if (d.objectives.isEmpty()) d.objectives.add(new Objective("principal", "Objectif principal"));
        if (tag.contains("chests", Tag.TAG_LONG_ARRAY)) {
            for (long l : tag.getLongArray("chests")) d.rewardChests.add(BlockPos.of(l));
        }
        if (tag.contains("spawners", Tag.TAG_LONG_ARRAY)) {
            for (long l : tag.getLongArray("spawners")) d.spawners.add(BlockPos.of(l));
        }
        if (tag.hasUUID("reservedBy")) d.reservedBy = tag.getUUID("reservedBy");
        // Read without a presence check because save always writes these two keys.
        d.runStartTick = tag.getLong("runStartTick");
        d.lastSeenTick = tag.getLong("lastSeenTick");
        // Admin settings missing from older tags fall back to -1, the same value a new region has.
        d.lastResetTick = tag.contains("lastResetTick") ? tag.getLong("lastResetTick") : -1L;
        d.resetCooldownHours = tag.contains("resetCooldownHours") ? tag.getInt("resetCooldownHours") : -1;
        d.relockOnResetOverride = tag.contains("relockOnResetOverride") ? tag.getInt("relockOnResetOverride") : -1;
        d.maxRunSecondsOverride = tag.contains("maxRunSecondsOverride") ? tag.getInt("maxRunSecondsOverride") : -1;
        d.idleTimeoutSecondsOverride = tag.contains("idleTimeoutSecondsOverride") ? tag.getInt("idleTimeoutSecondsOverride") : -1;
        d.cooldownStartedTick = tag.contains("cooldownStartedTick") ? tag.getLong("cooldownStartedTick") : -1L;
        d.maxGroupSizeOverride = tag.contains("maxGroupSizeOverride") ? tag.getInt("maxGroupSizeOverride") : -1;
        // A missing "instanced" key means true, the field's default.
        d.instanced = !tag.contains("instanced") || tag.getBoolean("instanced");
        d.cooldownRemainingTicks = tag.contains("cooldownRemainingTicks") ? tag.getLong("cooldownRemainingTicks") : -1L;
        if (tag.contains("participants", Tag.TAG_LONG_ARRAY)) {
            long[] p = tag.getLongArray("participants");
            // Reads pairs of longs in save order; a trailing odd long is skipped because i + 1
            // must stay in range.
            for (int i = 0; i + 1 < p.length; i += 2) {
                d.participants.add(new UUID(p[i], p[i + 1]));
            }
        }
        return d;
    }
}
