/*
 * Carries a core position plus a new dungeon name and description from client to server, where
 * DungeonNetwork applies them to the dungeon bound to that core.
 */
package com.example.dungeonmod.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Édite le nom et la description du donjon lié au noyau. Serveur ; op requis. */
public record EditDungeonInfoPayload(BlockPos corePos, String name, String desc) implements CustomPacketPayload {

    /**
     * Channel id dungeonmod:edit_dungeon_info, paired with the codec below at registration.
     */
    public static final Type<EditDungeonInfoPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("dungeonmod", "edit_dungeon_info"));

    /**
     * Position, name and description are written and read in the same order; changing one side
     * alone would misread the packet.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, EditDungeonInfoPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> { buf.writeBlockPos(p.corePos); buf.writeUtf(p.name); buf.writeUtf(p.desc); },
                    buf -> new EditDungeonInfoPayload(buf.readBlockPos(), buf.readUtf(), buf.readUtf()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
