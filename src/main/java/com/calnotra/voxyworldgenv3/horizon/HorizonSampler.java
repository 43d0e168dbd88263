/*
 * Turns the level's own generator into coarse relief for the voxy horizon. It samples ocean-floor
 * heights and noise biomes on a sparse grid and bilinearly interpolates a floor for every voxel
 * column. It then hands each column to build, which turns blocks into voxel tops, water fills,
 * surface kinds and side-wall bottoms. sample makes one section from a grid measured in voxels of
 * that level. sampleLevels reads one block-spaced grid once and builds every level from the base
 * level up to the coarsest from it. Both feed build through the Heights callback, which fills the
 * padded 34 by 34 arrays that build later reads neighbours from.
 */
package com.calnotra.voxyworldgenv3.horizon;

import com.calnotra.voxyworldgenv3.voxy.HorizonBridge;

import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeResolver;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;

/**
 * Keeps only values read from the level at construction; each sampling call allocates its own
 * grids and its own uncached biome resolver.
 */
final class HorizonSampler {

  /** Apron of columns around a section, so neighbour cliffs can see across the seam. */
  private static final int MARGIN = 1;

  /** Columns per axis read directly: one section plus the apron on each side. */
  private static final int GRID = SectionColumns.SIZE + 2 * MARGIN;

  private final ServerLevel level;
  private final ChunkGenerator generator;
  private final RandomState random;
  private final BiomeSource biomeSource;
  private final int minY;
  private final int seaLevel;

  private final boolean hasWater;
  private final boolean end;

  HorizonSampler(ServerLevel level) {
    this.level = level;
    this.generator = level.getChunkSource().getGenerator();
    this.random = level.getChunkSource().randomState();
    this.biomeSource = this.generator.getBiomeSource();
    this.minY = level.getMinY();
    this.seaLevel = this.generator.getSeaLevel();
    // Only noise-based generators whose default fluid is water get water fill; with any other
    // generator, floors below sea level stay bare terrain.
    this.hasWater =
        this.generator
                instanceof
                NoiseBasedChunkGenerator noise
            && noise.generatorSettings()
                .value()
                .defaultFluid()
                .is(Blocks.WATER);
    // A dimension with neither skylight nor a ceiling is treated as the End, which makes Palette
    // return end stone for every column.
    this.end =
        !level.dimensionType().hasSkyLight()
            && !level.dimensionType().hasCeiling();
  }

  /**
   * One voxy section of columns, bilinearly interpolated from a height grid sampled every
   * {@code spacing} columns.
   */
  SectionColumns sample(
      int voxyLevel, int sectionX, int sectionZ, int spacing) {
    // Blocks per voxel at this level, e.g. 1 at level 0 and 16 at level 4.
    int voxel = 1 << voxyLevel;
    // First padded column in voxels of this level, one apron column before the section start.
    int voxelX = sectionX * SectionColumns.SIZE - MARGIN;
    int voxelZ = sectionZ * SectionColumns.SIZE - MARGIN;

    // Grid indices are voxel coordinates divided by spacing and floored, so negative coordinates
    // land on the grid point at or below them.
    int gx0 = Math.floorDiv(voxelX, spacing);
    int gz0 = Math.floorDiv(voxelZ, spacing);
    // The +2 adds one grid point past the last column, so the +1 neighbour used by interpolation
    // always exists; e.g. spacing 4, sectionX 0: voxelX -1, gx0 -1, gw = 8 + 1 + 2 = 11.
    int gw = Math.floorDiv(voxelX + GRID - 1, spacing) - gx0 + 2;
    int gh = Math.floorDiv(voxelZ + GRID - 1, spacing) - gz0 + 2;

    BiomeResolver biomes = biomeSource.createUncachedResolver(random);
    int[] gridFloor = new int[gw * gh];
    @SuppressWarnings("unchecked")
    Holder<Biome>[] gridBiome = new Holder[gw * gh];
    for (int gz = 0; gz < gh; gz++) {
      for (int gx = 0; gx < gw; gx++) {
        // Grid points sit at the centre of their voxel in blocks; e.g. level 2, spacing 4, grid
        // index -1 gives x = -1 * 4 * 4 + 2 = -14.
        int x = (gx0 + gx) * spacing * voxel + voxel / 2;
        int z = (gz0 + gz) * spacing * voxel + voxel / 2;
        // The ocean-floor heightmap skips fluids, so underwater columns report the seabed and
        // build decides the water fill.
        int floor =
            generator.getBaseHeight(
                x, z, Heightmap.Types.OCEAN_FLOOR_WG, level, random);
        int i = gz * gw + gx;
        gridFloor[i] = floor;
        // The biome is read at floor height, clamped to the world bottom so a void column still
        // gets a valid quart y.
        gridBiome[i] =
            biomes.getNoiseBiome(
                QuartPos.fromBlock(x),
                QuartPos.fromBlock(Math.max(floor, minY)),
                QuartPos.fromBlock(z));
      }
    }

    return build(
        voxyLevel,
        sectionX,
        sectionZ,
        (vx, vz, index, floors, biomeOut) -> {
          // With spacing 4 and gx0 -1, apron voxel vx -1 gives gx 0 and fx 0.75, and the last
          // apron voxel vx 32 gives gx 9 and fx 0, so the east neighbour index 10 is still inside
          // gw 11.
          int gx = Math.floorDiv(vx, spacing) - gx0;
          int gz = Math.floorDiv(vz, spacing) - gz0;
          float fx = (vx - (gx0 + gx) * spacing) / (float) spacing;
          float fz = (vz - (gz0 + gz) * spacing) / (float) spacing;
          int i00 = gz * gw + gx;
          float north =
              gridFloor[i00] + (gridFloor[i00 + 1] - gridFloor[i00]) * fx;
          float south =
              gridFloor[i00 + gw]
                  + (gridFloor[i00 + gw + 1] - gridFloor[i00 + gw])
                      * fx;
          floors[index] = Math.round(north + (south - north) * fz);
          // Biomes are not blended: the nearest of the four corners is taken, and a fraction of
          // exactly one half picks the east or south corner.
          biomeOut[index] =
              gridBiome[
                  i00
                      + (fx >= 0.5f ? 1 : 0)
                      + (fz >= 0.5f ? gw : 0)];
        });
  }

  /**
   * Bilinear relief for every level at once, built from one coarse height grid, so every level
   * measures the same surface.
   *
   * @param baseLevel finest voxy level produced; every level up to 4 follows, each as the
   *     sections covering the same area
   */
  SectionColumns[] sampleLevels(
      int sectionX, int sectionZ, int baseLevel, int pitch) {
    // A pad of 16 blocks keeps every apron voxel centre, for voxels of up to 16 blocks, at
    // non-negative u and v below, so the int casts there act as floors.
    int pad = SectionColumns.SIZE / 2;
    int extent = SectionColumns.SIZE * 16 + 2 * pad;
    // sectionX counts areas of 32 voxels of 16 blocks, 512 blocks wide; every level's sections
    // built below lie inside this area.
    int originX = sectionX * SectionColumns.SIZE * 16 - pad;
    int originZ = sectionZ * SectionColumns.SIZE * 16 - pad;

    // One point per pitch blocks plus two, so the +1 neighbour always exists; e.g. pitch 8 gives
    // 544 / 8 + 2 = 70 points, and the furthest apron centre at 536 / 8 = 67 needs index 68.
    int points = extent / pitch + 2;
    BiomeResolver biomes = biomeSource.createUncachedResolver(random);
    int[] gridFloor = new int[points * points];
    @SuppressWarnings("unchecked")
    Holder<Biome>[] gridBiome = new Holder[points * points];
    for (int gz = 0; gz < points; gz++) {
      for (int gx = 0; gx < points; gx++) {
        // Unlike sample, these points are at exact block positions pitch apart, shared by every
        // level so all levels interpolate the same heights.
        int x = originX + gx * pitch;
        int z = originZ + gz * pitch;
        int floor =
            generator.getBaseHeight(
                x, z, Heightmap.Types.OCEAN_FLOOR_WG, level, random);
        int i = gz * points + gx;
        gridFloor[i] = floor;
        gridBiome[i] =
            biomes.getNoiseBiome(
                QuartPos.fromBlock(x),
                QuartPos.fromBlock(Math.max(floor, minY)),
                QuartPos.fromBlock(z));
      }
    }

    // Each level needs 4 to the power of (coarsest - level) sections to cover the area; e.g. base
    // level 2 with coarsest 4 gives 16 + 4 + 1 = 21.
    int coarsest = HorizonBridge.COARSEST;
    int total = 0;
    for (int level = baseLevel; level <= coarsest; level++) {
      total += 1 << (2 * (coarsest - level));
    }
    SectionColumns[] out = new SectionColumns[total];
    int n = 0;
    // Output order is by level from the base up, then per by per sections row by row in z and then
    // x.
    for (int level = baseLevel; level <= coarsest; level++) {
      int voxel = 1 << level;
      int per = 1 << (coarsest - level);
      for (int dz = 0; dz < per; dz++) {
        for (int dx = 0; dx < per; dx++) {
          out[n++] = build(
              level,
              sectionX * per + dx,
              sectionZ * per + dz,
              (vx, vz, index, floors, biomeOut) -> {
                // u and v place the voxel centre on the grid in units of pitch; e.g. level 0,
                // sectionX 0, vx -1, pitch 8 gives (-1 + 0 + 16) / 8 = 1.875.
                float u =
                    (vx * voxel + voxel / 2 - originX)
                        / (float) pitch;
                float v =
                    (vz * voxel + voxel / 2 - originZ)
                        / (float) pitch;
                int gx = (int) u;
                int gz = (int) v;
                float fx = u - gx;
                float fz = v - gz;
                int i00 = gz * points + gx;
                float north =
                    gridFloor[i00]
                        + (gridFloor[i00 + 1] - gridFloor[i00]) * fx;
                float south =
                    gridFloor[i00 + points]
                        + (gridFloor[i00 + points + 1]
                                - gridFloor[i00 + points])
                            * fx;
                floors[index] =
                    Math.round(north + (south - north) * fz);
                biomeOut[index] =
                    gridBiome[
                        i00
                            + (fx >= 0.5f ? 1 : 0)
                            + (fz >= 0.5f ? points : 0)];
              });
        }
      }
    }
    return out;
  }

  /** Writes one column's floor and its nearest grid biome at the given index. */
  private interface Heights {
    /**
     * x and z are voxel coordinates of the section's level, from one before the section start to
     * 32 past it, and index is the row-major slot in the padded grid.
     */
    void at(
        int x,
        int z,
        int index,
        int[] floors,
        Holder<Biome>[] biomes);
  }

  /**
   * Fills the padded grid through heights, derives each column's top, water and surface kinds,
   * then copies the interior and lowers each bottom to its neighbours' reach.
   */
  private SectionColumns build(
      int level, int sectionX, int sectionZ, Heights heights) {
    int voxel = 1 << level;
    int voxelX = sectionX * SectionColumns.SIZE - MARGIN;
    int voxelZ = sectionZ * SectionColumns.SIZE - MARGIN;

    int[] floors = new int[GRID * GRID];
    @SuppressWarnings("unchecked")
    Holder<Biome>[] biome = new Holder[GRID * GRID];
    for (int z = 0; z < GRID; z++) {
      for (int x = 0; x < GRID; x++) {
        heights.at(
            voxelX + x,
            voxelZ + z,
            z * GRID + x,
            floors,
            biome);
      }
    }

    int[] top = new int[GRID * GRID];
    int[] water = new int[GRID * GRID];
    Surface[] topKind = new Surface[GRID * GRID];
    Surface[] fillKind = new Surface[GRID * GRID];
    // Water fills up to the voxel holding sea level; submerged terrain is kept below it.
    int seaVoxel = Math.floorDiv(seaLevel - 1, voxel);
    for (int i = 0; i < GRID * GRID; i++) {
      int floor = floors[i];
      // A floor at or below the world bottom is a void column: top and water become NONE and its
      // kinds stay null, which the interior loop and reach treat as empty.
      if (floor <= minY) {
        top[i] = SectionColumns.NONE;
        water[i] = SectionColumns.NONE;
        continue;
      }
      // The heightmap gives the first height above the terrain, so floor - 1 is the top block;
      // e.g. voxel 4, floor 64 gives voxel 15, holding blocks 60 to 63.
      int terrainVoxel = Math.floorDiv(floor - 1, voxel);
      Palette.Pick pick =
          Palette.of(biome[i], floor, end);
      int surfaceVoxel;
      if (hasWater && floor < seaLevel) {
        // A seabed sharing the sea voxel is pushed one voxel down so at least one water voxel
        // shows; e.g. voxel 16, sea level 63, floor 50: terrain voxel 3 and sea voxel 3 give top 2
        // and water 3.
        surfaceVoxel = terrainVoxel >= seaVoxel ? seaVoxel - 1 : terrainVoxel;
        water[i] = seaVoxel;
      } else {
        surfaceVoxel = terrainVoxel;
        water[i] = SectionColumns.NONE;
      }
      top[i] = surfaceVoxel;
      topKind[i] = pick.top();
      fillKind[i] = pick.fill();
    }

    SectionColumns out =
        new SectionColumns(level, sectionX, sectionZ);
    for (int z = 0; z < SectionColumns.SIZE; z++) {
      for (int x = 0; x < SectionColumns.SIZE; x++) {
        // The interior lives inside the padded grid, offset by the apron.
        int gi = (z + MARGIN) * GRID + x + MARGIN;
        int oi = z * SectionColumns.SIZE + x;
        out.top[oi] = top[gi];
        out.water[oi] = water[gi];
        out.topKind[oi] = topKind[gi];
        out.fillKind[oi] = fillKind[gi];
        out.biome[oi] = biome[gi];
        // Void columns get no wall, and the writer skips them.
        if (top[gi] == SectionColumns.NONE) {
          out.bottom[oi] = SectionColumns.NONE;
          continue;
        }
        // The bottom starts at the column's own top, so it is never above it, and each side
        // neighbour can only lower it; the apron keeps all four neighbours inside the padded grid.
        int lowest = top[gi];
        lowest = Math.min(
            lowest, reach(top, water, gi - 1));
        lowest = Math.min(
            lowest, reach(top, water, gi + 1));
        lowest = Math.min(
            lowest, reach(top, water, gi - GRID));
        lowest = Math.min(
            lowest, reach(top, water, gi + GRID));
        // E.g. own top 20 and a west neighbour top 17 give reach 18, so the writer fills 18 to 20
        // and the step shows no gap from the side.
        out.bottom[oi] = lowest;
      }
    }
    return out;
  }

  /**
   * Takes one voxel above the neighbour's water surface if it has one, else one above its top;
   * void neighbours give MAX_VALUE so the min ignores them.
   */
  private static int reach(int[] top, int[] water, int index) {
    int neighbourTop = water[index] != SectionColumns.NONE ? water[index] : top[index];
    return neighbourTop == SectionColumns.NONE ? Integer.MAX_VALUE : neighbourTop + 1;
  }
}
