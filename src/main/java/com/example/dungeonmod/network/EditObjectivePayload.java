/*
 * Client-to-server request to add, update or delete one objective of the dungeon bound to a core.
 * DungeonNetwork switches on action and reads id, description, type name, target and count from
 * it; it resolves the type name with Objective.Type.valueOf.
 */
package com.example.dungeonmod.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** CRUD d'un objectif du donjon lié au noyau. {@code action} : ADD, UPDATE (par {@link #id}) ou DELETE. */
public record EditObjectivePayload(BlockPos corePos, int action, String id, String desc, String objType,
                                   String target, int count) implements CustomPacketPayload {

    /**
     * These action codes are the cases of DungeonNetwork's switch; any other value is ignored
     * there without a reply.
     */
    public static final int ADD = 0;
    public static final int UPDATE = 1;
    public static final int DELETE = 2;

    /**
     * Channel id dungeonmod:edit_objective, registered together with the codec below.
     */
    public static final Type<EditObjectivePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("dungeonmod", "edit_objective"));

    /**
     * The codec encodes the position, then action as a VarInt, four strings, then count as a
     * VarInt. The decoder reads the same sequence, so field order must stay aligned on both sides.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, EditObjectivePayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        buf.writeBlockPos(p.corePos);
                        buf.writeVarInt(p.action);
                        buf.writeUtf(p.id);
                        buf.writeUtf(p.desc);
                        buf.writeUtf(p.objType);
                        buf.writeUtf(p.target);
                        buf.writeVarInt(p.count);
                    },
                    buf -> new EditObjectivePayload(buf.readBlockPos(), buf.readVarInt(), buf.readUtf(),
                            buf.readUtf(), buf.readUtf(), buf.readUtf(), buf.readVarInt()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
