// Stand-in for Minecraft's feature placement: picks a placed feature's columns in a chunk and places it there.
package net.minecraft.world.level.levelgen.placement;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.WorldgenRandom;

public class FeaturePlacer {
    private final WorldGenRegion region;
    private final ChunkGenerator generator;

    public FeaturePlacer(WorldGenRegion region, ChunkGenerator generator) {
        this.region = region;
        this.generator = generator;
    }

    /**
     * Tries the feature at its columns of the chunk whose corner is origin; a try goes ahead only where the
     * biome at the column lists the feature. True if any try placed something.
     */
    public boolean placeWithBiomeCheck(PlacedFeature feature, WorldgenRandom random, BlockPos origin) {
        boolean every = feature.count() == PlacedFeature.EVERY_COLUMN;
        // Columns come from a fixed try count and the world surface height, where Minecraft's
        // placement runs the feature's list of placement modifiers.
        int tries = every ? 256 : feature.count();
        boolean placed = false;
        for (int i = 0; i < tries; i++) {
            int x = origin.getX() + (every ? i & 15 : random.nextInt(16));
            int z = origin.getZ() + (every ? i >> 4 : random.nextInt(16));
            BlockPos pos = new BlockPos(x, region.getHeight(Heightmap.Types.WORLD_SURFACE, x, z), z);
            if (lists(region.getBiome(pos), feature)) {
                placed |= feature.feature().place(region, random, pos);
            }
        }
        return placed;
    }

    private boolean lists(Holder<Biome> biome, PlacedFeature feature) {
        return biome != null && generator.getBiomeGenerationSettings(biome).features().stream()
                .anyMatch(step -> step.stream().anyMatch(h -> h.value().equals(feature)));
    }
}
