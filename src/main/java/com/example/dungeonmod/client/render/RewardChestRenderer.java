/*
 * Draws the reward chest block entity with the vanilla chest model and the normal chest texture,
 * turned to the block's horizontal facing and with the lid held shut. The constructor bakes the
 * chest layer once and keeps its bottom, lid and lock parts. render then reuses those parts for
 * every chest, inside its own push/pop of the pose stack.
 */
package com.example.dungeonmod.client.render;

import com.example.dungeonmod.blockentity.RewardChestBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.resources.model.Material;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;

/** Renders the reward chest with the normal chest model/texture (no animation). */
public class RewardChestRenderer implements BlockEntityRenderer<RewardChestBlockEntity> {
    private static final Material NORMAL =
            new Material(Sheets.CHEST_SHEET, ResourceLocation.withDefaultNamespace("entity/chest/normal"));

    private final ModelPart lid;
    private final ModelPart bottom;
    private final ModelPart lock;

    public RewardChestRenderer(BlockEntityRendererProvider.Context context) {
        ModelPart root = context.bakeLayer(ModelLayers.CHEST);
        this.bottom = root.getChild("bottom");
        this.lid = root.getChild("lid");
        this.lock = root.getChild("lock");
    }

    @Override
    public void render(RewardChestBlockEntity be, float partialTick, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        pose.pushPose();

        // Without a level the chest is drawn unrotated, as if facing south, the way the chest model faces.
        float rotY = 0.0F;
        if (be.getLevel() != null) {
            BlockState state = be.getBlockState();
            // A block state without FACING falls back to NORTH, which gives a 180 degree turn.
            Direction facing = state.hasProperty(HorizontalDirectionalBlock.FACING)
                    ? state.getValue(HorizontalDirectionalBlock.FACING) : Direction.NORTH;
            // Example: facing EAST gives rotY -90, so the pose turns +90 degrees about Y; SOUTH
            // and any other value keep 0.
            rotY = switch (facing) {
                case NORTH -> 180.0F;
                case WEST -> 90.0F;
                case EAST -> -90.0F;
                default -> 0.0F;
            };
        }

        // Translating to the block centre, rotating, then translating back spins the model about
        // its centre rather than its corner.
        pose.translate(0.5F, 0.5F, 0.5F);
        pose.mulPose(Axis.YP.rotationDegrees(-rotY));
        pose.translate(-0.5F, -0.5F, -0.5F);

        // Keep the lid closed (no animation).
        this.lid.xRot = 0.0F;
        this.lock.xRot = 0.0F;

        // Every part is drawn into one cutout buffer taken from the chest texture sheet.
        VertexConsumer consumer = NORMAL.buffer(buffers, RenderType::entityCutout);
        this.bottom.render(pose, consumer, light, overlay);
        this.lid.render(pose, consumer, light, overlay);
        this.lock.render(pose, consumer, light, overlay);
        // Pops the pose pushed at the start, so later block entities see an unchanged stack.
        pose.popPose();
    }
}
