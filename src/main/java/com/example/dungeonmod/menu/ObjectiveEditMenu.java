/*
 * Sends a list of a dungeon's objectives to the objectives screen. The server constructor finds
 * the dungeon linked to the core at pos and copies each Objective into an immutable Row.
 * writeToBuffer writes the header fields, then the row count, then six fields per row. The buffer
 * constructor rebuilds the same rows on the client in that order.
 */
package com.example.dungeonmod.menu;

import com.example.dungeonmod.blockentity.DungeonCoreBlockEntity;
import com.example.dungeonmod.data.DungeonData;
import com.example.dungeonmod.region.Dungeon;
import com.example.dungeonmod.region.Objective;
import com.example.dungeonmod.registry.ModRegistries;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;

/**
 * Menu serveur « Objectifs » : liste les objectifs du donjon pour l'écran
 * (données envoyées via le buffer réseau).
 */
public class ObjectiveEditMenu extends AbstractContainerMenu {

    /** Snapshot d'un objectif envoyé au client. */
    public static final class Row {
        /**
         * id, desc, type and target travel as strings; count and done are sent as a VarInt and a
         * boolean.
         */
        public final String id;
        public final String desc;
        public final String type;
        public final String target;
        public final int count;
        public final boolean done;

        public Row(String id, String desc, String type, String target, int count, boolean done) {
            this.id = id; this.desc = desc; this.type = type;
            this.target = target; this.count = count; this.done = done;
        }
    }

    private final ContainerLevelAccess access;
    private final BlockPos pos;

    public final String dungeonName;
    public final String dungeonDesc;
    public final boolean linked;
    /**
     * Initialised at declaration so both constructors only append; it stays empty when the core is
     * unlinked.
     */
    public final List<Row> rows = new ArrayList<>();

    public ObjectiveEditMenu(int id, Inventory inv, BlockPos pos) {
        super(ModRegistries.OBJECTIVE_MENU.get(), id);
        this.pos = pos;
        this.access = ContainerLevelAccess.create(inv.player.level(), pos);

        String name = "—"; String desc = ""; boolean isLinked = false;
        // Requires a server player, a core block entity at pos and a non-null dungeon id.
        // Otherwise the menu stays unlinked with no rows.
        if (inv.player instanceof ServerPlayer sp
                && sp.level().getBlockEntity(pos) instanceof DungeonCoreBlockEntity core
                && core.getDungeonId() != null) {
            Dungeon d = DungeonData.get(sp.getServer()).byId(core.getDungeonId());
            if (d != null) {
                isLinked = true; name = d.name(); desc = d.description();
                // One Row per objective, kept in the order d.objectives() returns them. The type
                // is stored as its name() string.
                for (Objective o : d.objectives())
                    rows.add(new Row(o.id(), o.description(), o.type().name(), o.target(), o.count(), o.done()));
            }
        }
        this.dungeonName = name; this.dungeonDesc = desc; this.linked = isLinked;
    }

    public ObjectiveEditMenu(int id, Inventory inv, FriendlyByteBuf buf) {
        super(ModRegistries.OBJECTIVE_MENU.get(), id);
        this.pos = buf.readBlockPos();
        this.access = ContainerLevelAccess.create(inv.player.level(), pos);
        this.linked = buf.readBoolean();
        this.dungeonName = buf.readUtf();
        this.dungeonDesc = buf.readUtf();
        // Row count written by writeToBuffer. Java evaluates constructor arguments left to right,
        // so the six reads below follow the write order id, desc, type, target, count, done.
        int n = buf.readVarInt();
        for (int i = 0; i < n; i++)
            rows.add(new Row(buf.readUtf(), buf.readUtf(), buf.readUtf(), buf.readUtf(),
                    buf.readVarInt(), buf.readBoolean()));
    }

    public void writeToBuffer(FriendlyByteBuf buf) {
        buf.writeBlockPos(pos);
        buf.writeBoolean(linked);
        buf.writeUtf(dungeonName);
        buf.writeUtf(dungeonDesc);
        // The count prefix tells the client how many rows to read. A dungeon with no objectives
        // sends 0 and no row data.
        buf.writeVarInt(rows.size());
        for (Row r : rows) {
            buf.writeUtf(r.id); buf.writeUtf(r.desc); buf.writeUtf(r.type);
            buf.writeUtf(r.target); buf.writeVarInt(r.count); buf.writeBoolean(r.done);
        }
    }

    public BlockPos getPos() { return pos; }

    @Override public ItemStack quickMoveStack(Player p, int i) { return ItemStack.EMPTY; }
    @Override public boolean stillValid(Player p) {
        // Closes once the core block entity at pos is gone.
        return access.evaluate((lvl, pp) -> lvl.getBlockEntity(pp) instanceof DungeonCoreBlockEntity, true);
    }
}
