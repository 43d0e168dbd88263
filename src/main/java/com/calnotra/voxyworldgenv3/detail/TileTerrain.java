/*
 * Holds one tile's sampled terrain: one height per block column over a square padded by a margin
 * on every side, and one biome per 4×4 columns over the unpadded area, both read with tile-local
 * block coordinates.
 */
package com.calnotra.voxyworldgenv3.detail;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;

/** One Detail tile's terrain, sampled once. */
final class TileTerrain {
    final int chunkX, chunkZ, size, blocks, margin, stride;
    final int[] height;
    @SuppressWarnings("unchecked")
    final Holder<Biome>[] biome;

    @SuppressWarnings("unchecked")
    TileTerrain(int chunkX, int chunkZ, int size, int cell) {
        this.chunkX = chunkX;
        this.chunkZ = chunkZ;
        this.size = size;
        this.blocks = size * 16;
        // The margin equals the cell size, so heights extend one cell past each tile edge.
        this.margin = cell;
        this.stride = blocks + margin * 2;
        this.height = new int[stride * stride];
        this.biome = new Holder[(blocks / 4) * (blocks / 4)];
    }

    int heightAt(int x, int z) {
        return height[(z + margin) * stride + (x + margin)];
    }

    Holder<Biome> biomeAt(int x, int z) {
        var q = blocks / 4;
        // Clamping sends margin or negative coordinates, such as x = -1 giving -1 >> 2 = -1, to
        // the nearest edge biome.
        return biome[Math.clamp(z >> 2, 0, q - 1) * q + Math.clamp(x >> 2, 0, q - 1)];
    }

}
