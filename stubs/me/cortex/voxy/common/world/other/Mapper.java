// Stand-in for Voxy's Mapper: packs light, block and biome into one voxel id.
package me.cortex.voxy.common.world.other;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.Holder;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Voxel id layout: bits 56..63 light (as given), 47..55 biome id (this mapper's own numbering, from 1),
 * 27..46 block id (Block.getId, 0 for air), bits 0..26 unused. Air keeps only its light, so unlit air is 0.
 */
public class Mapper {
    private static final int BLOCK_SHIFT = 27;
    private static final int BIOME_SHIFT = 47;
    private static final int LIGHT_SHIFT = 56;
    private static final int MAX_BLOCK = (1 << 20) - 1;
    private static final int MAX_BIOME = (1 << 9) - 1;

    private final Map<Holder<?>, Integer> biomeIds = new ConcurrentHashMap<>();

    public long getBaseId(byte light, BlockState state, Holder biome) {
        long id = (long) (light & 0xFF) << LIGHT_SHIFT;
        int block = state == null ? 0 : Block.getId(state);
        if (block < 0 || block > MAX_BLOCK) {
            throw new IllegalArgumentException("block id out of range: " + block);
        }
        if (block == 0) {
            return id;
        }
        return id | (long) biomeId(biome) << BIOME_SHIFT | (long) block << BLOCK_SHIFT;
    }

    private int biomeId(Holder<?> biome) {
        if (biome == null) {
            return 0;
        }
        Integer id = biomeIds.get(biome);
        if (id != null) {
            return id;
        }
        synchronized (biomeIds) {
            id = biomeIds.get(biome);
            if (id == null) {
                id = biomeIds.size() + 1;
                if (id > MAX_BIOME) {
                    throw new IllegalStateException("too many biomes");
                }
                biomeIds.put(biome, id);
            }
            return id;
        }
    }
}
