// Stand-in for Minecraft's features: the few plain features the stand-in's biomes place (trees, cacti, grass, snow...).
package net.minecraft.world.level.levelgen.feature;

import java.util.IdentityHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

/**
 * Features only decide from the terrain (feature blocks are looked through) and only replace air or a lower
 * feature block, so a chunk comes out the same whatever order it and its neighbours are decorated in.
 */
public final class Features {
    /** Which feature block wins a spot two features want; blocks not listed are never replaced (except below). */
    private static final Map<Block, Integer> RANK = new IdentityHashMap<>(Map.of(
            Blocks.AIR, 0, Blocks.SNOW, 1, Blocks.SHORT_GRASS, 2, Blocks.OAK_LEAVES, 3,
            Blocks.OAK_LOG, 4, Blocks.CACTUS, 5, Blocks.GLOWSTONE, 6));

    public static final PlacedFeature TREE = new PlacedFeature("tree", 1, Features::tree);
    public static final PlacedFeature GRASS = new PlacedFeature("grass", 10, (region, random, pos) -> {
        BlockPos ground = ground(region, pos);
        return ground != null && region.getBlockState(ground).is(Blocks.GRASS_BLOCK)
                && put(region, ground.offset(0, 1, 0), Blocks.SHORT_GRASS);
    });
    public static final PlacedFeature CACTUS = new PlacedFeature("cactus", 2, (region, random, pos) -> {
        BlockPos ground = ground(region, pos);
        if (ground == null || !region.getBlockState(ground).is(Blocks.SAND)) return false;
        int height = 1 + random.nextInt(3);
        for (int dy = 1; dy <= height; dy++) put(region, ground.offset(0, dy, 0), Blocks.CACTUS);
        return true;
    });
    /** Ice on water and a snow layer on solid ground, at every column. */
    public static final PlacedFeature FREEZE = new PlacedFeature("freeze", PlacedFeature.EVERY_COLUMN, (region, random, pos) -> {
        BlockPos ground = ground(region, pos);
        if (ground == null) return false;
        BlockState state = region.getBlockState(ground);
        // Freezes any water and snows on any occluding ground with no temperature or light check,
        // unlike Minecraft's freeze feature, which asks the biome at each column.
        if (state.is(Blocks.WATER)) return region.setBlockState(ground, Blocks.ICE.defaultBlockState());
        return state.canOcclude() && !state.is(Blocks.ICE) && put(region, ground.offset(0, 1, 0), Blocks.SNOW);
    });
    /** A small blob of gravel in the stone somewhere below the surface. */
    public static final PlacedFeature GRAVEL = new PlacedFeature("gravel", 3, (region, random, pos) -> {
        BlockPos ground = ground(region, pos);
        int minY = region.getLevel().getMinY();
        if (ground == null || ground.getY() - minY < 8) return false;
        BlockPos centre = new BlockPos(pos.getX(), minY + 4 + random.nextInt(ground.getY() - minY - 6), pos.getZ());
        boolean placed = false;
        for (int i = 0; i < 12; i++) {
            BlockPos p = centre.offset(random.nextInt(3) - 1, random.nextInt(3) - 1, random.nextInt(3) - 1);
            if (region.getBlockState(p).is(Blocks.STONE)) placed |= region.setBlockState(p, Blocks.GRAVEL.defaultBlockState());
        }
        return placed;
    });
    /** Glowstone hanging from the first overhang below the top of the column (the nether's ceiling). */
    public static final PlacedFeature GLOWSTONE = new PlacedFeature("glowstone", 4, (region, random, pos) -> {
        int minY = region.getLevel().getMinY();
        int y = pos.getY() - 1;
        while (y > minY && rank(region.getBlockState(new BlockPos(pos.getX(), y, pos.getZ()))) < 0) y--;
        // Hangs from any terrain overhang more than 40 blocks above the bottom, where Minecraft's
        // glowstone blob needs netherrack directly above an air spot.
        if (y <= minY + 40) return false;
        BlockPos top = new BlockPos(pos.getX(), y, pos.getZ());
        int length = 1 + random.nextInt(3);
        for (int dy = 0; dy < length; dy++) put(region, top.offset(0, -dy, 0), Blocks.GLOWSTONE);
        for (int i = 0; i < 4; i++) put(region, top.offset(random.nextInt(3) - 1, -random.nextInt(length), random.nextInt(3) - 1), Blocks.GLOWSTONE);
        return true;
    });

    private Features() {}

    private static int rank(BlockState state) {
        return RANK.getOrDefault(state.getBlock(), -1);
    }

    /** The top terrain block of pos's column, looking down through air and feature blocks; null if none. */
    private static BlockPos ground(WorldGenRegion region, BlockPos pos) {
        int minY = region.getLevel().getMinY();
        for (int y = pos.getY() - 1; y >= minY; y--) {
            BlockPos p = new BlockPos(pos.getX(), y, pos.getZ());
            if (rank(region.getBlockState(p)) < 0) return p;
        }
        return null;
    }

    /** Sets the block if the spot holds air or a feature block of lower rank. */
    private static boolean put(WorldGenRegion region, BlockPos pos, Block block) {
        int current = rank(region.getBlockState(pos));
        return current >= 0 && current < rank(block.defaultBlockState()) && region.setBlockState(pos, block.defaultBlockState());
    }

    /** An oak: a trunk of 4 to 6 logs on grass, dirt or snow, two wide layers of leaves and two narrow ones on top. */
    private static boolean tree(WorldGenRegion region, RandomSource random, BlockPos pos) {
        BlockPos ground = ground(region, pos);
        if (ground == null) return false;
        BlockState soil = region.getBlockState(ground);
        if (!soil.is(Blocks.GRASS_BLOCK) && !soil.is(Blocks.DIRT) && !soil.is(Blocks.SNOW_BLOCK)) return false;
        int height = 4 + random.nextInt(3);
        for (int dy = 1; dy <= height; dy++) put(region, ground.offset(0, dy, 0), Blocks.OAK_LOG);
        for (int dy = height - 2; dy <= height + 1; dy++) {
            int r = dy < height ? 2 : 1;
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    boolean corner = Math.abs(dx) == r && Math.abs(dz) == r;
                    if (!corner || (r == 2 && random.nextInt(2) == 0)) put(region, ground.offset(dx, dy, dz), Blocks.OAK_LEAVES);
                }
            }
        }
        return true;
    }
}
