/*
 * Backs the admin configuration screen of a dungeon spawner without any slots: it carries the
 * block position and, on the client, the NPC preset names read after the position as a VarInt
 * count followed by that many strings. Each getter looks up the spawner block entity at the
 * position on the running side and returns its value, or a fixed default when none is there (3
 * mobs per wave, 5 waves, 200 ticks, range 4.0, no mobs, not linked). stillValid keeps the menu
 * open only while a spawner stays at the position.
 */
package com.example.dungeonmod.menu;

import com.example.dungeonmod.blockentity.DungeonSpawnerBlockEntity;
import com.example.dungeonmod.registry.ModRegistries;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Menu de config du Spawner de Donjon (admin). Pas de cases : les réglages sont lus
 * sur le bloc (sa copie côté client), les presets NPC arrivent par le buffer réseau.
 */
public class SpawnerConfigMenu extends AbstractContainerMenu {
    private final ContainerLevelAccess access;
    private final BlockPos pos;
    private final Level level;

    /** Presets EasyNPC du monde (vide côté serveur). */
    public final List<String> npcPresets = new ArrayList<>();

    // ---- Constructeur serveur ----
    public SpawnerConfigMenu(int id, Inventory inv, BlockPos pos) {
        super(ModRegistries.SPAWNER_MENU.get(), id);
        this.pos = pos;
        this.level = inv.player.level();
        // The server side leaves npcPresets empty; only the client copy, filled from the buffer,
        // holds names.
        this.access = ContainerLevelAccess.create(level, pos);
    }

    // ---- Constructeur client : position, puis le nombre de presets et leurs noms ----
    public SpawnerConfigMenu(int id, Inventory inv, FriendlyByteBuf buf) {
        super(ModRegistries.SPAWNER_MENU.get(), id);
        this.pos = buf.readBlockPos();
        this.level = inv.player.level();
        this.access = ContainerLevelAccess.create(level, pos);
        int n = buf.readVarInt();
        // Read order must match the writer: the position first, then the count, then the names.
        for (int i = 0; i < n; i++) npcPresets.add(buf.readUtf());
    }

    @Nullable
    private DungeonSpawnerBlockEntity spawner() {
        // Looked up again on each call, so the client reads the block entity's latest synced copy;
        // any other block entity, or none, gives null.
        return level.getBlockEntity(pos) instanceof DungeonSpawnerBlockEntity be ? be : null;
    }

    public BlockPos getPos() { return pos; }
    public boolean isLinked() {
        DungeonSpawnerBlockEntity be = spawner();
        // Linked means the spawner has a dungeon id; a null id or no spawner counts as not linked.
        return be != null && be.getDungeonId() != null;
    }
    public List<String> getMobs() {
        DungeonSpawnerBlockEntity be = spawner();
        return be != null ? be.mobs() : List.of();
    }
    public int getMobsPerWave() {
        DungeonSpawnerBlockEntity be = spawner();
        return be != null ? be.mobsPerWave() : 3;
    }
    public int getWaveCount() {
        DungeonSpawnerBlockEntity be = spawner();
        return be != null ? be.waveCount() : 5;
    }
    public int getWaveIntervalTicks() {
        DungeonSpawnerBlockEntity be = spawner();
        return be != null ? be.waveIntervalTicks() : 200;
    }
    public double getSpawnRange() {
        DungeonSpawnerBlockEntity be = spawner();
        return be != null ? be.spawnRange() : 4.0;
    }

    /**
     * Shift-click moving is disabled; the menu has no slots to move to.
     */
    @Override public ItemStack quickMoveStack(Player p, int i) { return ItemStack.EMPTY; }
    @Override public boolean stillValid(Player p) {
        return access.evaluate((lvl, pp) -> lvl.getBlockEntity(pp) instanceof DungeonSpawnerBlockEntity, true);
    }
}
