package com.calnotra.voxyworldgenv3.engine.scan;

import com.calnotra.voxyworldgenv3.config.Config;
import com.calnotra.voxyworldgenv3.engine.Target;
import com.calnotra.voxyworldgenv3.ledger.Ledger;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

/**
 * Yields missing chunks on demand: a ring cursor walks coarse 8x8 cells outward from the target,
 * serves the nearest missing chunk inside the current cell, and only moves on once that cell has
 * nothing left to give. Cells the ledger reports as full are skipped without looking at their chunks.
 * The walk restarts when the target changes cell or dimension, and an exhausted walk is replayed
 * periodically so holes appearing behind it are still found.
 */
public final class SeedFinder {
    /**
     * Has the same value as RingCursor.EXHAUSTED, which the methods below actually return.
     */
    public static final long NONE = Long.MIN_VALUE;

    /** Cells inspected per call at most. */
    private static final int CELL_BUDGET = 4096;

    /** Cells the target has to move before the walk restarts around it. */
    private static final int RESET_CELLS = 1;

    private static final long RESCAN_MILLIS = 2000;

    private static final class State {
        final RingCursor cursor = new RingCursor();
        ResourceKey<Level> dimension;
        long currentCell = RingCursor.EXHAUSTED;
        long exhaustedAt;
    }

    private final Map<UUID, State> states = new HashMap<>();

    public long next(Target target, Ledger ledger) {
        State s = this.states.computeIfAbsent(target.id(), id -> new State());
        // An arithmetic shift floors toward negative infinity, so chunks -8..-1 fall in cell -1
        // and chunk -9 falls in cell -2.
        int cellX = target.chunkX() >> Ledger.CELL_SHIFT;
        int cellZ = target.chunkZ() >> Ledger.CELL_SHIFT;
        int radius = Config.DATA.radius;
        // The ring is centered on the target's cell rather than its chunk, and a cell spans 8
        // chunks. The chunk radius is rounded up to whole cells and the margin lets the cell walk
        // cover it from any position: radius 100 gives 13 + 2 = 15 cells, radius 47 gives 6 + 2 = 8.
        int radiusCells = ((radius + 7) >> 3) + 2; // ring radius in cells, with a margin over the chunk radius
        // Restart the walk whenever the target leaves the cell it is centered on.
        boolean moved = Math.max(
            Math.abs(cellX - s.cursor.centerX()), Math.abs(cellZ - s.cursor.centerZ())) >= RESET_CELLS;
        // A new State has a null dimension, so its first call always resets.
        boolean dimChanged = s.dimension != target.dimension();
        // Holes appearing behind an exhausted sweep are only found by walking again, so replay the
        // sweep every few seconds while the target stays put.
        boolean rescan = s.cursor.isDone()
            && System.currentTimeMillis() - s.exhaustedAt >= RESCAN_MILLIS;
        // The last term catches a cursor that is done but never exhausted, such as a brand-new
        // one.
        if (dimChanged || moved || rescan || s.cursor.isDone() && s.exhaustedAt == 0) {
            s.dimension = target.dimension();
            s.cursor.reset(cellX, cellZ);
            // Drops a cell chosen around the old center or dimension.
            s.currentCell = RingCursor.EXHAUSTED;
            s.exhaustedAt = 0;
        }
        // One chunk is returned per call, so the same cell is drained across calls. Its nearest
        // missing chunk keeps being returned until the ledger records it.
        if (s.currentCell != RingCursor.EXHAUSTED) {
            long seed = missingIn(s.currentCell, target, ledger, radius);
            if (seed != RingCursor.EXHAUSTED) {
                return seed;
            }
            s.currentCell = RingCursor.EXHAUSTED; // cell drained, take the next one
        }
        for (int i = 0; i < CELL_BUDGET; i++) {
            long cell = s.cursor.next(radiusCells);
            if (cell == RingCursor.EXHAUSTED) {
                if (s.exhaustedAt == 0) {
                    s.exhaustedAt = System.currentTimeMillis(); // start the timed rescans from here
                }
                return RingCursor.EXHAUSTED;
            }
            // 64 is every chunk of the 8x8 cell.
            if (ledger.cellCount(cell) >= Ledger.CELL_CHUNKS) {
                continue;
            }
            long seed = missingIn(cell, target, ledger, radius);
            if (seed != RingCursor.EXHAUSTED) {
                s.currentCell = cell;
                return seed;
            }
        }
        return RingCursor.EXHAUSTED; // budget spent; the next call continues where the ring left off
    }

    /** Closest unfinished chunk inside one 8x8 cell, within the circular radius, or {@link #NONE}. */
    private static long missingIn(long cell, Target target, Ledger ledger, int radius) {
        // Converts a cell back to its lowest chunk corner; cell -1 covers chunks -8..-1.
        int baseX = ChunkPos.getX(cell) << Ledger.CELL_SHIFT;
        int baseZ = ChunkPos.getZ(cell) << Ledger.CELL_SHIFT;
        long limit = (long) radius * radius;
        long best = RingCursor.EXHAUSTED;
        long bestDist = Long.MAX_VALUE;
        for (int dz = 0; dz < 8; dz++) {
            for (int dx = 0; dx < 8; dx++) {
                int x = baseX + dx;
                int z = baseZ + dz;
                long dist = target.chunkDistSq(x, z);
                // Chunks no closer than the current best skip the ledger lookup. Ties keep the
                // first found, the lowest dz and then the lowest dx.
                if (dist > limit || dist >= bestDist) {
                    continue;
                }
                long p = ChunkPos.pack(x, z);
                if (!ledger.contains(p)) {
                    best = p;
                    bestDist = dist;
                }
            }
        }
        return best;
    }

    public void forget(UUID id) {
        // The next call for this id builds a fresh State and starts a new walk.
        this.states.remove(id);
    }
}
