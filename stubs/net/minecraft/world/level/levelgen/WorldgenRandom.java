// Stand-in for Minecraft's WorldgenRandom: a random reseeded per chunk (decoration) and per feature.
package net.minecraft.world.level.levelgen;

import net.minecraft.util.RandomSource;

public class WorldgenRandom implements RandomSource {
    private final RandomSource source;

    public WorldgenRandom(RandomSource source) {
        this.source = source;
    }

    @Override
    public long nextLong() { return source.nextLong(); }

    @Override
    public void setSeed(long seed) { source.setSeed(seed); }

    /** Seeds from the level seed and a chunk's corner; returns the seed for setFeatureSeed. */
    public long setDecorationSeed(long levelSeed, int minBlockX, int minBlockZ) {
        // Derives the chunk seed by mixing the level seed and corner with mix64, where Minecraft
        // draws two multipliers from a random seeded with the level seed, so seeds differ from the
        // game's.
        long seed = RandomSupport.mix64(levelSeed ^ RandomSupport.mix64(((long) minBlockX << 32) ^ (minBlockZ & 0xFFFFFFFFL)));
        setSeed(seed);
        return seed;
    }

    /** Seeds for one feature (by its index in its step) of one decoration step. */
    public void setFeatureSeed(long decorationSeed, int index, int step) {
        setSeed(RandomSupport.mix64(decorationSeed ^ RandomSupport.mix64(((long) step << 32) ^ (index & 0xFFFFFFFFL))));
    }
}
