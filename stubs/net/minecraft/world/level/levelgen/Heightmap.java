// Stand-in for Minecraft's Heightmap: per column, the first free y above the highest block of a kind.
package net.minecraft.world.level.levelgen;

import java.util.Set;
import java.util.function.Predicate;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunkSection;

public class Heightmap {
    private final ChunkAccess chunk;
    private final Types type;
    private final int[] heights = new int[256];

    public Heightmap(ChunkAccess chunk, Types type) {
        this.chunk = chunk;
        this.type = type;
    }

    /** Rebuilds the given heightmaps of the chunk from its blocks. */
    public static void primeHeightmaps(ChunkAccess chunk, Set<Types> types) {
        for (Types type : types) chunk.heightmap(type).prime();
    }

    public int getFirstAvailable(int x, int z) { return heights[z << 4 | x]; }

    public void prime() {
        int top = chunk.getMaxY();
        for (int z = 0; z < 16; z++) {
            for (int x = 0; x < 16; x++) heights[z << 4 | x] = scan(x, top, z);
        }
    }

    /** Local x/z, world y: keeps the column right after a block changed. */
    public void update(int x, int y, int z, BlockState state) {
        // Returns nothing here, while Minecraft's update reports whether the height changed.
        int i = z << 4 | x;
        if (type.isOpaque(state)) {
            if (y >= heights[i]) heights[i] = y + 1;
        } else if (y == heights[i] - 1) {
            heights[i] = scan(x, y - 1, z);
        }
    }

    /** Walks down from fromY, skipping all-air sections; minY when nothing matches. */
    private int scan(int x, int fromY, int z) {
        int minY = chunk.getMinY();
        LevelChunkSection[] sections = chunk.getSections();
        for (int y = fromY; y >= minY; ) {
            LevelChunkSection section = sections[(y - minY) >> 4];
            if (section == null || section.hasOnlyAir()) {
                y = ((y - minY) & ~15) + minY - 1;
                continue;
            }
            if (type.isOpaque(section.getBlockState(x, y & 15, z))) return y + 1;
            y--;
        }
        return minY;
    }

    public enum Types {
        WORLD_SURFACE_WG(s -> !s.isAir()),
        WORLD_SURFACE(s -> !s.isAir()),
        OCEAN_FLOOR_WG(s -> s.blocksMotion() && !s.isFluid()),
        OCEAN_FLOOR(s -> s.blocksMotion() && !s.isFluid()),
        MOTION_BLOCKING(s -> s.blocksMotion() || s.isFluid()),
        /**
         * Only oak leaves are left out here; Minecraft's type leaves out every leaves block.
         */
        MOTION_BLOCKING_NO_LEAVES(s -> (s.blocksMotion() || s.isFluid()) && !s.is(Blocks.OAK_LEAVES));

        private final Predicate<BlockState> opaque;

        Types(Predicate<BlockState> opaque) {
            this.opaque = opaque;
        }

        /** Whether a block of this state sets the column's height. */
        public boolean isOpaque(BlockState state) { return opaque.test(state); }
    }
}
