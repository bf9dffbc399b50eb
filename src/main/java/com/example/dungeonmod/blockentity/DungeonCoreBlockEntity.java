/*
 * Holds an optional dungeon UUID on a block and keeps it in the world save and in the client copy
 * of the block entity. setDungeonId marks the entity dirty and, on the server, requests a block
 * update. That update's packet is built from getUpdateTag, so the id reaches clients. Saving,
 * loading and the update tag all use the same "dungeon" key.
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

public class DungeonCoreBlockEntity extends BlockEntity {

    @Nullable
    private UUID dungeonId;

    public DungeonCoreBlockEntity(BlockPos pos, BlockState state) {
        super(ModRegistries.DUNGEON_CORE_BE.get(), pos, state);
    }

    @Nullable
    public UUID getDungeonId() {
        return dungeonId;
    }

    public void setDungeonId(@Nullable UUID id) {
        this.dungeonId = id;
        setChanged();
        // The old and new states passed are the same, so this call only resends the block entity
        // data. Nothing is sent on the client side or while the entity has no level yet.
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), 3);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // A null id writes no key, which loadAdditional reads back as null.
        if (dungeonId != null) {
            tag.putUUID("dungeon", dungeonId);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A tag without the key resets the id to null instead of keeping the previous value.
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
