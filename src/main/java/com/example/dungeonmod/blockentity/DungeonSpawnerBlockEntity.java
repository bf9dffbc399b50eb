/*
 * Spawns waves of mobs around a block on the server and keeps the wave setup saved and synced to
 * clients. Setters clamp their value and call sync, which marks the entity dirty and, on the
 * server, resends its update tag. startWaves arms the spawner, and serverTick then runs every
 * tick. On each tick it stops once waveCount waves are done, counts down the cooldown, or else
 * calls spawnWave and restarts the cooldown. Progress (active, wavesDone, cooldown) is saved along
 * with the setup, so a run continues after a reload.
 */
package com.example.dungeonmod.blockentity;

import com.example.dungeonmod.integration.EasyNpcIntegration;
import com.example.dungeonmod.registry.ModRegistries;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class DungeonSpawnerBlockEntity extends BlockEntity {

    /**
     * Each mob in a wave picks an id from here uniformly. Ids that EasyNpcIntegration.isNpcEntry
     * accepts are spawned through that class instead of the entity registry.
     */
    private final List<String> mobs = new ArrayList<>();
    private int mobsPerWave = 3;
    /**
     * Zero means no limit, since serverTick only stops when waveCount is above zero.
     */
    private int waveCount = 5;
    private int waveIntervalTicks = 200;
    private double spawnRange = 4.0;
    @Nullable private UUID dungeonId;
    private boolean active = false;

    private int wavesDone = 0;
    private int cooldown = 0;

    public DungeonSpawnerBlockEntity(BlockPos pos, BlockState state) {
        super(ModRegistries.DUNGEON_SPAWNER_BE.get(), pos, state);
        // This is the default for a newly placed block. loadAdditional clears the list first, so a
        // saved list replaces it, even an empty one.
        mobs.add("minecraft:zombie");
    }

    /**
     * Returns the live list. Edits made through it skip sync, so neither clients nor the save are
     * told of them.
     */
    public List<String> mobs() { return mobs; }
    public void addMob(String id) {
        // Null, blank and already present ids are ignored, so the list never holds duplicates.
        if (id == null || id.isBlank() || mobs.contains(id)) return;
        mobs.add(id);
        sync();
    }
    public void removeMob(String id) {
        if (mobs.remove(id)) sync();
    }
    public void clearMobs() {
        mobs.clear();
        sync();
    }

    public int mobsPerWave() { return mobsPerWave; }
    public void setMobsPerWave(int v) {
        this.mobsPerWave = Math.max(1, Math.min(50, v));
        sync();
    }
    public int waveCount() { return waveCount; }
    public void setWaveCount(int v) {
        // The lower bound is 0 here, which means endless waves.
        this.waveCount = Math.max(0, Math.min(1000, v));
        sync();
    }
    public int waveIntervalTicks() { return waveIntervalTicks; }
    public void setWaveIntervalTicks(int v) {
        // The floor of 20 ticks keeps at least that gap between waves.
        this.waveIntervalTicks = Math.max(20, Math.min(12000, v));
        sync();
    }
    public double spawnRange() { return spawnRange; }
    public void setSpawnRange(double v) {
        this.spawnRange = Math.max(0, Math.min(16, v));
        sync();
    }
    @Nullable public UUID getDungeonId() { return dungeonId; }
    public void setDungeonId(@Nullable UUID id) { this.dungeonId = id; sync(); }

    public boolean isActive() { return active; }

    /** Start the waves and reset progress. */
    public void startWaves() {
        this.active = true;
        this.wavesDone = 0;
        this.cooldown = 0;
        // Only setChanged is called, not sync, so no block update goes to clients from here.
        setChanged();
    }

    /** Stop the waves and reset progress. */
    public void stopWaves() {
        this.active = false;
        this.wavesDone = 0;
        this.cooldown = 0;
        setChanged();
    }

    /** Waves already spawned this activation. */
    public int wavesDone() { return wavesDone; }

    // ---- Server tick ----
    public static void serverTick(Level level, BlockPos pos, BlockState state, DungeonSpawnerBlockEntity be) {
        if (level.isClientSide() || !(level instanceof ServerLevel sl)) return;
        // An active spawner with an empty list stays active but does nothing. This guard keeps
        // spawnWave from calling nextInt with a size of 0.
        if (!be.active || be.mobs.isEmpty()) return;
        // This check runs before the cooldown. With waveCount 5, the spawner switches itself off
        // on the first tick after the fifth wave.
        if (be.waveCount > 0 && be.wavesDone >= be.waveCount) {
            be.active = false; be.setChanged();
            return;
        }
        // Right after startWaves the cooldown is 0, so the first wave spawns at once. Afterwards
        // the counter spends waveIntervalTicks ticks reaching 0, and the wave comes on the next
        // tick. An interval of 200 therefore spaces waves 201 ticks apart.
        if (be.cooldown > 0) { be.cooldown--; return; }

        be.spawnWave(sl, pos);
        // A wave counts even if some or all of its entries were skipped.
        be.wavesDone++;
        be.cooldown = be.waveIntervalTicks;
        be.setChanged();
    }

    private void spawnWave(ServerLevel level, BlockPos pos) {
        RandomSource rnd = level.random;
        for (int i = 0; i < mobsPerWave; i++) {
            String id = mobs.get(rnd.nextInt(mobs.size()));
            // Each offset is uniform in [-spawnRange, spawnRange). With range 4, a nextDouble of
            // 0.75 gives 0.25*2*4 = 2 blocks from the block centre.
            double dx = (rnd.nextDouble() - 0.5) * 2 * spawnRange;
            double dz = (rnd.nextDouble() - 0.5) * 2 * spawnRange;
            double x = pos.getX() + 0.5 + dx;
            // Mobs appear one block above the spawner block.
            double y = pos.getY() + 1;
            double z = pos.getZ() + 0.5 + dz;

            // easyNPC preset: spawn the real NPC entity
            if (EasyNpcIntegration.isNpcEntry(id)) {
                String preset = EasyNpcIntegration.presetNameOf(id);
                EasyNpcIntegration.spawnWorldPreset(level,
                        BlockPos.containing(x, y, z), preset);
                // Skips the entity-registry path for NPC entries.
                continue;
            }

            // Vanilla entity
            Optional<EntityType<?>> typeOpt = EntityType.byString(id);
            // Unknown ids and types that create no entity are skipped silently, which leaves the
            // wave smaller.
            if (typeOpt.isEmpty()) continue;
            Entity e = typeOpt.get().create(level);
            if (e == null) continue;
            // Random yaw in [0, 360) with level pitch.
            e.moveTo(x, y, z, rnd.nextFloat() * 360f, 0f);
            if (e instanceof Mob mob) {
                // Lets the mob run its normal spawn setup for the local difficulty, marked as a
                // SPAWNER spawn with no group data.
                mob.finalizeSpawn(level, level.getCurrentDifficultyAt(BlockPos.containing(x, y, z)),
                        MobSpawnType.SPAWNER, null);
            }
            level.addFreshEntity(e);
        }
    }

    // ---- Sync ----
    private void sync() {
        // Every setter uses this. It marks the entity for saving, then on the server requests a
        // block update whose packet carries getUpdateTag.
        setChanged();
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), 3);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ListTag mobsT = new ListTag();
        for (String s : mobs) { CompoundTag t = new CompoundTag(); t.putString("id", s); mobsT.add(t); }
        tag.put("mobs", mobsT);
        tag.putInt("mobsPerWave", mobsPerWave);
        tag.putInt("waveCount", waveCount);
        tag.putInt("waveIntervalTicks", waveIntervalTicks);
        tag.putDouble("spawnRange", spawnRange);
        if (dungeonId != null) tag.putUUID("dungeon", dungeonId);
        tag.putBoolean("active", active);
        tag.putInt("wavesDone", wavesDone);
        tag.putInt("cooldown", cooldown);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        mobs.clear();
        // A missing "mobs" key reads as an empty list, which leaves the spawner with no mobs.
        // Blank ids are dropped.
        ListTag mobsT = tag.getList("mobs", Tag.TAG_COMPOUND);
        for (int i = 0; i < mobsT.size(); i++) {
            String id = mobsT.getCompound(i).getString("id");
            if (!id.isBlank()) mobs.add(id);
        }
        // Missing keys fall back to the field defaults. Values that are present are used as
        // stored, without the setters' clamping.
        mobsPerWave = tag.contains("mobsPerWave") ? tag.getInt("mobsPerWave") : 3;
        waveCount = tag.contains("waveCount") ? tag.getInt("waveCount") : 5;
        waveIntervalTicks = tag.contains("waveIntervalTicks") ? tag.getInt("waveIntervalTicks") : 200;
        spawnRange = tag.contains("spawnRange") ? tag.getDouble("spawnRange") : 4.0;
        dungeonId = tag.hasUUID("dungeon") ? tag.getUUID("dungeon") : null;
        // Absent progress keys read as false or 0, so such a tag loads idle.
        active = tag.getBoolean("active");
        wavesDone = tag.getInt("wavesDone");
        cooldown = tag.getInt("cooldown");
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Clients get the setup and progress but not the cooldown, which only the server tick
        // reads.
        CompoundTag t = super.getUpdateTag(registries);
        ListTag mobsT = new ListTag();
        for (String s : mobs) { CompoundTag e = new CompoundTag(); e.putString("id", s); mobsT.add(e); }
        t.put("mobs", mobsT);
        t.putInt("mobsPerWave", mobsPerWave);
        t.putInt("waveCount", waveCount);
        t.putInt("waveIntervalTicks", waveIntervalTicks);
        t.putDouble("spawnRange", spawnRange);
        t.putBoolean("active", active);
        t.putInt("wavesDone", wavesDone);
        if (dungeonId != null) t.putUUID("dungeon", dungeonId);
        return t;
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /**
     * Accepts NPC entries or any id in the entity type registry. ResourceLocation.parse throws on
     * malformed text, and that is reported as false.
     */
    public static boolean isValidMob(String id) {
        if (EasyNpcIntegration.isNpcEntry(id)) return true;
        try {
            return BuiltInRegistries.ENTITY_TYPE.containsKey(ResourceLocation.parse(id));
        } catch (Exception e) { return false; }
    }
}
