// Stand-in for Minecraft's XoroshiroRandomSource: the xoroshiro128++ generator, seeded through SplitMix64.
package net.minecraft.world.level.levelgen;

import net.minecraft.util.RandomSource;

public class XoroshiroRandomSource implements RandomSource {
    private long lo;
    private long hi;

    public XoroshiroRandomSource(long seed) {
        setSeed(seed);
    }

    @Override
    public void setSeed(long seed) {
        // Seeds both state words differently from Minecraft's seed upgrade, so one seed gives
        // other numbers than the game does.
        lo = RandomSupport.mix64(seed + RandomSupport.GOLDEN_RATIO_64);
        hi = RandomSupport.mix64(seed + 2 * RandomSupport.GOLDEN_RATIO_64);
        if ((lo | hi) == 0) hi = RandomSupport.GOLDEN_RATIO_64;
    }

    @Override
    public long nextLong() {
        long s0 = lo, s1 = hi;
        long result = Long.rotateLeft(s0 + s1, 17) + s0;
        s1 ^= s0;
        lo = Long.rotateLeft(s0, 49) ^ s1 ^ (s1 << 21);
        hi = Long.rotateLeft(s1, 28);
        return result;
    }
}
