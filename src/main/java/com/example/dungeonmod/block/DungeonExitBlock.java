/*
 * Right-clicking the exit block sends the player back to a dungeon's core. In the instance
 * dimension it first looks for the active instance containing the block. It teleports the player
 * to that instance's template core, or to the overworld spawn if no core is known, then restores
 * the game mode through AdventureModeService. Otherwise it finds the dungeon whose recorded zone
 * contains the block and teleports to its core. Each failed lookup sends a chat message.
 * Destinations are the block centre one above the target, and the player's rotation is kept.
 */
package com.example.dungeonmod.block;

import com.example.dungeonmod.data.DungeonData;
import com.example.dungeonmod.instance.ActiveInstance;
import com.example.dungeonmod.instance.ActiveInstanceManager;
import com.example.dungeonmod.instance.AdventureModeService;
import com.example.dungeonmod.instance.InstanceDimension;
import com.example.dungeonmod.region.Dungeon;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Sortie du donjon : clic droit → téléporte le joueur au noyau (DUNGEON_CORE) du
 * donjon auquel cette sortie est rattachée (trouvé par coordonnées dans la zone
 * enregistrée). Dans une instance, téléporte au noyau du donjon modèle.
 */
public class DungeonExitBlock extends Block {

    public static final MapCodec<DungeonExitBlock> CODEC = simpleCodec(DungeonExitBlock::new);

    public DungeonExitBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // The client only acknowledges the click; all lookups and teleports happen on the server.
        if (level.isClientSide) return InteractionResult.SUCCESS;
        // A non-server player or a missing server consumes the click with no effect.
        if (!(player instanceof ServerPlayer sp) || sp.getServer() == null) return InteractionResult.CONSUME;

        DungeonData data = DungeonData.get(sp.getServer());

        // Sortie d'INSTANCE (dans la dimension des instances) : téléporte le joueur au noyau
        // du donjon modèle, puis rétablit son mode de jeu.
        if (level.dimension().equals(InstanceDimension.LEVEL_KEY) && level instanceof ServerLevel sl) {
            // A null result means the block is in no active instance, and the code falls through
            // to the ordinary zone lookup below.
            ActiveInstance inst = ActiveInstanceManager.instanceAt(sl, pos);
            if (inst != null) {
                Dungeon tmpl = data.byId(inst.templateDungeonId);
                BlockPos destCore = tmpl != null ? tmpl.corePos() : null;
                ServerLevel destDim = tmpl != null ? sp.getServer().getLevel(tmpl.dimension()) : null;
                // Any missing piece triggers the fallback: a deleted template, no recorded core,
                // or an unloaded destination dimension.
                if (tmpl == null || destCore == null || destDim == null) {
                    // Pas de noyau connu pour cette instance : on évacue au spawn du monde.
                    ServerLevel ow = sp.getServer().overworld();
                    BlockPos sharedSpawnPos = ow.getSharedSpawnPos();
                    // Example: a shared spawn at (0, 64, 0) puts the player at (0.5, 65, 0.5).
                    sp.teleportTo(ow, sharedSpawnPos.getX() + 0.5, sharedSpawnPos.getY() + 1, sharedSpawnPos.getZ() + 0.5, sp.getYRot(), sp.getXRot());
                } else {
                    sp.teleportTo(destDim, destCore.getX() + 0.5, destCore.getY() + 1, destCore.getZ() + 0.5, sp.getYRot(), sp.getXRot());
                }
                // The game mode is restored in both branches, after the teleport.
                AdventureModeService.restoreNow(sp);
                sp.sendSystemMessage(Component.literal("§a[Donjon] Vous quittez votre instance de « "
                        + (tmpl != null ? tmpl.name() : "?") + " »."
                        + (inst.allObjectivesDone() ? " §7(objectifs accomplis ✔)" : " §7(non terminé)")));
                return InteractionResult.CONSUME;
            }
        }

        // The dungeon is chosen by dimension plus position, so the exit must lie inside a
        // registered zone.
        Dungeon dungeon = data.at(level.dimension(), pos);
        if (dungeon == null) {
            sp.sendSystemMessage(Component.literal("§e[Donjon] Cette sortie n'est dans aucune zone de donjon."));
            return InteractionResult.CONSUME;
        }
        BlockPos corePos = dungeon.corePos();
        if (corePos == null) {
            sp.sendSystemMessage(Component.literal("§c[Donjon] Aucun Noyau lié à ce donjon (impossible de sortir ici)."));
            return InteractionResult.CONSUME;
        }

        ServerLevel destLevel = sp.getServer().getLevel(dungeon.dimension());
        if (destLevel == null) {
            sp.sendSystemMessage(Component.literal("§c[Donjon] Dimension du Noyau introuvable."));
            return InteractionResult.CONSUME;
        }

        // Example: a core at (10, 70, -5) gives (10.5, 71, -4.5), the top centre of the core
        // block.
        sp.teleportTo(destLevel, corePos.getX() + 0.5, corePos.getY() + 1, corePos.getZ() + 0.5,
                sp.getYRot(), sp.getXRot());
        // The suffix reflects the dungeon's allObjectivesDone() state at the moment of leaving.
        sp.sendSystemMessage(Component.literal("§a[Donjon] Vous quittez « " + dungeon.name() + " »."
                + (dungeon.allObjectivesDone() ? " §7(objectifs accomplis ✔)" : " §7(donjon non terminé)")));
        return InteractionResult.CONSUME;
    }
}
