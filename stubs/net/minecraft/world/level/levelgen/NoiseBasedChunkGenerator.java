// Stand-in for Minecraft's NoiseBasedChunkGenerator: terrain from a plain seeded height function per dimension.
package net.minecraft.world.level.levelgen;

import net.minecraft.core.Holder;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunkSection;

/**
 * Overworld: stone up to a height from continents, hills and mountains, a soil top by biome, water up to the
 * sea level. Nether (lava settings): a netherrack floor and ceiling, lava sea, bedrock at 0 and 127.
 * End (air fluid): end stone islands, the big one at the origin.
 */
public class NoiseBasedChunkGenerator extends ChunkGenerator {
    private static final int NETHER_ROOF = 127;

    private final Holder<NoiseGeneratorSettings> settings;
    private final NoiseGeneratorSettings config;

    public NoiseBasedChunkGenerator(BiomeSource source, Holder<NoiseGeneratorSettings> settings, long seed) {
        super(source, new RandomState(seed));
        this.settings = settings;
        this.config = settings.value();
    }

    public Holder<NoiseGeneratorSettings> generatorSettings() { return settings; }

    @Override
    public int getSeaLevel() { return config.seaLevel(); }

    private boolean nether() { return config.defaultFluid().is(Blocks.LAVA); }

    private boolean end() { return config.defaultFluid().isAir(); }

    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) {
        if (nether()) return NETHER_ROOF + 1;
        int minY = level.getMinY();
        if (end()) {
            int[] island = endIsland(random, x, z);
            return island == null ? minY : island[1] + 1;
        }
        int floor = overworldFloor(random, x, z, minY, level.getHeight());
        boolean floorOnly = type == Heightmap.Types.OCEAN_FLOOR_WG || type == Heightmap.Types.OCEAN_FLOOR;
        return floorOnly ? floor : Math.max(floor, config.seaLevel());
    }

    /** First free y above the solid ground, kept inside the build height. */
    private int overworldFloor(RandomState random, int x, int z, int minY, int height) {
        // The coast (sea level) lies near continents -0.28, between the ocean and beach biomes' bounds.
        double land = random.continents(x, z) + 0.28;
        double h = config.seaLevel() + (land < 0 ? land * 60 : land * 25) + random.detail(x, z) * 4 + random.mountains(x, z) * 110;
        return Math.clamp((int) Math.floor(h), minY + 1, minY + height - 1);
    }

    /** Bottom and top y of the end stone at the column, or null over the void. */
    private static int[] endIsland(RandomState random, int x, int z) {
        double r = Math.sqrt((double) x * x + (double) z * z);
        double radius = 160 + random.detail(x >> 2, z >> 2) * 30;
        double t;
        if (r < radius) {
            t = 1 - (r / radius) * (r / radius);
        } else if (r > 800) {
            t = (random.continents(x * 4, z * 4) - 0.4) / 0.6;
        } else {
            return null;
        }
        if (t <= 0) return null;
        int top = 60 + (int) Math.round(t * 6 + random.detail(x, z) * 2);
        int bottom = 60 - (int) Math.round(t * 36);
        return bottom <= top ? new int[] {bottom, top} : null;
    }

    @Override
    public void fillTerrain(ChunkAccess chunk) {
        int minY = chunk.getMinY();
        int x0 = chunk.getPos().getMinBlockX(), z0 = chunk.getPos().getMinBlockZ();
        LevelChunkSection[] sections = chunk.getSections();
        for (int lz = 0; lz < 16; lz++) {
            for (int lx = 0; lx < 16; lx++) {
                int x = x0 + lx, z = z0 + lz;
                if (nether()) {
                    netherColumn(sections, minY, lx, lz, x, z);
                } else if (end()) {
                    int[] island = endIsland(randomState, x, z);
                    if (island != null) {
                        for (int y = island[0]; y <= island[1]; y++) set(sections, minY, lx, y, lz, config.defaultBlock());
                    }
                } else {
                    overworldColumn(chunk, sections, minY, lx, lz, x, z);
                }
            }
        }
    }

    private void overworldColumn(ChunkAccess chunk, LevelChunkSection[] sections, int minY, int lx, int lz, int x, int z) {
        int floor = overworldFloor(randomState, x, z, minY, chunk.getHeight());
        int sea = config.seaLevel();
        Holder<Biome> biome = chunk.getNoiseBiome(x >> 2, (floor - 1) >> 2, z >> 2);
        boolean wet = floor < sea;
        BlockState top, under;
        int depth = 4;
        if (biome.is(Biomes.DESERT)) {
            top = under = Blocks.SAND.defaultBlockState();
        } else if (biome.is(Biomes.OCEAN) || biome.is(Biomes.BEACH)) {
            top = under = (floor < sea - 12 ? Blocks.GRAVEL : Blocks.SAND).defaultBlockState();
        } else if (biome.is(Biomes.JAGGED_PEAKS)) {
            top = (floor > 150 ? Blocks.SNOW_BLOCK : Blocks.STONE).defaultBlockState();
            under = Blocks.STONE.defaultBlockState();
            depth = 2;
        } else {
            top = (wet ? Blocks.DIRT : biome.is(Biomes.SNOWY_PLAINS) ? Blocks.SNOW_BLOCK : Blocks.GRASS_BLOCK).defaultBlockState();
            under = Blocks.DIRT.defaultBlockState();
        }
        BlockState bedrock = Blocks.BEDROCK.defaultBlockState();
        BlockState sandstone = Blocks.SANDSTONE.defaultBlockState();
        for (int y = minY; y < floor; y++) {
            BlockState state;
            // The overworld bedrock here is one flat layer at minY, and stone runs all the way
            // down. Minecraft spreads bedrock as a random gradient over the bottom few layers and
            // turns deep stone into deepslate below y 0.
            if (y == minY) state = bedrock;
            else if (y == floor - 1) state = top;
            else if (y >= floor - depth) state = under;
            else if (y >= floor - depth - 3 && biome.is(Biomes.DESERT)) state = sandstone;
            else state = config.defaultBlock();
            set(sections, minY, lx, y, lz, state);
        }
        for (int y = floor; y < sea; y++) set(sections, minY, lx, y, lz, config.defaultFluid());
    }

    private void netherColumn(LevelChunkSection[] sections, int minY, int lx, int lz, int x, int z) {
        int floor = config.seaLevel() - 1 + (int) Math.round(randomState.detail(x, z) * 10 + randomState.continents(x * 8, z * 8) * 8);
        int roof = 104 + (int) Math.round(randomState.detail(x + 4096, z) * 10);
        BlockState bedrock = Blocks.BEDROCK.defaultBlockState();
        for (int y = minY; y <= NETHER_ROOF; y++) {
            BlockState state;
            // Both nether bedrock layers are flat here, at minY and y 127. In Minecraft, the floor
            // and roof bedrock thin out randomly over several layers.
            if (y == minY || y == NETHER_ROOF) state = bedrock;
            else if (y < floor || y >= roof) state = config.defaultBlock();
            else if (y < config.seaLevel()) state = config.defaultFluid();
            else continue;
            set(sections, minY, lx, y, lz, state);
        }
    }

    private static void set(LevelChunkSection[] sections, int minY, int lx, int y, int lz, BlockState state) {
        int index = (y - minY) >> 4;
        if (index >= 0 && index < sections.length) sections[index].setBlockState(lx, y & 15, lz, state, false);
    }
}
