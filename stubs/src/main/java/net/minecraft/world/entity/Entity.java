// Stand-in for the host (Minecraft 1.21.1 / NeoForge 21.1): not the real class.
package net.minecraft.world.entity;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private final EntityType<?> type;
    protected Level level;
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float yRot, xRot;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    @Nullable public MinecraftServer getServer() { return level == null ? null : level.getServer(); }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public Vec3 position() { return new Vec3(x, y, z); }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public Direction getDirection() { return Direction.fromYRot(yRot); }

    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
    }

    /**
     * Every entity's eyes sit 1.62 above its feet here, while the real one uses the eye height of
     * the entity's type and pose.
     */
    public Vec3 getEyePosition() { return new Vec3(x, y + 1.62, z); }

    /** Unit vector of where the entity looks, from its yaw and pitch. */
    public Vec3 getViewVector() {
        double yaw = Math.toRadians(yRot), pitch = Math.toRadians(xRot);
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    /**
     * This removes the entity from the level directly, while the real one calls remove with the
     * discarded removal reason.
     */
    public void discard() {
        if (level != null) level.removeEntity(this);
    }

    /** Writes the saved state the stand-in knows, as load reads it: position, rotation and UUID. */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        // The real method also writes motion, fall distance, fire, air, ground state and more, and
        // load reads them back.
        ListTag pos = new ListTag();
        for (double d : new double[] { x, y, z }) pos.add(DoubleTag.valueOf(d));
        tag.put("Pos", pos);
        ListTag rot = new ListTag();
        rot.add(FloatTag.valueOf(yRot));
        rot.add(FloatTag.valueOf(xRot));
        tag.put("Rotation", rot);
        tag.putUUID("UUID", uuid);
        return tag;
    }

    /** Reads the saved state the stand-in knows: position, rotation and UUID. */
    public void load(CompoundTag tag) {
        ListTag pos = tag.getList("Pos", Tag.TAG_DOUBLE);
        if (pos.size() == 3) {
            setPos(((DoubleTag) pos.get(0)).getAsDouble(),
                    ((DoubleTag) pos.get(1)).getAsDouble(),
                    ((DoubleTag) pos.get(2)).getAsDouble());
        }
        ListTag rot = tag.getList("Rotation", Tag.TAG_FLOAT);
        if (rot.size() == 2) {
            yRot = ((FloatTag) rot.get(0)).getAsFloat();
            xRot = ((FloatTag) rot.get(1)).getAsFloat();
        }
        if (tag.hasUUID("UUID")) uuid = tag.getUUID("UUID");
    }
}
