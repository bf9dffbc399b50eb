package com.example.dungeonmod.instance;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/**
 * La dimension des instances de donjon. Elle est déclarée par les fichiers de données
 * data/dungeonmod/dimension/instances.json et dimension_type/instances.json.
 */
public final class InstanceDimension {
    private InstanceDimension() {}

    public static final ResourceKey<Level> LEVEL_KEY = ResourceKey.create(Registries.DIMENSION,
            ResourceLocation.fromNamespaceAndPath("dungeonmod", "instances"));
}
