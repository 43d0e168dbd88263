// Stand-in for Voxy's VoxelIngestService: writes a chunk section's blocks and light into level 0 of a world.
package me.cortex.voxy.common.world.service;

import me.cortex.voxy.common.world.WorldEngine;
import me.cortex.voxy.common.world.WorldSection;
import me.cortex.voxy.common.world.other.Mapper;
import me.cortex.voxy.commonImpl.WorldIdentifier;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.DataLayer;
import net.minecraft.world.level.chunk.LevelChunkSection;

public class VoxelIngestService {

    /**
     * A level-0 section spans 2x2x2 chunk sections; this one's 16³ go to their octant, replacing what was there.
     * A section of only air without light layers is written as empty. False when Voxy is not started.
     */
    public static boolean rawIngest(WorldIdentifier id, LevelChunkSection section, int chunkX, int sectionY, int chunkZ, DataLayer blockLight, DataLayer skyLight) {
        WorldEngine engine = id == null ? null : id.getOrCreateEngine();
        if (engine == null) {
            return false;
        }
        boolean empty = section == null || section.hasOnlyAir() && blockLight == null && skyLight == null;
        long[] voxels = new long[16 * 16 * 16];
        boolean any = false;
        if (!empty) {
            Mapper mapper = engine.getMapper();
            Holder<Biome>[] biomes = biomes(section);
            for (int y = 0; y < 16; y++) {
                for (int z = 0; z < 16; z++) {
                    for (int x = 0; x < 16; x++) {
                        int block = blockLight == null ? 0 : blockLight.get(x, y, z);
                        int sky = skyLight == null ? 0 : skyLight.get(x, y, z);
                        BlockState state = section.getBlockState(x, y, z);
                        long v = mapper.getBaseId((byte) (sky << 4 | block), state, biomes[(y >> 2) << 4 | (z >> 2) << 2 | x >> 2]);
                        voxels[y << 8 | z << 4 | x] = v;
                        any |= v != 0L;
                    }
                }
            }
        }

        WorldSection target = engine.acquire(0, chunkX >> 1, sectionY >> 1, chunkZ >> 1);
        try {
            long[] data = target._unsafeGetRawDataArray();
            int ox = (chunkX & 1) << 4;
            int oy = (sectionY & 1) << 4;
            int oz = (chunkZ & 1) << 4;
            synchronized (target) {
                for (int y = 0; y < 16; y++) {
                    for (int z = 0; z < 16; z++) {
                        System.arraycopy(voxels, y << 8 | z << 4, data, (oy + y) << 10 | (oz + z) << 5 | ox, 16);
                    }
                }
            }
            engine.markDirty(target);
        } finally {
            target.release();
        }
        if (any) {
            link(engine, chunkX >> 1, sectionY >> 1, chunkZ >> 1);
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    private static Holder<Biome>[] biomes(LevelChunkSection section) {
        Holder<Biome>[] biomes = new Holder[64];
        for (int i = 0; i < 64; i++) {
            biomes[i] = section.getNoiseBiome(i & 3, i >> 4, i >> 2 & 3);
        }
        return biomes;
    }

    /** Sets the section's bit in each parent's child mask up to the top level, stopping at a parent that has it. */
    private static void link(WorldEngine engine, int x, int y, int z) {
        for (int level = 0; level < WorldEngine.MAX_LEVEL; level++) {
            int bit = 1 << WorldSection.getChildIndex(x, y, z);
            x >>= 1;
            y >>= 1;
            z >>= 1;
            WorldSection parent = engine.acquire(level + 1, x, y, z);
            try {
                synchronized (parent) {
                    byte mask = parent.getNonEmptyChildren();
                    if ((mask & bit) != 0) {
                        return;
                    }
                    parent._unsafeSetNonEmptyChildren((byte) (mask | bit));
                }
                engine.markDirty(parent);
            } finally {
                parent.release();
            }
        }
    }
}
