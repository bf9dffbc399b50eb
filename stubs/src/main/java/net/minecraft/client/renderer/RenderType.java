// Stand-in for the host (Minecraft 1.21.1 / NeoForge 21.1): not the real class.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** How something is drawn: a named render state over a texture, one per texture. */
public class RenderType {
    private static final Map<ResourceLocation, RenderType> ENTITY_CUTOUT = new HashMap<>();

    private final String name;
    private final ResourceLocation texture;

    private RenderType(String name, ResourceLocation texture) {
        this.name = name;
        this.texture = texture;
    }

    public static RenderType entityCutout(ResourceLocation location) {
        return ENTITY_CUTOUT.computeIfAbsent(location, l -> new RenderType("entity_cutout", l));
    }

    @Override
    public String toString() { return name + "[" + texture + "]"; }
}
