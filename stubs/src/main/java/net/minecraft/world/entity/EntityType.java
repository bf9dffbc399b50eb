// Stand-in for the host (Minecraft 1.21.1 / NeoForge 21.1): not the real class.
package net.minecraft.world.entity;

import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    /**
     * Each summonable type builds a plain Mob here, while the game builds a class of its own, such
     * as a zombie or cow class.
     */
    public static final EntityType<Mob> ZOMBIE = register("zombie", Mob::new, MobCategory.MONSTER, 20);
    public static final EntityType<Mob> SKELETON = register("skeleton", Mob::new, MobCategory.MONSTER, 20);
    public static final EntityType<Mob> SPIDER = register("spider", Mob::new, MobCategory.MONSTER, 16);
    public static final EntityType<Mob> CREEPER = register("creeper", Mob::new, MobCategory.MONSTER, 20);
    public static final EntityType<Mob> WITHER = register("wither", Mob::new, MobCategory.MONSTER, 300);
    public static final EntityType<Mob> COW = register("cow", Mob::new, MobCategory.CREATURE, 10);
    public static final EntityType<Entity> PLAYER = register("player", null, MobCategory.MISC, 20);

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final float maxHealth;

    public EntityType(@Nullable EntityFactory<T> factory, MobCategory category, float maxHealth) {
        this.factory = factory;
        this.category = category;
        this.maxHealth = maxHealth;
    }

    public static <T extends Entity> EntityType<T> register(String name, @Nullable EntityFactory<T> factory,
                                                            MobCategory category, float maxHealth) {
        return register(ResourceLocation.withDefaultNamespace(name), factory, category, maxHealth);
    }

    public static <T extends Entity> EntityType<T> register(ResourceLocation id, @Nullable EntityFactory<T> factory,
                                                            MobCategory category, float maxHealth) {
        return BuiltInRegistries.ENTITY_TYPE.register(id, new EntityType<>(factory, category, maxHealth));
    }

    public static Optional<EntityType<?>> byString(String id) {
        return BuiltInRegistries.ENTITY_TYPE.getOptional(ResourceLocation.tryParse(id));
    }

    /** A new entity of this type in the level, not yet added; null for types that cannot be summoned. */
    @Nullable
    public T create(Level level) { return factory == null ? null : factory.create(this, level); }

    public MobCategory getCategory() { return category; }

    /**
     * Max health is stored on the type here, while in the game it is an attribute of each entity,
     * set from its type's defaults.
     */
    public float getMaxHealth() { return maxHealth; }

    @Override
    public String toString() { return String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(this)); }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}
