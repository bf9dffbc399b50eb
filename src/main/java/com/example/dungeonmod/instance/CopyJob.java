package com.example.dungeonmod.instance;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * A resumable block copy job from a source box to a destination origin,
 * advanced block by block so it can be spread over several ticks.
 */
public class CopyJob {

    public final ServerLevel srcLevel;
    public final ServerLevel dstLevel;
    public final BlockPos srcMin;
    public final BlockPos srcMax;
    public final BlockPos dstMin;
    public final int sizeX, sizeY, sizeZ;

    /** Progress cursor, relative to srcMin (Y fastest, then Z, then X). */
    private int cx = 0, cy = 0, cz = 0;
    private boolean done = false;

    /** Optional completion callback (run after all blocks copied). */
    public Runnable onComplete = null;

    public CopyJob(ServerLevel srcLevel, BlockPos srcMin, BlockPos srcMax,
                   ServerLevel dstLevel, BlockPos dstMin) {
        this.srcLevel = srcLevel;
        this.dstLevel = dstLevel;
        this.srcMin = srcMin.immutable();
        this.srcMax = srcMax.immutable();
        this.dstMin = dstMin.immutable();
        // Bounds are inclusive on each axis, e.g. min X 10 and max X 12 give sizeX 3. Max must not
        // be below min on any axis.
        this.sizeX = srcMax.getX() - srcMin.getX() + 1;
        this.sizeY = srcMax.getY() - srcMin.getY() + 1;
        this.sizeZ = srcMax.getZ() - srcMin.getZ() + 1;
    }

    public boolean isDone() { return done; }

    public long totalBlocks() {
        return (long) sizeX * sizeY * sizeZ;
    }

    public long copiedBlocks() {
        // Cursor order is X outermost, then Z, then Y. With sizeY 3 and sizeZ 4, cursor (cx 1, cz
        // 2, cy 0) gives (1*4+2)*3+0 = 18.
        return ((long) cx * sizeZ + cz) * sizeY + cy;
    }

    /** Advance one block. Returns false when complete. */
    boolean advance() {
        // The caller copies the block at the cursor before calling this. When the job finishes,
        // the cursor rests at (sizeX, 0, 0), so copiedBlocks equals totalBlocks.
        cy++;
        if (cy >= sizeY) { cy = 0; cz++; }
        if (cz >= sizeZ) { cz = 0; cx++; }
        if (cx >= sizeX) { done = true; return false; }
        return true;
    }

    int relX() { return cx; }
    int relY() { return cy; }
    int relZ() { return cz; }

    /**
     * The cursor is left where it is, so copiedBlocks stays below totalBlocks after an early stop.
     */
    void markDone() { this.done = true; }
}
