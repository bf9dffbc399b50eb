/*
 * Persists named chest presets as opaque NBT compounds in the overworld's saved-data storage, so
 * they outlive server restarts. Lookups, writes and deletes lower-case the given name, which makes
 * names case-insensitive. Mutators call setDirty so the storage writes the map back on its next
 * save, and save and load round-trip the map as a list of name/data compounds.
 */
package com.example.dungeonmod.data;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Saved-data store for named chest presets, kept as raw NBT under
 * lower-cased names.
 */
public class ChestPresetData extends SavedData {

    private static final String NAME = "dungeonmod_chest_presets";

    /**
     * LinkedHashMap keeps insertion order, which names() and save() both follow and load()
     * restores.
     */
    private final Map<String, CompoundTag> presets = new LinkedHashMap<>();

    public static ChestPresetData get(MinecraftServer server) {
        // Returns the single shared instance from overworld storage, creating an empty store or
        // reading the saved file on first access.
        return server.overworld().getDataStorage().computeIfAbsent(
                new Factory<>(ChestPresetData::new, ChestPresetData::load, DataFixTypes.LEVEL),
                NAME);
    }

    public List<String> names() {
        // Returns a new list, so callers can change it without touching the stored keys.
        return new ArrayList<>(presets.keySet());
    }

    public boolean exists(String name) {
        return presets.containsKey(name.toLowerCase());
    }

    public void put(String name, CompoundTag data) {
        presets.put(name.toLowerCase(), data);
        setDirty();
    }

    public CompoundTag get(String name) {
        return presets.get(name.toLowerCase());
    }

    public boolean delete(String name) {
        // Only a real removal marks the store dirty; deleting an unknown name returns false and
        // writes nothing.
        boolean removed = presets.remove(name.toLowerCase()) != null;
        if (removed) setDirty();
        return removed;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (Map.Entry<String, CompoundTag> e : presets.entrySet()) {
            CompoundTag c = new CompoundTag();
            c.putString("name", e.getKey());
            c.put("data", e.getValue());
            list.add(c);
        }
        tag.put("presets", list);
        return tag;
    }

    public static ChestPresetData load(CompoundTag tag, HolderLookup.Provider registries) {
        ChestPresetData data = new ChestPresetData();
        // List entries of any other type are not read.
        ListTag list = tag.getList("presets", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag c = list.getCompound(i);
            // Names are stored as read, without lower-casing; because put() wrote them
            // lower-cased, keys that round-trip stay lower-case.
            data.presets.put(c.getString("name"), c.getCompound("data"));
        }
        return data;
    }
}
