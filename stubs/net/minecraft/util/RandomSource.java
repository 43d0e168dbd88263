// Stand-in for Minecraft's RandomSource: a seedable random; everything derives from nextLong().
package net.minecraft.util;

public interface RandomSource {
    static RandomSource create(long seed) {
        return new SplitMix(seed);
    }

    long nextLong();

    void setSeed(long seed);

    default int nextInt() {
        return (int) (nextLong() >>> 32);
    }

    /** Uniform in [0, bound). */
    default int nextInt(int bound) {
        if (bound <= 0) throw new IllegalArgumentException("Bound must be positive");
        return (int) (((nextLong() >>> 32) * bound) >>> 32);
    }

    default double nextDouble() {
        return (nextLong() >>> 11) * 0x1.0p-53;
    }

    default float nextFloat() {
        return (nextLong() >>> 40) * 0x1.0p-24f;
    }

    default boolean nextBoolean() {
        return nextLong() < 0;
    }

    /** SplitMix64: a plain, fast generator for create(seed). */
    final class SplitMix implements RandomSource {
        private long state;

        SplitMix(long seed) { state = seed; }

        @Override
        public long nextLong() {
            long z = state += 0x9E3779B97F4A7C15L;
            z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
            z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
            return z ^ (z >>> 31);
        }

        @Override
        public void setSeed(long seed) { state = seed; }
    }
}
