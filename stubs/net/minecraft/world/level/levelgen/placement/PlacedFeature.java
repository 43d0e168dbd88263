// Stand-in for Minecraft's PlacedFeature: a feature with how many times per chunk it is tried.
package net.minecraft.world.level.levelgen.placement;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.RandomSource;

/** count: tries at random columns of the chunk, or EVERY_COLUMN for one try at each of its 256 columns. */
public record PlacedFeature(String name, int count, Feature feature) {
    /**
     * Minecraft's PlacedFeature pairs a configured feature with placement modifiers; here a name,
     * count and callback replace both.
     */
    public static final int EVERY_COLUMN = -1;

    /** Places around pos (a column of the chunk, y its top: the first free block); true if anything was placed. */
    @FunctionalInterface
    public interface Feature {
        boolean place(WorldGenRegion region, RandomSource random, BlockPos pos);
    }

    @Override
    public String toString() { return name; }
}
