package com.example.dungeonmod.instance;

import com.example.dungeonmod.DungeonMod;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * Server-tick driven block copier. Each tick processes a bounded number of blocks
 * across the queued jobs, in order.
 * Block-entity NBT is also copied via loadWithComponents when the source level has one.
 */
public final class InstanceCopyService {

    private InstanceCopyService() {}

    /** Block budget per tick. */
    private static volatile int blocksPerTick = 4096;

    /** All jobs we're currently processing. */
    private static final Deque<CopyJob> JOBS = new ArrayDeque<>();

    /**
     * The budget is floored at 256, so it is never zero or negative.
     */
    public static void setBlocksPerTick(int v) { blocksPerTick = Math.max(256, v); }
    public static int queueSize() { return JOBS.size(); }

    /** Enqueue a copy job at the end of the queue. */
    public static void enqueue(CopyJob job) {
        JOBS.addLast(job);
    }

    /**
     * Processes queued jobs up to the per-tick budget. Caller must guarantee
     * single-threaded access (server tick thread).
     */
    public static void tick(MinecraftServer server) {
        if (JOBS.isEmpty()) return;

        int budget = blocksPerTick;
        // Leftover budget flows into the next job. With 4096 per tick and 1000 blocks left in the
        // head job, the next job gets 3096 this tick.
        while (budget > 0 && !JOBS.isEmpty()) {
            CopyJob job = JOBS.peekFirst();
            int copied = step(job, budget);
            budget -= copied;
            if (job.isDone()) {
                JOBS.pollFirst();
                if (job.onComplete != null) {
                    // The callback runs after the job leaves the queue, so it may enqueue a
                    // follow-up job. Its exceptions are logged so the remaining jobs keep running.
                    try { job.onComplete.run(); } catch (Exception e) {
                        DungeonMod.LOGGER.error("[DungeonMod] Échec de la fin de copie d'instance", e);
                    }
                }
            }
        }
    }

    private static int step(CopyJob job, int budget) {
        ServerLevel src = job.srcLevel;
        ServerLevel dst = job.dstLevel;
        RegistryAccess srcRA = src.registryAccess();
        RegistryAccess dstRA = dst.registryAccess();
        BlockPos.MutableBlockPos mSrc = new BlockPos.MutableBlockPos();
        BlockPos.MutableBlockPos mDst = new BlockPos.MutableBlockPos();

        int n = 0;
        while (n < budget && !job.isDone()) {
            int lx = job.relX();
            int ly = job.relY();
            int lz = job.relZ();

            int sx = job.srcMin.getX() + lx;
            int sy = job.srcMin.getY() + ly;
            int sz = job.srcMin.getZ() + lz;

            mSrc.set(sx, sy, sz);
            mDst.set(job.dstMin.getX() + lx, job.dstMin.getY() + ly, job.dstMin.getZ() + lz);

            BlockState st = src.getBlockState(mSrc);
            // setBlock with flag 2 = send the change to clients without neighbour updates.
            dst.setBlock(mDst, st, 2);

            BlockEntity be = src.getBlockEntity(mSrc);
            if (be != null) {
                // The tag is saved with the source registries and loaded with the destination
                // registries.
                CompoundTag tag = be.saveWithFullMetadata(srcRA);
                // Forward NBT to destination BlockEntity if it exists there too.
                BlockEntity dbe = dst.getBlockEntity(mDst);
                if (dbe != null) {
                    dbe.loadWithComponents(tag, dstRA);
                    dbe.setChanged();
                }
            }
            n++;
            // Advancing only after the copy keeps the cursor on the next uncopied block, so a job
            // resumes correctly across ticks.
            job.advance();
        }
        return n;
    }

    /** Clear the blocks of the region, then remove non-player entities, the drops of those blocks included. */
    public static void clearEntitiesAndBlocks(MinecraftServer server, ServerLevel level,
                                              BlockPos min, BlockPos max) {
        clearBox(level, min, max);
        clearEntities(server, level, min, max);
    }

    /** Discard every non-player entity inside the box. */
    public static void clearEntities(MinecraftServer server, ServerLevel level,
                                     BlockPos min, BlockPos max) {
        // One is added to max because block bounds are inclusive. Min X 0 and max X 15 give a box
        // from 0.0 to 16.0.
        AABB box = new AABB(
                min.getX(), min.getY(), min.getZ(),
                max.getX() + 1, max.getY() + 1, max.getZ() + 1);
        for (Entity e : level.getEntitiesOfClass(
                Entity.class, box,
                ent -> !(ent instanceof ServerPlayer))) {
            try {
                e.discard();
            } catch (Exception ignored) {
                // Never let one bad entity abort the clean.
            }
        }
    }

    /** Blank out a 3D box, plus water/lava blocks that would otherwise keep flowing
     *  and re-propagate after a single air-fill pass. */
    public static void clearBox(ServerLevel level, BlockPos min, BlockPos max) {
        BlockState air = Blocks.AIR.defaultBlockState();
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();

        // Pass 1: clear blocks, fluids and block entities, top to bottom. We only skip
        // cells that are already air, fluid-empty and without a BlockEntity.
        for (int y = max.getY(); y >= min.getY(); y--) {
            for (int x = min.getX(); x <= max.getX(); x++) {
                for (int z = min.getZ(); z <= max.getZ(); z++) {
                    m.set(x, y, z);
                    boolean isAir = level.getBlockState(m).isAir();
                    boolean noFluid = level.getFluidState(m).isEmpty();
                    boolean noBE  = level.getBlockEntity(m) == null;
                    if (!isAir || !noFluid || !noBE) {
                        // Flag 3 also notifies neighbours, which is what lets adjacent fluid flow
                        // back in before pass 2.
                        level.setBlock(m, air, 3);
                    }
                }
            }
        }
        // Pass 2: flush any water/lava that re-appeared from neighbours during pass 1.
        for (int y = max.getY(); y >= min.getY(); y--) {
            for (int x = min.getX(); x <= max.getX(); x++) {
                for (int z = min.getZ(); z <= max.getZ(); z++) {
                    m.set(x, y, z);
                    var fs = level.getFluidState(m);
                    // Any cell with a non-empty fluid state is replaced with air, including
                    // waterlogged blocks.
                    if (!fs.isEmpty()) {
                        level.setBlock(m, air, 3);
                    }
                }
            }
        }
    }

    public static void cancelAll() {
        // Queued jobs are dropped without marking them done or running their callbacks. Blocks
        // already copied stay in place.
        JOBS.clear();
    }
}
