package com.calnotra.voxyworldgenv3.detail;

import net.minecraft.core.QuartPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;

/**
 * Samples base terrain height and biomes for a tile of chunks from the level's generator.
 */
final class DetailSampler {

    private final ServerLevel level;
    private final ChunkGenerator generator;
    private final RandomState random;
    private final BiomeSource biomeSource;
    private final int minY;
    private final int seaLevel;
    private final boolean hasWater;

    DetailSampler(ServerLevel level) {
        this.level = level;
        this.generator = level.getChunkSource().getGenerator();
        this.random = level.getChunkSource().randomState();
        this.biomeSource = generator.getBiomeSource();
        this.minY = level.getMinY();
        this.seaLevel = generator.getSeaLevel();
        // Only noise generators whose default fluid is water count as having water.
        this.hasWater = generator instanceof NoiseBasedChunkGenerator noise
                && noise.generatorSettings().value().defaultFluid().is(Blocks.WATER);
    }

    int seaLevel() {
        return seaLevel;
    }

    boolean hasWater() {
        return hasWater;
    }

    int minY() {
        return minY;
    }

    /**
     * Terrain tile at (chunkX, chunkZ), covering {@code size} chunks per axis on a shared column grid of
     * {@code cell} blocks: one base-height sample per grid point, one biome reading per 4×4
     * blocks.
     */
    TileTerrain sample(int chunkX, int chunkZ, int size, int cell) {
        var tile = new TileTerrain(chunkX, chunkZ, size, cell);
        var margin = tile.margin;
        var blocks = tile.blocks;
        var originX = chunkX * 16;
        var originZ = chunkZ * 16;
        // Bilinear interpolation: one sample per grid point, blocks filled between.
        int points = blocks / cell + 3;
        var grid = new int[points * points];
        for (var gz = 0; gz < points; gz++) {
            var bz = originZ - margin + gz * cell;
            for (var gx = 0; gx < points; gx++) {
                // OCEAN_FLOOR_WG gives the solid floor, not the water surface.
                grid[gz * points + gx] = generator.getBaseHeight(
                        originX - margin + gx * cell, bz,
                        Heightmap.Types.OCEAN_FLOOR_WG,
                        level, random);
            }
        }
        for (var z = -margin; z < blocks + margin; z++) {
            var cz = (z + margin) / cell;
            // Offset within the current cell, from 0 up to just below 1.
            var fz = (float) ((z + margin) % cell) / cell;
            for (var x = -margin; x < blocks + margin; x++) {
                var cx = (x + margin) / cell;
                var fx = (float) ((x + margin) % cell) / cell;
                var i = cz * points + cx;
                var north = grid[i] + (grid[i + 1] - grid[i]) * fx;
                var south = grid[i + points] + (grid[i + points + 1] - grid[i + points]) * fx;
                tile.height[(z + margin) * tile.stride + x + margin] =
                        Math.round(north + (south - north) * fz);
            }
        }
        // A fresh uncached resolver for each call.
        var biomes = biomeSource.createUncachedResolver(random);
        // Biomes are read per quart (4 blocks). chunkX·4 is the tile's first quart, taken at the
        // column centre (+2).
        var quarts = blocks / 4;
        for (var qz = 0; qz < quarts; qz++) {
            for (var qx = 0; qx < quarts; qx++) {
                // Biomes are read at the surface height, clamped to the world floor.
                var y = Math.max(tile.heightAt(qx * 4 + 2, qz * 4 + 2), minY);
                tile.biome[qz * quarts + qx] = biomes.getNoiseBiome(chunkX * 4 + qx,
                        QuartPos.fromBlock(y), chunkZ * 4 + qz);
            }
        }
        return tile;
    }
}
