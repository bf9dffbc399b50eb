package com.example.dungeonmod.block;

import com.example.dungeonmod.blockentity.DungeonCoreBlockEntity;
import com.example.dungeonmod.blockentity.DungeonEntranceBlockEntity;
import com.example.dungeonmod.data.DungeonData;
import com.example.dungeonmod.menu.DungeonCoreMenu;
import com.example.dungeonmod.region.Dungeon;
import com.example.dungeonmod.service.PairingManager;
import com.example.dungeonmod.util.NeoForgeMenuHelper;
import com.mojang.serialization.MapCodec;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Bloc Noyau de Donjon.
 * - Clic droit (admin) avec une entrée en attente de liaison → lie l'entrée au donjon du noyau.
 * - Sinon, clic droit → ouvre son interface de configuration.
 */
public class DungeonCoreBlock extends BaseEntityBlock {

    public static final MapCodec<DungeonCoreBlock> CODEC = simpleCodec(DungeonCoreBlock::new);

    public DungeonCoreBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new DungeonCoreBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // The client only reports success so the hand swings; all linking and menu logic runs on
        // the server.
        if (level.isClientSide) return InteractionResult.SUCCESS;
        if (!(level.getBlockEntity(pos) instanceof DungeonCoreBlockEntity be)) return InteractionResult.PASS;

        // Une entrée en attente de liaison pour ce joueur est adoptée comme entrée du donjon du noyau.
        if (player.hasPermissions(2)) {
            // Level 2 means operators; other players skip straight to the position refresh and the
            // menu.
            UUID dungeonId = be.getDungeonId();
            BlockPos pendingEntrance = PairingManager.peekPendingEntrance(player.getUUID());
            if (pendingEntrance != null) {
                // The pending entrance is consumed as soon as it is seen, even when linking fails
                // below, so the admin must start pairing again.
                PairingManager.consumePendingEntrance(player.getUUID());
                if (dungeonId == null) {
                    player.sendSystemMessage(Component.literal("§c[Donjon] Ce noyau n'est lié à aucun donjon. Liez d'abord une sélection."));
                    return InteractionResult.CONSUME;
                }
                DungeonData data = DungeonData.get(level.getServer());
                Dungeon dungeon = data.byId(dungeonId);
                if (dungeon == null) {
                    player.sendSystemMessage(Component.literal("§c[Donjon] Donjon introuvable."));
                    return InteractionResult.CONSUME;
                }
                // If no entrance block entity is found there, the dungeon entrance is still set;
                // only the block's own dungeon id is left unchanged.
                if (level.getBlockEntity(pendingEntrance) instanceof DungeonEntranceBlockEntity entranceBe) {
                    entranceBe.setDungeonId(dungeonId);
                }
                // The dungeon stores the position one block above the entrance block, not the
                // block itself.
                dungeon.setEntrance(pendingEntrance.above());
                data.markDirty();
                player.sendSystemMessage(Component.literal("§a[Donjon] Entrée liée à « " + dungeon.name() + " » !"));
                return InteractionResult.CONSUME;
            }
        }

        // Mémorise/rafraîchit la position du noyau dans son Dungeon ; ne marque les données
        // modifiées que si la position change.
        if (be.getDungeonId() != null) {
            DungeonData data = DungeonData.get(level.getServer());
            Dungeon dungeon = data.byId(be.getDungeonId());
            if (dungeon != null && !pos.equals(dungeon.corePos())) {
                dungeon.setCorePos(pos);
                data.markDirty();
            }
        }

        // Sinon → ouvre le GUI.
        // The third argument writes the data sent to the client. It builds a separate throwaway
        // menu with id 0 only to serialize it; the server-side menu comes from createMenu.
        NeoForgeMenuHelper.openMenu(player,
                new MenuProvider() {
                    @Override
                    public Component getDisplayName() {
                        return Component.literal("Noyau de Donjon");
                    }

                    @Nullable
                    @Override
                    public AbstractContainerMenu createMenu(int containerId, Inventory inv, Player ply) {
                        // Uses the position captured at click time rather than anything looked up
                        // again from the player.
                        return new DungeonCoreMenu(containerId, inv, pos);
                    }
                },
                (buf) -> new DungeonCoreMenu(0, player.getInventory(), pos).writeToBuffer(buf));
        return InteractionResult.CONSUME;
    }
}
