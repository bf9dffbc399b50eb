// Stand-in for the host (Minecraft 1.21.1 / NeoForge 21.1): not the real class.
package net.minecraft.client.renderer.blockentity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.level.block.entity.BlockEntity;

@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity> {
    BlockEntityRenderer<T> create(Context context);

    /** What a renderer is built with: the baked model layers. */
    class Context {
        /** The parts of each known layer's root. */
        private static final Map<ModelLayerLocation, List<String>> LAYERS = Map.of(ModelLayers.CHEST, List.of("bottom", "lid", "lock"));

        public ModelPart bakeLayer(ModelLayerLocation layer) {
            List<String> parts = LAYERS.get(layer);
            if (parts == null) throw new IllegalArgumentException("No model for layer " + layer);
            Map<String, ModelPart> children = new HashMap<>();
            for (String name : parts) children.put(name, new ModelPart(Map.of()));
            return new ModelPart(children);
        }
    }
}
