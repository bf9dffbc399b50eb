/*
 * Keeps each player's two wand-clicked corners in a static map keyed by player UUID. setPos1 and
 * setPos2 each replace one corner and keep the other, and hasBoth tells whether both are set
 * before the selection is used. Entries stay until clear removes them.
 */
package com.example.dungeonmod.region;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;

/**
 * Selection par deux coins faite a la baguette, par joueur.
 */
public final class WandSelection {

    private WandSelection() {}

    /**
     * Records are immutable, so each corner update stores a new Pair rather than changing the old
     * one.
     */
    private record Pair(@Nullable BlockPos a, @Nullable BlockPos b) {}

    /**
     * One static map shared by every caller, with no expiry.
     */
    private static final Map<UUID, Pair> SEL = new HashMap<>();

    public static void setPos1(UUID player, BlockPos pos) {
        // A player with no entry starts from an empty pair, so the other corner stays null.
        Pair current = SEL.getOrDefault(player, new Pair(null, null));
        SEL.put(player, new Pair(pos.immutable(), current.b()));
    }

    public static void setPos2(UUID player, BlockPos pos) {
        Pair current = SEL.getOrDefault(player, new Pair(null, null));
        SEL.put(player, new Pair(current.a(), pos.immutable()));
    }

    @Nullable
    public static BlockPos getPos1(UUID player) {
        Pair p = SEL.get(player);
        // Null both when the player has no entry and when only the other corner was set.
        return p == null ? null : p.a();
    }

    @Nullable
    public static BlockPos getPos2(UUID player) {
        Pair p = SEL.get(player);
        return p == null ? null : p.b();
    }

    public static boolean hasBoth(UUID player) {
        Pair p = SEL.get(player);
        return p != null && p.a() != null && p.b() != null;
    }

    public static void clear(UUID player) {
        SEL.remove(player);
    }
}
