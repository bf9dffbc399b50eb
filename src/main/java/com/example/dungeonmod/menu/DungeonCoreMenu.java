/*
 * Serves the dungeon core screen. The server constructor gathers the viewer's admin flag and party
 * description. For a linked core it also gathers the dungeon's name, status, objective text,
 * reward chest count and the viewer's cooldown text. writeToBuffer sends these values, and the
 * buffer constructor reads them in the same order. Button presses from the screen arrive in
 * clickMenuButton on the server and go to DungeonService.handleCoreButton along with the core
 * position.
 */
package com.example.dungeonmod.menu;

import com.example.dungeonmod.blockentity.DungeonCoreBlockEntity;
import com.example.dungeonmod.data.DungeonData;
import com.example.dungeonmod.instance.ActiveInstanceManager;
import com.example.dungeonmod.region.Dungeon;
import com.example.dungeonmod.registry.ModRegistries;
import com.example.dungeonmod.service.DungeonService;
import com.example.dungeonmod.service.PartyManager;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;

/** Menu serveur du Noyau de Donjon. */
public class DungeonCoreMenu extends AbstractContainerMenu {

    // IDs des boutons (clickMenuButton client -> serveur)
    public static final int BTN_START = 0;
    /**
     * Button ids are sent from the screen and dispatched in DungeonService.handleCoreButton. The
     * numbering has gaps.
     */
    public static final int BTN_LINK = 10;
    public static final int BTN_ENTRANCE = 11;
    public static final int BTN_ADD_CHEST = 12;
    public static final int BTN_CYCLE_OBJ = 13;
    public static final int BTN_RESET = 14;
    public static final int BTN_CLEAR_CHESTS = 15;
    public static final int BTN_EDIT_OBJECTIVES = 16;
    public static final int BTN_CONFIG = 17;
    public static final int BTN_DELETE = 18;
    /**
     * Party buttons use their own 20–22 block, separate from the 10–18 dungeon actions.
     */
    public static final int BTN_PARTY_CREATE = 20;
    public static final int BTN_PARTY_LEAVE = 21;
    public static final int BTN_PARTY_ACCEPT = 22;

    /**
     * Used only by stillValid.
     */
    private final ContainerLevelAccess access;
    private final BlockPos pos;
    /**
     * Null on the client, and on the server when the core is unlinked or its dungeon no longer
     * exists.
     */
    @Nullable
    private final UUID dungeonId;

    // Valeurs synchronisées vers l'écran
    public final boolean viewerIsAdmin;
    public final boolean linked;
    public final String dungeonName;
    public final String statusText;
    public final String objectiveText;
    public final int rewardChestCount;
    public final String partyText;
    public final String cooldownText;

    /** Position du Noyau. */
    public BlockPos getCorePos() { return pos; }

    // ---- Constructeur serveur ----
    public DungeonCoreMenu(int id, Inventory inv, BlockPos pos) {
        super(ModRegistries.DUNGEON_CORE_MENU.get(), id);
        this.pos = pos;
        this.access = ContainerLevelAccess.create(inv.player.level(), pos);

        UUID did = null;
        boolean admin = false; boolean isLinked = false;
        String name = "—"; String status = "Non lié"; String obj = "—";
        // These defaults stay only when the viewer is not a server player. On the server, the
        // party text is always replaced by PartyManager.describe.
        int chests = 0; String partyTxt = "§7Solo"; String cd = "";

        if (inv.player instanceof ServerPlayer sp) {
            // Sent to the screen as viewerIsAdmin.
            admin = sp.hasPermissions(2);
            partyTxt = PartyManager.describe(sp.getServer(), sp.getUUID());
            // did stays null when no core block entity is at pos.
            if (sp.level().getBlockEntity(pos) instanceof DungeonCoreBlockEntity core) did = core.getDungeonId();
            if (did != null) {
                Dungeon d = DungeonData.get(sp.serverLevel().getServer()).byId(did);
                // If the id names no stored dungeon, did is reset to null, so dungeonId is
                // non-null only when linked is true.
                if (d != null) {
                    isLinked = true; name = d.name(); chests = d.rewardChests().size();
                    obj = DungeonService.objectiveText(d);
                    status = DungeonService.statusText(d);
                    // Computed for this viewer's UUID, so two players can see different cooldown
                    // text for the same dungeon.
                    cd = ActiveInstanceManager.cooldownTextForDungeon(sp.getServer(), sp.getUUID(), did);
                } else did = null;
            }
        }
        this.dungeonId = did; this.viewerIsAdmin = admin; this.linked = isLinked;
        this.dungeonName = name; this.statusText = status; this.objectiveText = obj;
        this.rewardChestCount = chests; this.partyText = partyTxt; this.cooldownText = cd;
    }

    // ---- Constructeur client (factory réseau) : on lit tout depuis le buffer ----
    public DungeonCoreMenu(int id, Inventory inv, FriendlyByteBuf buf) {
        super(ModRegistries.DUNGEON_CORE_MENU.get(), id);
        this.pos = buf.readBlockPos();
        this.access = ContainerLevelAccess.create(inv.player.level(), pos);
        // The dungeon id is not part of the buffer, so the client copy never has it.
        this.dungeonId = null;
        this.viewerIsAdmin = buf.readBoolean();
        this.linked = buf.readBoolean();
        this.dungeonName = buf.readUtf();
        this.statusText = buf.readUtf();
        this.objectiveText = buf.readUtf();
        this.rewardChestCount = buf.readVarInt();
        this.partyText = buf.readUtf();
        this.cooldownText = buf.readUtf();
    }

    /** Sérialisation vers le buffer réseau. */
    public void writeToBuffer(FriendlyByteBuf buf) {
        // Must match the read order of the buffer constructor field for field.
        buf.writeBlockPos(pos);
        buf.writeBoolean(viewerIsAdmin);
        buf.writeBoolean(linked);
        buf.writeUtf(dungeonName);
        buf.writeUtf(statusText);
        buf.writeUtf(objectiveText);
        buf.writeVarInt(rewardChestCount);
        buf.writeUtf(partyText);
        buf.writeUtf(cooldownText);
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Returns false on the client. On the server it always returns true, whatever the id,
        // including unknown ones.
        if (!(player instanceof ServerPlayer sp)) return false;
        // Passes the core position rather than the snapshot fields. A null result means no chat
        // message is sent.
        String msg = DungeonService.handleCoreButton(sp, pos, id);
        if (msg != null) sp.sendSystemMessage(Component.literal(msg));
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slot) { return ItemStack.EMPTY; }

    @Override
    public boolean stillValid(Player player) {
        // Closes once the core block entity at pos is gone.
        return access.evaluate((lvl, pos) -> lvl.getBlockEntity(pos) instanceof DungeonCoreBlockEntity, true);
    }
}
