/*
 * Builds the player-facing loot menu of a reward chest: 27 slots over the loot list the chest
 * keeps for the opening player, then the player's inventory and hotbar. On the server the list
 * comes from getOrRollLoot with the player's UUID and the level's random source, and LootContainer
 * edits that list in place and marks the chest changed. The client constructor reads only the
 * position and shows an empty container, whose contents arrive through the menu's slot
 * synchronisation. Shift-click is disabled, and the menu stays valid while a reward chest remains
 * at the position.
 */
package com.example.dungeonmod.menu;

import com.example.dungeonmod.blockentity.RewardChestBlockEntity;
import com.example.dungeonmod.registry.ModRegistries;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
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
 * Menu joueur du coffre de récompense : 27 cases sur le butin tiré pour CE joueur
 * (un tirage par joueur ; ce qu'il prend reste pris pour lui seul).
 */
public class RewardLootMenu extends AbstractContainerMenu {
    private final ContainerLevelAccess access;
    private final BlockPos pos;

    // ---- Constructeur serveur ----
    public RewardLootMenu(int id, Inventory inv, BlockPos pos) {
        super(ModRegistries.REWARD_LOOT_MENU.get(), id);
        this.pos = pos;
        Level level = inv.player.level();
        this.access = ContainerLevelAccess.create(level, pos);
        // Loot is fetched or rolled only when a reward chest is at the position; otherwise an
        // empty container of SLOTS size keeps the slot layout without rolling anything.
        Container loot = level.getBlockEntity(pos) instanceof RewardChestBlockEntity chest
                ? new LootContainer(chest, chest.getOrRollLoot(inv.player.getUUID(), level.random))
                : new SimpleContainer(RewardChestBlockEntity.SLOTS);
        addSlots(inv, loot);
    }

    // ---- Constructeur client : le contenu arrive par la synchro des cases ----
    public RewardLootMenu(int id, Inventory inv, FriendlyByteBuf buf) {
        super(ModRegistries.REWARD_LOOT_MENU.get(), id);
        this.pos = buf.readBlockPos();
        this.access = ContainerLevelAccess.create(inv.player.level(), pos);
        // The client never rolls loot; its container has the same slot count so that synchronised
        // slot indices line up with the server's.
        addSlots(inv, new SimpleContainer(RewardChestBlockEntity.SLOTS));
    }

    private void addSlots(Inventory inv, Container loot) {
        // Same 27-slot grid as the config menu, at y = 18 + row * 18.
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                addSlot(new Slot(loot, col + row * 9, 8 + col * 18, 18 + row * 18));
        // Inventory rows start at y 86, 44 pixels higher than in the config menu; indices still
        // start at 9 because 0 to 8 are the hotbar.
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                addSlot(new Slot(inv, 9 + col + row * 9, 8 + col * 18, 86 + row * 18));
        // Hotbar slots 0 to 8 on one row at y 144.
        for (int col = 0; col < 9; col++)
            addSlot(new Slot(inv, col, 8 + col * 18, 144));
    }

    public BlockPos getPos() { return pos; }

    @Override public ItemStack quickMoveStack(Player p, int i) { return ItemStack.EMPTY; }
    @Override public boolean stillValid(Player p) {
        return access.evaluate((lvl, pp) -> lvl.getBlockEntity(pp) instanceof RewardChestBlockEntity, true);
    }

    /** Le butin du joueur (liste conservée par le coffre) vu comme un conteneur. */
    private static final class LootContainer implements Container {
        private final RewardChestBlockEntity chest;
        /**
         * The list returned by getOrRollLoot; slot edits write straight into it, so anything the
         * player takes out is gone from that list.
         */
        private final NonNullList<ItemStack> items;

        LootContainer(RewardChestBlockEntity chest, NonNullList<ItemStack> items) {
            this.chest = chest;
            this.items = items;
        }

        @Override public int getContainerSize() { return items.size(); }
        @Override public boolean isEmpty() {
            for (ItemStack s : items) if (!s.isEmpty()) return false;
            return true;
        }
        @Override public ItemStack getItem(int slot) { return items.get(slot); }
        @Override public ItemStack removeItem(int slot, int amount) {
            // ContainerHelper.removeItem splits off up to amount items; the chest is marked
            // changed only when something was taken.
            ItemStack out = ContainerHelper.removeItem(items, slot, amount);
            if (!out.isEmpty()) setChanged();
            return out;
        }
        @Override public ItemStack removeItemNoUpdate(int slot) { return ContainerHelper.takeItem(items, slot); }
        @Override public void setItem(int slot, ItemStack stack) {
            items.set(slot, stack);
            setChanged();
        }
        /**
         * Only marks the chest for saving; unlike the template container, no block update is sent
         * to clients.
         */
        @Override public void setChanged() { chest.setChanged(); }
        /**
         * Always true; the menu's stillValid does the position check.
         */
        @Override public boolean stillValid(Player player) { return true; }
        @Override public void clearContent() { items.clear(); }
    }
}
