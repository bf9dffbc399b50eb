/*
 * This is a directional reward chest drawn by a block entity renderer and ticked on the server. A
 * right-click takes one of three paths. A crouching admin gets the config menu, whose opening data
 * holds the position and the chest preset names. Anyone else goes through RewardService.checkLock.
 * A non-null result is shown as the refusal reason and nothing opens; a null result opens
 * RewardLootMenu with only the position sent.
 */
package com.example.dungeonmod.block;

import com.example.dungeonmod.blockentity.RewardChestBlockEntity;
import com.example.dungeonmod.data.ChestPresetData;
import com.example.dungeonmod.menu.RewardChestConfigMenu;
import com.example.dungeonmod.menu.RewardLootMenu;
import com.example.dungeonmod.registry.ModRegistries;
import com.example.dungeonmod.service.RewardService;
import com.example.dungeonmod.util.NeoForgeMenuHelper;
import com.mojang.serialization.MapCodec;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Bloc Coffre de Récompense, orienté face au joueur à la pose.
 *  - Clic droit : ouvre le coffre à butin.
 *  - Shift+clic droit (permission ≥ niveau 2) : ouvre l'interface de CONFIG.
 */
public class RewardChestBlock extends BaseEntityBlock {

    public static final MapCodec<RewardChestBlock> CODEC = simpleCodec(RewardChestBlock::new);
    /**
     * The chest reuses the vanilla horizontal FACING property, which allows only the four
     * horizontal directions.
     */
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;

    public RewardChestBlock(Properties properties) {
        super(properties);
        // North is only the default; getStateForPlacement overrides it when the chest is placed.
        registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    /** Oriente le coffre face au joueur à la pose (comme un coffre vanilla). */
    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // getHorizontalDirection is where the player looks, and its opposite turns the front
        // toward them. Example: a player looking north places a chest facing south.
        return this.defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite());
    }

    // Rendu par le BlockEntityRenderer, pas par le modèle de bloc.
    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // With ENTITYBLOCK_ANIMATED no block model is drawn, so without the renderer the chest
        // would be invisible.
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new RewardChestBlockEntity(pos, state);
    }

    // -- Tick serveur du coffre ----

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        if (level.isClientSide) return null;
        // A ticker exists only for the REWARD_CHEST_BE type on the server side.
        return createTickerHelper(type, ModRegistries.REWARD_CHEST_BE.get(),
                (l, p, s, be) -> RewardChestBlockEntity.serverTick(l, p, s, be));
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos bePos,
                                               Player player, BlockHitResult hit) {
        if (level.isClientSide) return InteractionResult.SUCCESS;
        // A missing or foreign block entity passes the click on unhandled.
        if (!(level.getBlockEntity(bePos) instanceof RewardChestBlockEntity chest)) {
            return InteractionResult.PASS;
        }

        // Interface de config réservée à l'admin accroupi.
        if (player.hasPermissions(2) && player.isShiftKeyDown()) {
            // Both conditions are needed. An admin who is not crouching takes the loot path and is
            // subject to the lock like anyone else.
            NeoForgeMenuHelper.openMenu(player, new MenuProvider() {
                @Override public Component getDisplayName() {
                    return Component.literal("Coffre de récompense — config");
                }
                @Nullable @Override
                public AbstractContainerMenu createMenu(int id, Inventory inv, Player p) {
                    return new RewardChestConfigMenu(id, inv, bePos);
                }
            }, (buf) -> {
                // The layout is: position, varint count, then each preset name as UTF. With no
                // server the count is 0.
                buf.writeBlockPos(bePos);
                List<String> names = level.getServer() != null
                        ? ChestPresetData.get(level.getServer()).names() : List.of();
                buf.writeVarInt(names.size());
                names.forEach(buf::writeUtf);
            });
            return InteractionResult.CONSUME;
        }

        // Verrou : si l'ouverture est refusée, on affiche la raison au joueur.
        String locked = RewardService.checkLock(player, chest);
        // A null result means opening is allowed; any other value is the message shown to the
        // player.
        if (locked != null) {
            player.sendSystemMessage(Component.literal(locked));
            return InteractionResult.CONSUME;
        }

        // Sinon : ouvre le coffre à butin.
        NeoForgeMenuHelper.openMenu(player, new MenuProvider() {
            @Override public Component getDisplayName() {
                return Component.literal("Coffre de récompense");
            }
            @Nullable @Override
            public AbstractContainerMenu createMenu(int id, Inventory inv, Player p) {
                // The loot menu is bound to bePos, and the client receives only that position.
                return new RewardLootMenu(id, inv, bePos);
            }
        }, (buf) -> buf.writeBlockPos(bePos));
        return InteractionResult.CONSUME;
    }

}
