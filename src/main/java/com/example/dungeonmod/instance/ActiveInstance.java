/*
 * Holds the live state of one placed copy of a dungeon template at a numbered slot. The
 * constructor computes a shift from the template's min corner to the slot's min corner, then runs
 * every template position (bounds, entrance, reward chests, spawners) through translate. It also
 * builds new Objective objects from the template's. The public mutable fields track copying, run
 * start and cooldown, and participants are kept in insertion order.
 */
package com.example.dungeonmod.instance;

import com.example.dungeonmod.region.Dungeon;
import com.example.dungeonmod.region.Objective;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;

public class ActiveInstance {
    public final UUID instanceId;
    public final UUID templateDungeonId;
    public final UUID reservedBy;
    public final int slot;
    public final Vec3i offset;
    public final BlockPos min;
    public final BlockPos max;
    @Nullable public final BlockPos entrance;
    public final List<BlockPos> rewardChests = new ArrayList<>();
    public final List<BlockPos> spawners = new ArrayList<>();
    public final List<Objective> objectives = new ArrayList<>();
    public final Set<UUID> participants = new LinkedHashSet<>();

    public boolean copying = true;
    public long runStartTick = -1;
    public long cooldownRemainingTicks = -1;
    public boolean cooldownPaused = false;

    public ActiveInstance(Dungeon template, UUID reservedBy, int slot, BlockPos minFromSlot) {
        this.instanceId = UUID.randomUUID();
        this.templateDungeonId = template.id();
        this.reservedBy = reservedBy;
        this.slot = slot;
        BlockPos tmin = template.min();
        // Example: slot min (1000,64,0) and template min (10,60,-5) give offset (990,4,5), so
        // translating the template min lands exactly on the slot min.
        this.offset = new Vec3i(minFromSlot.getX() - tmin.getX(), minFromSlot.getY() - tmin.getY(), minFromSlot.getZ() - tmin.getZ());
        this.min = translate(template.min());
        this.max = translate(template.max());
        this.entrance = template.entrance() != null ? translate(template.entrance()) : null;
        for (BlockPos ch : template.rewardChests()) rewardChests.add(translate(ch));
        for (BlockPos sp : template.spawners()) spawners.add(translate(sp));
        for (Objective o : template.objectives()) {
            // New objects keep progress on this instance out of the template's objectives. Only
            // id, description, type, target and count carry over.
            Objective c = new Objective(o.id(), o.description());
            c.setType(o.type());
            c.setTarget(o.target());
            c.setCount(o.count());
            objectives.add(c);
        }
    }

    public BlockPos translate(BlockPos in) {
        return new BlockPos(in.getX() + offset.getX(), in.getY() + offset.getY(), in.getZ() + offset.getZ());
    }

    /**
     * Both bounds are inclusive on every axis, which relies on min being no greater than max per
     * axis.
     */
    public boolean contains(BlockPos pos) {
        return pos.getX() >= min.getX() && pos.getX() <= max.getX()
                && pos.getY() >= min.getY() && pos.getY() <= max.getY()
                && pos.getZ() >= min.getZ() && pos.getZ() <= max.getZ();
    }

    @Nullable
    public Objective objectiveById(String id) {
        if (id == null) return null;
        // The match ignores case, and the first match wins if ids repeat.
        for (Objective o : objectives) if (o.id().equalsIgnoreCase(id)) return o;
        return null;
    }

    public boolean allObjectivesDone() {
        // An instance with no objectives never counts as complete.
        if (objectives.isEmpty()) return false;
        for (Objective o : objectives) if (!o.done()) return false;
        return true;
    }

    public boolean isParticipant(UUID id) { return id != null && participants.contains(id); }
    public void addParticipant(UUID id) { if (id != null) participants.add(id); }
}
