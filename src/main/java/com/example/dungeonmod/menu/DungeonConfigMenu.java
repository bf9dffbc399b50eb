/*
 * Carries a snapshot of one dungeon's settings to the configuration screen. The server constructor
 * reads the Dungeon linked to the core at pos, along with the effective values computed by
 * InstanceManager. writeToBuffer sends these values, and the buffer constructor reads them back on
 * the client. Both methods must use the same field order and encodings.
 */
package com.example.dungeonmod.menu;

import com.example.dungeonmod.blockentity.DungeonCoreBlockEntity;
import com.example.dungeonmod.data.DungeonData;
import com.example.dungeonmod.region.Dungeon;
import com.example.dungeonmod.registry.ModRegistries;
import com.example.dungeonmod.service.InstanceManager;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;

/**
 * Menu serveur de configuration avancée d'un donjon. Les valeurs serveur sont
 * envoyées à l'écran via le buffer réseau (writeToBuffer).
 */
public class DungeonConfigMenu extends AbstractContainerMenu {
    /**
     * Used only by stillValid to check the core block at pos.
     */
    private final ContainerLevelAccess access;
    private final BlockPos pos;

    public final boolean linked;
    public final String dungeonName;
    /**
     * The +1 shift in writeToBuffer keeps this -1 sentinel non-negative on the wire.
     */
    public final int cooldownHours;      // -1 si non lié
    public final int relockOverride;     // -1 si non lié
    public final int maxRunSeconds;      // -1 si non lié
    public final int maxGroupSize;       // -1 si non lié
    public final boolean instanced;
    // Valeurs effectives calculées par InstanceManager
    public final int effCooldownHours;
    public final boolean effRelock;
    public final int effMaxRunSeconds;
    public final int effMaxGroupSize;

    public DungeonConfigMenu(int id, Inventory inv, BlockPos pos) {
        super(ModRegistries.DUNGEON_CONFIG_MENU.get(), id);
        this.pos = pos;
        this.access = ContainerLevelAccess.create(inv.player.level(), pos);

        boolean isLinked = false; String name = "—";
        int cd = -1, rl = -1, mr = -1, mg = -1; boolean inst = false;
        // Effective defaults when no dungeon is found: 24 hours, relock on, 3600 seconds, group
        // size 4.
        int ecd = 24;
        boolean erl = true;
        int emr = 3600;
        int emg = 4;
        // All three must hold: a server player, a core block entity at pos, and a non-null dungeon
        // id. Otherwise every field keeps its default and linked stays false.
        if (inv.player instanceof ServerPlayer sp
                && sp.level().getBlockEntity(pos) instanceof DungeonCoreBlockEntity core
                && core.getDungeonId() != null) {
            Dungeon d = DungeonData.get(sp.getServer()).byId(core.getDungeonId());
            // An id that names no stored dungeon leaves the menu unlinked with default values.
            if (d != null) {
                isLinked = true; name = d.name();
                cd = d.resetCooldownHours();
                rl = d.relockOnResetOverride();
                mr = d.maxRunSecondsOverride();
                mg = d.maxGroupSizeOverride();
                inst = d.instanced();
                ecd = InstanceManager.effectiveCooldownHours(d);
                erl = InstanceManager.effectiveRelock(d);
                emr = InstanceManager.effectiveMaxRunSeconds(d);
                emg = InstanceManager.effectiveMaxGroupSize(d);
            }
        }
        this.linked = isLinked; this.dungeonName = name; this.cooldownHours = cd;
        this.relockOverride = rl; this.maxRunSeconds = mr; this.maxGroupSize = mg;
        this.instanced = inst;
        this.effCooldownHours = ecd; this.effRelock = erl;
        this.effMaxRunSeconds = emr; this.effMaxGroupSize = emg;
    }

    /** Constructeur client : lit tout depuis le buffer réseau. */
    public DungeonConfigMenu(int id, Inventory inv, FriendlyByteBuf buf) {
        super(ModRegistries.DUNGEON_CONFIG_MENU.get(), id);
        this.pos = buf.readBlockPos();
        this.access = ContainerLevelAccess.create(inv.player.level(), pos);
        this.linked = buf.readBoolean();
        this.dungeonName = buf.readUtf();
        // Undoes the +1 applied in writeToBuffer, so a sent 0 becomes -1 again.
        this.cooldownHours = buf.readVarInt() - 1;
        this.relockOverride = buf.readVarInt() - 1;
        // These two fields use fixed-width writeInt, so a -1 sentinel passes through unchanged
        // without a shift.
        this.maxRunSeconds = buf.readInt();
        this.maxGroupSize = buf.readInt();
        this.instanced = buf.readBoolean();
        this.effCooldownHours = buf.readVarInt();
        this.effRelock = buf.readBoolean();
        this.effMaxRunSeconds = buf.readVarInt();
        this.effMaxGroupSize = buf.readVarInt();
    }

    public void writeToBuffer(FriendlyByteBuf buf) {
        buf.writeBlockPos(pos);
        buf.writeBoolean(linked);
        buf.writeUtf(dungeonName);
        // Shifted by one so the unlinked value -1 goes out as 0 and a VarInt never carries a
        // negative value. For example, 24 hours is written as 25.
        buf.writeVarInt(cooldownHours + 1);
        buf.writeVarInt(relockOverride + 1);
        buf.writeInt(maxRunSeconds);
        buf.writeInt(maxGroupSize);
        buf.writeBoolean(instanced);
        buf.writeVarInt(effCooldownHours);
        buf.writeBoolean(effRelock);
        buf.writeVarInt(effMaxRunSeconds);
        buf.writeVarInt(effMaxGroupSize);
    }

    public BlockPos getPos() { return pos; }

    @Override public ItemStack quickMoveStack(Player p, int i) { return ItemStack.EMPTY; }
    @Override public boolean stillValid(Player p) {
        // The menu stays open only while a DungeonCoreBlockEntity is at pos; removing the core
        // closes it.
        return access.evaluate((lvl, pos) -> lvl.getBlockEntity(pos) instanceof DungeonCoreBlockEntity, true);
    }
}
