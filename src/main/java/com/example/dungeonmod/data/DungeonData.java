/*
 * Keeps every Dungeon keyed by its id in one saved-data store on the overworld, which is loaded on
 * the first get() and written back whenever it is marked dirty. Callers look dungeons up by id, by
 * case-insensitive name, or by dimension and position. They then often mutate the returned Dungeon
 * directly, so they must call markDirty() for those changes to be saved. Each Dungeon serializes
 * itself through save() and Dungeon.load().
 */
package com.example.dungeonmod.data;

import com.example.dungeonmod.region.Dungeon;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * One store per server for every {@link Dungeon}. Registered against the
 * overworld's data storage so it survives reboots.
 */
public class DungeonData extends SavedData {

    private static final String NAME = "dungeonmod_dungeons";

    private final Map<UUID, Dungeon> dungeons = new HashMap<>();

    public static DungeonData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new Factory<>(DungeonData::new, DungeonData::load, DataFixTypes.LEVEL),
                NAME);
    }

    // ---- CRUD -------------------------------------------------------------

    public void add(Dungeon d) {
        // A dungeon whose id is already present replaces the stored one.
        dungeons.put(d.id(), d);
        setDirty();
    }

    public void remove(UUID id) {
        if (dungeons.remove(id) != null) setDirty();
    }

    @Nullable
    public Dungeon byId(UUID id) {
        return dungeons.get(id);
    }

    @Nullable
    public Dungeon byName(String name) {
        // Scans in hash order, so if two dungeons share a name ignoring case, which one is
        // returned is not fixed; dungeons without a name never match.
        for (Dungeon d : dungeons.values()) {
            if (d.name() != null && d.name().equalsIgnoreCase(name)) return d;
        }
        return null;
    }

    public Collection<Dungeon> all() {
        // Returns a live view of the map rather than a copy.
        return dungeons.values();
    }

    /** Dungeon that contains this point, or null. */
    @Nullable
    public Dungeon at(ResourceKey<Level> dim, BlockPos pos) {
        // Returns the first containing dungeon in hash order, so overlapping regions have no fixed
        // winner.
        for (Dungeon d : dungeons.values()) {
            if (d.contains(dim, pos)) return d;
        }
        return null;
    }

    /**
     * The event handler calls this after changing objective state on a Dungeon taken from this
     * store.
     */
    public void markDirty() {
        setDirty();
    }

    // ---- NBT --------------------------------------------------------------

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (Dungeon d : dungeons.values()) {
            list.add(d.save());
        }
        tag.put("dungeons", list);
        return tag;
    }

    public static DungeonData load(CompoundTag tag, HolderLookup.Provider registries) {
        DungeonData data = new DungeonData();
        ListTag list = tag.getList("dungeons", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            Dungeon d = Dungeon.load(list.getCompound(i));
            // An entry with the same id as an earlier one overwrites it, so the last one is kept.
            data.dungeons.put(d.id(), d);
        }
        return data;
    }
}
