package com.calnotra.voxyworldgenv3.engine.scan;

import com.calnotra.voxyworldgenv3.engine.Target;
import com.calnotra.voxyworldgenv3.ledger.Ledger;

import net.minecraft.world.level.ChunkPos;

/** Small shared helpers for the scanner engines. */
public final class ScanMath {
    private static final double LOAD_SMOOTHING = 0.2;

    private ScanMath() {}

    /** Exponential moving average of the throttle load factor, backing off fast (never past the instantaneous value while falling). */
    public static double smooth(double smoothed, double load) {
        // A falling load takes effect at once. A rising load closes 20% of the gap per call:
        // smoothed 0.5 with load 1.0 gives 0.6.
        return load < smoothed ? load : smoothed + (load - smoothed) * LOAD_SMOOTHING;
    }

    /** Chunks the ledger still misses within the circular render distance around {@code t}. */
    public static int countMissing(Target t, Ledger ledger, int radius) {
        long maxSq = (long) radius * radius;
        int missing = 0;
        for (int dz = -radius; dz <= radius; dz++) {
            for (int dx = -radius; dx <= radius; dx++) {
                // Uses the same inclusive circle test as RingCursor, so the count matches the
                // positions a walk of this radius visits.
                if ((long) dx * dx + (long) dz * dz > maxSq) {
                    continue;
                }
                if (!ledger.contains(ChunkPos.pack(t.chunkX() + dx, t.chunkZ() + dz))) {
                    missing++;
                }
            }
        }
        return missing;
    }
}
