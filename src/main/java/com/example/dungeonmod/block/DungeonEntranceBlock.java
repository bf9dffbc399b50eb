package com.example.dungeonmod.block;

import com.example.dungeonmod.blockentity.DungeonEntranceBlockEntity;
import com.example.dungeonmod.service.PairingManager;
import com.mojang.serialization.MapCodec;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Bloc Entrée de Donjon.
 * - Clic droit (admin) → met l'entrée en attente de liaison ; un clic sur un Noyau de Donjon
 *   la lie ensuite au donjon du noyau.
 */
public class DungeonEntranceBlock extends BaseEntityBlock {

    public static final MapCodec<DungeonEntranceBlock> CODEC = simpleCodec(DungeonEntranceBlock::new);

    public DungeonEntranceBlock(Properties properties) {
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
        return new DungeonEntranceBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        if (level.isClientSide) return InteractionResult.SUCCESS;
        if (!player.hasPermissions(2)) {
            player.sendSystemMessage(Component.literal("§c[Donjon] Réservé aux administrateurs."));
            return InteractionResult.CONSUME;
        }
        // The pending entrance is kept per player until DungeonCoreBlock consumes it on the next
        // core click.
        PairingManager.setPendingEntrance(player.getUUID(), pos);
        player.sendSystemMessage(Component.literal(
                "§a[Donjon] Entrée sélectionnée. §fCliquez maintenant un Noyau de Donjon pour la lier."));
        return InteractionResult.CONSUME;
    }
}
