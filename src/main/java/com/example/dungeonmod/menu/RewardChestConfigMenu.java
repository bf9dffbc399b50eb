/*
 * Builds the admin configuration menu of a reward chest: 27 slots backed by the chest block
 * entity's template list, then the player's 27 inventory slots and 9 hotbar slots. The server
 * constructor reads preset names from ChestPresetData, while the client constructor reads them
 * from the buffer after the block position, so the opening code must write the position, a count
 * and the names in that order. The setting getters look up the block entity at the position on
 * whichever side runs them and fall back to fixed defaults when none is there. Edits to template
 * slots go through TemplateContainer, which marks the chest changed and, on the server, sends a
 * block update.
 */
package com.example.dungeonmod.menu;

import com.example.dungeonmod.blockentity.RewardChestBlockEntity;
import com.example.dungeonmod.data.ChestPresetData;
import com.example.dungeonmod.registry.ModRegistries;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Menu de CONFIG du coffre de récompense (admin) : 27 cases sur le modèle du coffre,
 * puis l'inventaire du joueur. Les réglages sont lus sur le bloc (sa copie côté client).
 */
public class RewardChestConfigMenu extends AbstractContainerMenu {
    /**
     * Bound to the chest's level and position; stillValid uses it to close the menu once the block
     * there is no longer a reward chest.
     */
    private final ContainerLevelAccess access;
    private final BlockPos pos;
    private final Level level;

    /** Noms des presets de coffre, envoyés par le serveur à l'ouverture. */
    public final List<String> presetNames = new ArrayList<>();

    // ---- Constructeur serveur ----
    public RewardChestConfigMenu(int id, Inventory inv, BlockPos pos) {
        super(ModRegistries.REWARD_CHEST_MENU.get(), id);
        this.pos = pos;
        this.level = inv.player.level();
        this.access = ContainerLevelAccess.create(level, pos);
        // The client level's getServer returns null, so this list is filled on the server only,
        // and the client gets its copy from the buffer.
        if (level.getServer() != null) presetNames.addAll(ChestPresetData.get(level.getServer()).names());
        addSlots(inv);
    }

    // ---- Constructeur client : position, puis le nombre de presets et leurs noms ----
    public RewardChestConfigMenu(int id, Inventory inv, FriendlyByteBuf buf) {
        super(ModRegistries.REWARD_CHEST_MENU.get(), id);
        this.pos = buf.readBlockPos();
        this.level = inv.player.level();
        this.access = ContainerLevelAccess.create(level, pos);
        // The count is a VarInt read before the names, and the read order must match the writer's
        // order or every later value is misread.
        int n = buf.readVarInt();
        for (int i = 0; i < n; i++) presetNames.add(buf.readUtf());
        addSlots(inv);
    }

    private void addSlots(Inventory inv) {
        RewardChestBlockEntity chest = chest();
        // With no reward chest at the position, an empty throwaway container of the same size
        // backs the slots, so the slot layout and indices stay the same.
        Container template = chest != null ? new TemplateContainer(chest) : new SimpleContainer(RewardChestBlockEntity.SLOTS);
        // Template index col + row * 9 runs from 0 to 26, at x = 8 + col * 18 and y = 18 + row *
        // 18; for example, row 2, col 4 is index 22 at (80, 54).
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                addSlot(new Slot(template, col + row * 9, 8 + col * 18, 18 + row * 18));
        // Inventory indices start at 9 because player inventory slots 0 to 8 are the hotbar; row
        // 0, col 0 is index 9 at y 130.
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                addSlot(new Slot(inv, 9 + col + row * 9, 8 + col * 18, 130 + row * 18));
        // Hotbar slots 0 to 8 sit on a single row at y 188.
        for (int col = 0; col < 9; col++)
            addSlot(new Slot(inv, col, 8 + col * 18, 188));
    }

    @Nullable
    private RewardChestBlockEntity chest() {
        // Looked up again on each call rather than cached, so getters see the current block
        // entity; any other block entity, or none, yields null.
        return level.getBlockEntity(pos) instanceof RewardChestBlockEntity be ? be : null;
    }

    public BlockPos getPos() { return pos; }
    public int getAuraType() {
        RewardChestBlockEntity be = chest();
        // 0 when no chest is found.
        return be != null ? be.getAuraType() : 0;
    }
    public String getObjectiveId() {
        RewardChestBlockEntity be = chest();
        return be != null ? be.getObjectiveId() : "";
    }
    public boolean isLockedByObjective() {
        RewardChestBlockEntity be = chest();
        // Returns true when no chest is found, so a missing block entity reads as locked.
        return be == null || be.isLockedByObjective();
    }
    public double getDropChance(int i) {
        RewardChestBlockEntity be = chest();
        // Index i is passed unchanged to the block entity; 100.0 is returned when no chest is
        // found.
        return be != null ? be.getDropChance(i) : 100.0;
    }

    /**
     * Shift-click transfer is disabled: returning EMPTY moves nothing.
     */
    @Override public ItemStack quickMoveStack(Player p, int i) { return ItemStack.EMPTY; }
    @Override public boolean stillValid(Player p) {
        // The default true is only used by an access without a level; this one always checks that
        // a reward chest is still at the position.
        return access.evaluate((lvl, pp) -> lvl.getBlockEntity(pp) instanceof RewardChestBlockEntity, true);
    }

    /** Le modèle du coffre vu comme un conteneur : chaque changement est renvoyé aux clients. */
    private static final class TemplateContainer implements Container {
        /**
         * Every read and write goes through chest.template(), so slot edits land in the list the
         * block entity returns.
         */
        private final RewardChestBlockEntity chest;

        TemplateContainer(RewardChestBlockEntity chest) { this.chest = chest; }

        @Override public int getContainerSize() { return RewardChestBlockEntity.SLOTS; }
        @Override public boolean isEmpty() {
            for (ItemStack s : chest.template()) if (!s.isEmpty()) return false;
            return true;
        }
        @Override public ItemStack getItem(int slot) { return chest.template().get(slot); }
        @Override public ItemStack removeItem(int slot, int amount) {
            // ContainerHelper.removeItem splits off up to amount items; setChanged runs only when
            // something was actually taken.
            ItemStack out = ContainerHelper.removeItem(chest.template(), slot, amount);
            if (!out.isEmpty()) setChanged();
            return out;
        }
        @Override public ItemStack removeItemNoUpdate(int slot) {
            // Takes the whole stack without calling setChanged, unlike removeItem and setItem.
            return ContainerHelper.takeItem(chest.template(), slot);
        }
        @Override public void setItem(int slot, ItemStack stack) {
            chest.template().set(slot, stack);
            setChanged();
        }
        /**
         * Also reached from removeItem and setItem, so every tracked edit marks the chest for
         * saving.
         */
        @Override public void setChanged() {
            chest.setChanged();
            Level lvl = chest.getLevel();
            if (lvl != null && !lvl.isClientSide) {
                // Old and new state are the same; the update with flag 3 serves to push the block
                // entity's data to clients, and it is skipped on the client side or when the chest
                // has no level.
                lvl.sendBlockUpdated(chest.getBlockPos(), chest.getBlockState(), chest.getBlockState(), 3);
            }
        }
        /**
         * Always true; the menu's own stillValid does the position check.
         */
        @Override public boolean stillValid(Player player) { return true; }
        @Override public void clearContent() { chest.template().clear(); }
    }
}
