/*
 * Stores a 27-slot loot template with a drop chance per slot and gives each player their own roll
 * from it. getOrRollLoot rolls a player's copy once and keeps it in playerLoot. That map is saved
 * with the world but left out of client updates, and clearLoot and applyConfig empty it so every
 * player rolls again. Setters go through sync so clients see the configuration, and serverTick
 * draws a particle aura around the block. snapshotConfig and applyConfig copy the template,
 * chances, objective and aura between chests, without the dungeon id or rolled loot.
 */
package com.example.dungeonmod.blockentity;

import com.example.dungeonmod.registry.ModRegistries;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.LidBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Vector3f;

public class RewardChestBlockEntity extends BlockEntity implements LidBlockEntity {

    public static final int SLOTS = 27;

    /**
     * Rolls are made against these stacks. Rolled loot holds copies, so later edits here do not
     * change loot already handed out.
     */
    private final NonNullList<ItemStack> template = NonNullList.withSize(SLOTS, ItemStack.EMPTY);
    /**
     * Percent chance per slot in 0..100. The default of 100 makes every template slot drop unless
     * it is lowered.
     */
    private final double[] dropChance = new double[SLOTS];
    @Nullable private UUID dungeonId;
    /**
     * True by default, and also when a loaded tag lacks the key.
     */
    private boolean lockedByObjective = true;
    /**
     * Comma-separated objective ids. The setter maps null to an empty string, so this field is
     * never null.
     */
    private String objectiveId = "";
    private int auraType = 0; // 0=none 1=white 2=gold

    /**
     * One rolled inventory per player UUID. hasRolled checks only whether a key is present.
     */
    private final Map<UUID, NonNullList<ItemStack>> playerLoot = new HashMap<>();

    public RewardChestBlockEntity(BlockPos pos, BlockState state) {
        super(ModRegistries.REWARD_CHEST_BE.get(), pos, state);
        Arrays.fill(dropChance, 100.0);
    }

    /** Editable template (what the chest holds). */
    public NonNullList<ItemStack> template() { return template; }
    /**
     * Out-of-range slots read as 0 percent.
     */
    public double getDropChance(int i) { return (i >= 0 && i < SLOTS) ? dropChance[i] : 0; }
    public void setDropChance(int i, double pct) {
        if (i < 0 || i >= SLOTS) return;
        // Clamps, then rounds to 2 decimals. For example, 33.3333 becomes 3333.333, rounds to
        // 3333, then to 33.33, and 150 clamps to 100.
        double clamped = Math.max(0, Math.min(100, pct));
        // round to 2 decimals
        dropChance[i] = Math.round(clamped * 100.0) / 100.0;
        setChanged();
        sync();
    }
    @Nullable public UUID getDungeonId() { return dungeonId; }
    public void setDungeonId(@Nullable UUID id) { this.dungeonId = id; sync(); }
    public boolean isLockedByObjective() { return lockedByObjective; }
    public void setLockedByObjective(boolean b) { this.lockedByObjective = b; sync(); }
    public String getObjectiveId() { return objectiveId; }
    public void setObjectiveId(String id) { this.objectiveId = id == null ? "" : id; sync(); }
    public int getAuraType() { return auraType; }
    /**
     * Out-of-range types are clamped, so 5 becomes gold (2).
     */
    public void setAuraType(int type) { this.auraType = Math.max(0, Math.min(2, type)); sync(); }

    /** Ids séparés par des virgules → liste (un ou plusieurs objectifs). */
    public List<String> objectiveIds() {
        List<String> out = new ArrayList<>();
        // " a, b,,c " gives [a, b, c], and an empty objectiveId gives an empty list.
        for (String s : objectiveId.split(",")) {
            String t = s.trim();
            if (!t.isEmpty()) out.add(t);
        }
        return out;
    }

    // ---- Per-player loot ----
    public boolean hasRolled(UUID playerId) { return playerLoot.containsKey(playerId); }

    /** Roll (once) this player's personal loot and return it. */
    public NonNullList<ItemStack> getOrRollLoot(UUID playerId, RandomSource rnd) {
        NonNullList<ItemStack> existing = playerLoot.get(playerId);
        // Returns the stored list itself. Changes the caller makes stay in playerLoot and are
        // saved.
        if (existing != null) return existing;

        NonNullList<ItemStack> mine = NonNullList.withSize(SLOTS, ItemStack.EMPTY);
        for (int i = 0; i < SLOTS; i++) {
            ItemStack t = template.get(i);
            if (t.isEmpty()) continue;
            double c = dropChance[i];
            if (c <= 0) continue;
            // Each slot rolls on its own. With chance 25, a nextDouble below 0.25 drops the item.
            // With 100 the test always passes, because nextDouble is below 1.
            if (rnd.nextDouble() * 100.0 < c) mine.set(i, t.copy());
        }
        playerLoot.put(playerId, mine);
        setChanged();
        return mine;
    }

    /** Clears all personal loot copies. */
    public void clearLoot() {
        playerLoot.clear();
        setChanged();
    }

    // ---- Magic aura (server) ----
    public static void serverTick(Level level, BlockPos pos, BlockState state, RewardChestBlockEntity be) {
        // Type 0 returns before any work. Particles are sent from the server to clients in range.
        if (be.auraType == 0) return;
        if (!(level instanceof ServerLevel sl)) return;
        // One burst every 8 game ticks, with four particles each.
        if (sl.getGameTime() % 8 != 0) return;

        Vector3f color = be.auraType == 2
                ? new Vector3f(1.0f, 0.84f, 0.0f)    // gold
                : new Vector3f(0.85f, 0.85f, 0.90f); // white
        DustParticleOptions dust = new DustParticleOptions(color, 1.0f);
        double x = pos.getX() + 0.5, y = pos.getY() + 0.5, z = pos.getZ() + 0.5;
        RandomSource rnd = sl.random;
        for (int i = 0; i < 4; i++) {
            // Horizontal offsets stay within ±0.6 of the centre, and vertical ones run from 0.2
            // below to 0.8 above. A count of 1 with zero spread and speed places each particle
            // exactly at its point.
            sl.sendParticles(dust, x + (rnd.nextDouble() - 0.5) * 1.2,
                    y + (rnd.nextDouble() - 0.2),
                    z + (rnd.nextDouble() - 0.5) * 1.2, 1, 0, 0, 0, 0);
        }
    }

    // ---- Export config (template + chances + objective/aura flags) ----
    public CompoundTag snapshotConfig(HolderLookup.Provider reg) {
        CompoundTag tag = new CompoundTag();
        ContainerHelper.saveAllItems(tag, template, reg);
        tag.putLongArray("dropChance", encodeChances());
        tag.putBoolean("lockedByObjective", lockedByObjective);
        tag.putString("objectiveId", objectiveId);
        tag.putInt("auraType", auraType);
        return tag;
    }

    /** Clears everything then applies a previously exported config. */
    public void applyConfig(CompoundTag tag, HolderLookup.Provider reg) {
        // Clearing first matters because loadAllItems only sets the slots listed in the tag. Slots
        // that are empty in the config would otherwise keep their old items.
        template.clear();
        ContainerHelper.loadAllItems(tag, template, reg);
        // A tag without a dropChance array decodes to 100 in every slot.
        decodeChances(tag.getLongArray("dropChance"));
        lockedByObjective = tag.contains("lockedByObjective") ? tag.getBoolean("lockedByObjective") : true;
        objectiveId = tag.getString("objectiveId");
        auraType = tag.getInt("auraType");
        // Rolls from the old setup are discarded, so every player rolls again.
        playerLoot.clear();
        setChanged();
        sync();
    }

    // ---- Sync ----
    private void sync() {
        setChanged();
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), 3);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ContainerHelper.saveAllItems(tag, template, registries);
        tag.putLongArray("dropChance", encodeChances());
        if (dungeonId != null) tag.putUUID("dungeon", dungeonId);
        tag.putBoolean("lockedByObjective", lockedByObjective);
        tag.putString("objectiveId", objectiveId);
        tag.putInt("auraType", auraType);

        // Each player's inventory sits in its own "inv" compound, which keeps its item keys apart
        // from the template's top-level ones.
        ListTag lootList = new ListTag();
        for (Map.Entry<UUID, NonNullList<ItemStack>> e : playerLoot.entrySet()) {
            CompoundTag entry = new CompoundTag();
            entry.putUUID("id", e.getKey());
            CompoundTag inv = new CompoundTag();
            ContainerHelper.saveAllItems(inv, e.getValue(), registries);
            entry.put("inv", inv);
            lootList.add(entry);
        }
        tag.put("playerLoot", lootList);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Cleared before loading for the same reason as in applyConfig: only listed slots get
        // filled.
        template.clear();
        ContainerHelper.loadAllItems(tag, template, registries);
        decodeChances(tag.getLongArray("dropChance"));
        dungeonId = tag.hasUUID("dungeon") ? tag.getUUID("dungeon") : null;
        lockedByObjective = tag.contains("lockedByObjective") ? tag.getBoolean("lockedByObjective") : true;
        objectiveId = tag.getString("objectiveId");
        auraType = tag.getInt("auraType");

        playerLoot.clear();
        ListTag lootList = tag.getList("playerLoot", Tag.TAG_COMPOUND);
        for (int i = 0; i < lootList.size(); i++) {
            CompoundTag entry = lootList.getCompound(i);
            NonNullList<ItemStack> inv = NonNullList.withSize(SLOTS, ItemStack.EMPTY);
            ContainerHelper.loadAllItems(entry.getCompound("inv"), inv, registries);
            playerLoot.put(entry.getUUID("id"), inv);
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // playerLoot is left out, so clients receive only the configuration.
        CompoundTag tag = super.getUpdateTag(registries);
        ContainerHelper.saveAllItems(tag, template, registries);
        tag.putLongArray("dropChance", encodeChances());
        if (dungeonId != null) tag.putUUID("dungeon", dungeonId);
        tag.putBoolean("lockedByObjective", lockedByObjective);
        tag.putString("objectiveId", objectiveId);
        tag.putInt("auraType", auraType);
        return tag;
    }

    private long[] encodeChances() {
        long[] a = new long[SLOTS];
        // The raw bit pattern stores each double exactly in a long, so decodeChances restores the
        // same value.
        for (int i = 0; i < SLOTS; i++) a[i] = Double.doubleToRawLongBits(dropChance[i]);
        return a;
    }
    private void decodeChances(long[] a) {
        for (int i = 0; i < SLOTS; i++) {
            // A shorter or missing array fills the remaining slots with 100.
            dropChance[i] = (a != null && i < a.length) ? Double.longBitsToDouble(a[i]) : 100.0;
        }
    }

    @Override
    public float getOpenNess(float partialTick) { return 0; }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
