/*
 * Handles right-clicks of an admin wand on the server. Clicking a reward chest or dungeon spawner
 * records it as pending for that player in PairingManager. A later click on a dungeon core
 * consumes the pending position and links it to the core's dungeon. Clicks on any other block set
 * the player's area corners in WandSelection: shift-click sets corner 1, a plain click sets corner
 * 2. The two link helpers resolve the core's dungeon through DungeonData, tag the target block
 * entity with the dungeon id, record the position on the Dungeon and mark the data dirty.
 */
package com.example.dungeonmod.item;

import com.example.dungeonmod.blockentity.DungeonCoreBlockEntity;
import com.example.dungeonmod.blockentity.DungeonSpawnerBlockEntity;
import com.example.dungeonmod.blockentity.RewardChestBlockEntity;
import com.example.dungeonmod.data.DungeonData;
import com.example.dungeonmod.region.Dungeon;
import com.example.dungeonmod.region.WandSelection;
import com.example.dungeonmod.service.PairingManager;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.entity.BlockEntity;

public class DungeonWandItem extends Item {

    public DungeonWandItem(Properties props) { super(props); }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        // On the client the click reports SUCCESS and does nothing else; all state changes happen
        // in the server-side call.
        if (ctx.getLevel().isClientSide()) return InteractionResult.SUCCESS;
        // getPlayer() can be null, and instanceof is false on null, so uses without a server
        // player fall through with PASS.
        if (!(ctx.getPlayer() instanceof ServerPlayer sp)) return InteractionResult.PASS;
        // Permission level 2 is required. Other players get a message and the click is consumed,
        // so no selection or pairing state is touched.
        if (!sp.hasPermissions(2)) {
            sp.sendSystemMessage(Component.literal("§c[Donjon] Réservé aux administrateurs."));
            return InteractionResult.CONSUME;
        }
        BlockPos pos = ctx.getClickedPos();
        // The block entity at the clicked position picks the branch. Chest is checked first, then
        // spawner, then core; only a block with none of these sets a corner.
        BlockEntity be = sp.level().getBlockEntity(pos);

        // 1) Marquage d'un coffre ou d'un spawner (puis clic sur le noyau pour lier)
        if (be instanceof RewardChestBlockEntity) {
            // Pending state is keyed by player UUID, so several admins can pair blocks at the same
            // time without interfering.
            PairingManager.setPendingChest(sp.getUUID(), pos);
            sp.sendSystemMessage(Component.literal(
                    "§a[Donjon] Coffre sélectionné. §fCliquez maintenant un Noyau de Donjon pour le lier."));
            return InteractionResult.CONSUME;
        }
        if (be instanceof DungeonSpawnerBlockEntity) {
            PairingManager.setPendingSpawner(sp.getUUID(), pos);
            sp.sendSystemMessage(Component.literal(
                    "§a[Donjon] Spawner sélectionné. §fCliquez maintenant un Noyau de Donjon pour le lier."));
            return InteractionResult.CONSUME;
        }

        // 2) Clic sur un noyau : lie le coffre/spawner en attente, sinon info
        if (be instanceof DungeonCoreBlockEntity core) {
            // The pending chest is tried first. If one is found, the spawner consume call is never
            // reached on this click.
            BlockPos chest = PairingManager.consumePendingChest(sp.getUUID());
            if (chest != null) return linkChestToCore(sp, core, chest);
            BlockPos spawner = PairingManager.consumePendingSpawner(sp.getUUID());
            if (spawner != null) return linkSpawnerToCore(sp, core, spawner);
            sp.sendSystemMessage(Component.literal(
                    "§7[Donjon] Astuce : cliquez d'abord un Coffre/Spawner, puis ce Noyau, pour les lier."));
            return InteractionResult.CONSUME;
        }

        // 3) Sinon : sélection de la zone du donjon (coin 1 / coin 2)
        if (sp.isShiftKeyDown()) {
            WandSelection.setPos1(sp.getUUID(), pos);
            sp.sendSystemMessage(Component.literal("§a[Donjon] Coin 1 défini : " + pos.toShortString()));
        } else {
            WandSelection.setPos2(sp.getUUID(), pos);
            sp.sendSystemMessage(Component.literal(
                    "§a[Donjon] Coin 2 défini : " + pos.toShortString() + " §7(Shift+clic = coin 1)"));
        }
        return InteractionResult.CONSUME;
    }

    /** Lie un coffre de récompense au donjon auquel ce noyau appartient. */
    private InteractionResult linkChestToCore(ServerPlayer sp, DungeonCoreBlockEntity core, BlockPos chest) {
        // The pending chest was already consumed before this call. On any failure below, the
        // player must click the chest again before retrying.
        UUID dungeonId = core.getDungeonId();
        if (dungeonId == null) {
            sp.sendSystemMessage(Component.literal(
                    "§c[Donjon] Ce noyau n'est lié à aucun donjon. Liez d'abord une sélection."));
            return InteractionResult.CONSUME;
        }
        DungeonData data = DungeonData.get(sp.getServer());
        Dungeon d = data.byId(dungeonId);
        if (d == null) {
            sp.sendSystemMessage(Component.literal("§c[Donjon] Donjon introuvable."));
            return InteractionResult.CONSUME;
        }
        // Time may pass between the two clicks, so the chest block entity is looked up again. If
        // the block is gone, nothing is changed.
        if (sp.level().getBlockEntity(chest) instanceof RewardChestBlockEntity chestBe) {
            chestBe.setDungeonId(dungeonId);
            d.addRewardChest(chest);
            // Flags the saved data as changed, after both the chest's dungeon id and the dungeon's
            // chest list were updated.
            data.markDirty();
            sp.sendSystemMessage(Component.literal(
                    "§a[Donjon] Coffre lié à « " + d.name() + " » ! Il se réinitialisera avec le donjon."));
        } else {
            sp.sendSystemMessage(Component.literal("§c[Donjon] Le coffre n'existe plus."));
        }
        return InteractionResult.CONSUME;
    }

    /** Lie un spawner au donjon auquel ce noyau appartient. */
    private InteractionResult linkSpawnerToCore(ServerPlayer sp, DungeonCoreBlockEntity core, BlockPos spawnerPos) {
        // Same flow as linkChestToCore, but for a spawner block entity and the dungeon's spawner
        // list.
        UUID dungeonId = core.getDungeonId();
        if (dungeonId == null) {
            sp.sendSystemMessage(Component.literal(
                    "§c[Donjon] Ce noyau n'est lié à aucun donjon. Liez d'abord une sélection."));
            return InteractionResult.CONSUME;
        }
        DungeonData data = DungeonData.get(sp.getServer());
        Dungeon d = data.byId(dungeonId);
        if (d == null) {
            sp.sendSystemMessage(Component.literal("§c[Donjon] Donjon introuvable."));
            return InteractionResult.CONSUME;
        }
        if (sp.level().getBlockEntity(spawnerPos) instanceof DungeonSpawnerBlockEntity spawnerBe) {
            spawnerBe.setDungeonId(dungeonId);
            d.addSpawner(spawnerPos);
            data.markDirty();
            sp.sendSystemMessage(Component.literal(
                    "§a[Donjon] Spawner lié à « " + d.name() + " » ! Il s'active/réinitialise avec le donjon."));
        } else {
            sp.sendSystemMessage(Component.literal("§c[Donjon] Le spawner n'existe plus."));
        }
        return InteractionResult.CONSUME;
    }
}
