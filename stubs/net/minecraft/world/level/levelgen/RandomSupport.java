// Stand-in for Minecraft's RandomSupport: seed mixing and fresh unique seeds.
package net.minecraft.world.level.levelgen;

import java.util.concurrent.atomic.AtomicLong;

public final class RandomSupport {
    public static final long GOLDEN_RATIO_64 = 0x9E3779B97F4A7C15L;
    private static final AtomicLong UNIQUE = new AtomicLong(System.nanoTime());

    private RandomSupport() {}

    /** A seed not handed out before in this process. */
    public static long generateUniqueSeed() {
        return mix64(UNIQUE.addAndGet(GOLDEN_RATIO_64) ^ System.nanoTime());
    }

    /** SplitMix64's finalizer: scrambles every bit of the input into every bit of the output. */
    public static long mix64(long z) {
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }
}
