/*
 * This is an admin-configured spawner block whose block entity does the spawning through a
 * server-only ticker. A right-click by a player with permission level 2 opens SpawnerConfigMenu.
 * The menu's opening data carries the block position and the EasyNPC world preset names. When the
 * block is broken or replaced by another block, its position is removed from its dungeon's spawner
 * list in DungeonData, and the change is saved.
 */
package com.example.dungeonmod.block;

import com.example.dungeonmod.blockentity.DungeonSpawnerBlockEntity;
import com.example.dungeonmod.data.DungeonData;
import com.example.dungeonmod.integration.EasyNpcIntegration;
import com.example.dungeonmod.menu.SpawnerConfigMenu;
import com.example.dungeonmod.region.Dungeon;
import com.example.dungeonmod.registry.ModRegistries;
import com.example.dungeonmod.util.NeoForgeMenuHelper;
import com.mojang.serialization.MapCodec;

import java.util.List;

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
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Bloc SPAWNER de Donjon. Au clic (admin), ouvre l'interface de config
 * (liste des presets d'entités EasyNPC).
 */
public class DungeonSpawnerBlock extends BaseEntityBlock {

    /**
     * simpleCodec builds the codec from the constructor that takes only Properties.
     */
    public static final MapCodec<DungeonSpawnerBlock> CODEC = simpleCodec(DungeonSpawnerBlock::new);

    public DungeonSpawnerBlock(Properties properties) {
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
        return new DungeonSpawnerBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // No ticker is returned on the client, so serverTick runs only on the server.
        if (level.isClientSide) return null;
        // createTickerHelper yields a ticker only when the requested type is DUNGEON_SPAWNER_BE,
        // and null otherwise.
        return createTickerHelper(type, ModRegistries.DUNGEON_SPAWNER_BE.get(),
                (l, p, s, be) -> DungeonSpawnerBlockEntity.serverTick(l, p, s, be));
    }

    /**
     * Quand le spawner est détruit (remplacé par un autre bloc), on le retire de la liste
     * des spawners de son donjon.
     */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // If the new state is the same block, only a state change happened, so the spawner stays
        // registered. The block entity is read before super.onRemove, which is what drops it.
        if (!level.isClientSide && !state.is(newState.getBlock())
                && level.getBlockEntity(pos) instanceof DungeonSpawnerBlockEntity be
                && be.getDungeonId() != null && level.getServer() != null) {
            DungeonData data = DungeonData.get(level.getServer());
            Dungeon dungeon = data.byId(be.getDungeonId());
            if (dungeon != null) {
                // The entry is removed by position; markDirty makes the change persist.
                dungeon.removeSpawner(pos);
                data.markDirty();
            }
        }
        super.onRemove(state, level, pos, newState, moved);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos bePos,
                                               Player player, BlockHitResult hit) {
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        if (!(level.getBlockEntity(bePos) instanceof DungeonSpawnerBlockEntity spawner)) {
            return InteractionResult.PASS;
        }
        // Non-admins get a message and the click is consumed, so nothing else reacts to it.
        if (!player.hasPermissions(2)) {
            player.sendSystemMessage(Component.literal("§c[Donjon] Réservé aux administrateurs."));
            return InteractionResult.CONSUME;
        }
        NeoForgeMenuHelper.openMenu(player, new MenuProvider() {
            @Override
            public Component getDisplayName() {
                return Component.literal("Spawner de Donjon — config");
            }
            @Nullable
            @Override
            public AbstractContainerMenu createMenu(int containerId, Inventory inv, Player ply) {
                return new SpawnerConfigMenu(containerId, inv, bePos);
            }
        }, (buf) -> {
            // The buffer layout is: block position, varint count, then each preset name as a UTF
            // string. Any reader of this data has to follow the same order.
            buf.writeBlockPos(bePos);
            // Envoie la liste des presets au client.
            List<String> presets = level.getServer() != null
                    ? EasyNpcIntegration.listWorldPresets(level.getServer()) : List.of();
            buf.writeVarInt(presets.size());
            for (String p : presets) buf.writeUtf(p);
        });
        return InteractionResult.CONSUME;
    }
}
