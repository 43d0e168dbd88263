// Stand-in for Minecraft's ChunkGenerator: a dimension's biomes, terrain and decoration, worked by the generation steps.
package net.minecraft.world.level.chunk;

import it.unimi.dsi.fastutil.ints.IntArraySet;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeGenerationSettings;
import net.minecraft.world.level.biome.BiomeResolver;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.FeatureSorter;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.RandomSupport;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.XoroshiroRandomSource;
import net.minecraft.world.level.levelgen.placement.FeaturePlacer;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public abstract class ChunkGenerator {
    private final BiomeSource biomeSource;
    /** The generator's own noise, from its seed (equal to any RandomState made from the same seed). */
    protected final RandomState randomState;
    private final List<FeatureSorter.StepFeatureData> featuresPerStep;

    protected ChunkGenerator(BiomeSource biomeSource, RandomState randomState) {
        this.biomeSource = biomeSource;
        this.randomState = randomState;
        // Built once in the constructor, whereas Minecraft builds this list lazily on first use.
        this.featuresPerStep = FeatureSorter.buildFeaturesPerStep(List.copyOf(biomeSource.possibleBiomes()),
                b -> getBiomeGenerationSettings(b).features(), true);
    }

    /** The generator of a dimension: the overworld's, the nether's or the end's. */
    public static ChunkGenerator forDimension(ResourceKey<Level> dimension, long seed) {
        // Minecraft takes each dimension's generator from its level stem data rather than from a
        // factory like this one.
        if (dimension == Level.NETHER) {
            return new NoiseBasedChunkGenerator(BiomeSource.fixed(Biomes.NETHER_WASTES), Holder.direct(NoiseGeneratorSettings.NETHER), seed);
        }
        if (dimension == Level.END) {
            return new NoiseBasedChunkGenerator(BiomeSource.fixed(Biomes.THE_END), Holder.direct(NoiseGeneratorSettings.END), seed);
        }
        return new NoiseBasedChunkGenerator(BiomeSource.overworld(), Holder.direct(NoiseGeneratorSettings.OVERWORLD), seed);
    }

    public BiomeSource getBiomeSource() { return biomeSource; }

    public abstract int getSeaLevel();

    /** The height the terrain step gives the column: first free y above the blocks the heightmap type counts. */
    public abstract int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random);

    /** The terrain step: fills the chunk's blocks from the noise and the biomes set by the biome step. */
    public abstract void fillTerrain(ChunkAccess chunk);

    public BiomeGenerationSettings getBiomeGenerationSettings(Holder<Biome> biome) {
        return BiomeGenerationSettings.forBiome(biome);
    }

    /** No structures: the chunk gets an empty start map. */
    public void createStructures(RegistryAccess access, ChunkGeneratorStructureState state, StructureManager structures,
                                 ChunkAccess chunk, StructureTemplateManager templates, ResourceKey<Level> dimension) {
        chunk.setAllStarts(Map.of());
    }

    /** The biome step: every 4x4x4 cell of every section from the biome source. */
    public void createBiomes(ChunkAccess chunk) {
        // Uses the generator's own random state and runs at once, whereas Minecraft's createBiomes
        // takes the random state, a blender and a structure manager and returns a future.
        BiomeResolver resolver = biomeSource.createUncachedResolver(randomState);
        ChunkPos pos = chunk.getPos();
        LevelChunkSection[] sections = chunk.getSections();
        for (int i = 0; i < sections.length; i++) {
            int qy0 = (chunk.getMinSectionY() + i) << 2;
            for (int qy = 0; qy < 4; qy++) {
                for (int qz = 0; qz < 4; qz++) {
                    for (int qx = 0; qx < 4; qx++) {
                        sections[i].setBiome(qx, qy, qz, resolver.getNoiseBiome((pos.x() << 2) + qx, qy0 + qy, (pos.z() << 2) + qz));
                    }
                }
            }
        }
    }

    /**
     * The feature step: for each decoration step, the features of the biomes found in the 3x3 chunks around,
     * in their global order, each with its own seed from the level seed and the chunk's corner.
     */
    public void applyBiomeDecoration(WorldGenRegion region, ChunkAccess chunk) {
        ChunkPos pos = chunk.getPos();
        BlockPos origin = new BlockPos(pos.getMinBlockX(), chunk.getMinY(), pos.getMinBlockZ());
        Set<Holder<Biome>> biomes = new LinkedHashSet<>();
        for (int dz = -1; dz <= 1; dz++) {
            for (int dx = -1; dx <= 1; dx++) {
                for (LevelChunkSection section : region.getChunk(pos.x() + dx, pos.z() + dz).getSections()) {
                    if (section != null) section.getBiomes().getAll(biomes::add);
                }
            }
        }
        biomes.retainAll(biomeSource.possibleBiomes());
        WorldgenRandom random = new WorldgenRandom(new XoroshiroRandomSource(RandomSupport.generateUniqueSeed()));
        long seed = random.setDecorationSeed(region.getSeed(), origin.getX(), origin.getZ());
        FeaturePlacer placer = new FeaturePlacer(region, this);
        // Each step places only features, whereas Minecraft's applyBiomeDecoration first places
        // that step's structure pieces and reports a failing feature through a crash report.
        for (int step = 0; step < featuresPerStep.size(); step++) {
            FeatureSorter.StepFeatureData data = featuresPerStep.get(step);
            IntArraySet indexes = new IntArraySet();
            for (Holder<Biome> biome : biomes) {
                List<HolderSet<PlacedFeature>> lists = getBiomeGenerationSettings(biome).features();
                if (step < lists.size()) lists.get(step).stream().forEach(f -> indexes.add(data.indexMapping().applyAsInt(f.value())));
            }
            int[] sorted = indexes.toIntArray();
            Arrays.sort(sorted);
            for (int index : sorted) {
                random.setFeatureSeed(seed, index, step);
                placer.placeWithBiomeCheck(data.features().get(index), random, origin);
            }
        }
    }
}
