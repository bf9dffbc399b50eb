package com.example.dungeonmod.instance;

import net.minecraft.core.BlockPos;

/**
 * Slot allocation grid for instance dimensions.
 * Slots are spaced 1024x1024 starting at X=0, Z=0, with Y base = 64.
 * Layout: (slot % 64) columns along X, (slot / 64) rows along Z.
 */
public final class InstanceGrid {

    public static final int SPACING = 1024;

    /** How many slots per row before wrapping Z. */
    public static final int ROW_LENGTH = 64;

    /** World Y at which a new slot instance starts. */
    public static final int BASE_Y = 64;

    private InstanceGrid() {}

    public static BlockPos originForSlot(int slot) {
        // Slot 65 gives x 1024 and z 1024. Slots must be non-negative, since Java's remainder
        // would make x negative.
        int x = (slot % ROW_LENGTH) * SPACING;
        int z = (slot / ROW_LENGTH) * SPACING;
        return new BlockPos(x, BASE_Y, z);
    }
}
