/*
 * Keeps an optional dungeon UUID on a block, both in the saved chunk data and on clients.
 * setDungeonId marks the entity for saving and, on the server, asks for a block update. The packet
 * for that update carries getUpdateTag, so clients learn the new id. All three serialisation paths
 * read or write the "dungeon" key.
 */
package com.example.dungeonmod.blockentity;

import com.example.dungeonmod.registry.ModRegistries;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class DungeonEntranceBlockEntity extends BlockEntity {

    @Nullable
    private UUID dungeonId;

    public DungeonEntranceBlockEntity(BlockPos pos, BlockState state) {
        super(ModRegistries.DUNGEON_ENTRANCE_BE.get(), pos, state);
    }

    @Nullable
    public UUID getDungeonId() {
        return dungeonId;
    }

    public void setDungeonId(@Nullable UUID id) {
        this.dungeonId = id;
        setChanged();
        // Passing the same state twice resends only the block entity data. The call is skipped on
        // clients and before the entity is attached to a level.
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), 3);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // When the id is null no key is written, and loading then yields null again.
        if (dungeonId != null) {
            tag.putUUID("dungeon", dungeonId);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing key clears the id rather than leaving the old value in place.
        this.dungeonId = tag.hasUUID("dungeon") ? tag.getUUID("dungeon") : null;
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        if (dungeonId != null) {
            tag.putUUID("dungeon", dungeonId);
        }
        return tag;
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
