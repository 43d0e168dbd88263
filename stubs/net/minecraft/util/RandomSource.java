// Stand-in for Minecraft's RandomSource: a seedable random; everything derives from nextLong().
package net.minecraft.util;

public interface RandomSource {
    long nextLong();

    void setSeed(long seed);

    /** Uniform in [0, bound). */
    default int nextInt(int bound) {
        if (bound <= 0) throw new IllegalArgumentException("Bound must be positive");
        return (int) (((nextLong() >>> 32) * bound) >>> 32);
    }
}
