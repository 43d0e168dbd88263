// Stand-in for Minecraft's WorldGenRegion: the blocks of a step's chunk and its neighbours, as the step's cache holds them.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.util.StaticCache2D;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStep;
import net.minecraft.world.level.levelgen.Heightmap;

public class WorldGenRegion {
    private final ServerLevel level;
    private final StaticCache2D<? extends GenerationChunkHolder> cache;
    private final ChunkStep step;
    private final ChunkAccess center;

    public WorldGenRegion(ServerLevel level, StaticCache2D<? extends GenerationChunkHolder> cache, ChunkStep step, ChunkAccess center) {
        this.level = level;
        this.cache = cache;
        this.step = step;
        this.center = center;
    }

    public ServerLevel getLevel() { return level; }

    public long getSeed() { return level.getSeed(); }

    /** The chunk at (x, z): the centre, or a neighbour that reached the status the step needs at its distance. */
    public ChunkAccess getChunk(int x, int z) {
        ChunkAccess chunk = chunkOrNull(x, z);
        if (chunk == null) throw new IllegalStateException("Requested chunk " + x + ", " + z + " is not in the region of " + center.getPos());
        return chunk;
    }

    /** The stand-in never blends with old chunks. */
    public boolean isOldChunkAround(ChunkPos pos, int range) { return false; }

    /** Air outside the region. */
    public BlockState getBlockState(BlockPos pos) {
        // Minecraft's WorldGenRegion reads blocks through getChunk, which throws for a chunk
        // outside the region instead of returning air.
        ChunkAccess chunk = chunkOrNull(pos.getX() >> 4, pos.getZ() >> 4);
        return chunk == null ? Blocks.AIR.defaultBlockState() : chunk.getBlockState(pos);
    }

    /** False (and nothing set) outside the region or the build height. */
    public boolean setBlockState(BlockPos pos, BlockState state) {
        ChunkAccess chunk = chunkOrNull(pos.getX() >> 4, pos.getZ() >> 4);
        if (chunk == null || pos.getY() < chunk.getMinY() || pos.getY() > chunk.getMaxY()) return false;
        chunk.setBlockState(pos, state);
        return true;
    }

    public int getHeight(Heightmap.Types type, int x, int z) {
        return getChunk(x >> 4, z >> 4).getHeight(type, x, z);
    }

    /** The biome stored in the chunk at pos (y clamped into the chunk). */
    public Holder<Biome> getBiome(BlockPos pos) {
        // Minecraft resolves this through the biome manager's zoomed lookup, so a block may take a
        // neighbouring 4×4×4 cell's biome; here it is always the cell that contains the block.
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4).getNoiseBiome(pos.getX() >> 2, pos.getY() >> 2, pos.getZ() >> 2);
    }

    private ChunkAccess chunkOrNull(int x, int z) {
        ChunkPos c = center.getPos();
        if (x == c.x() && z == c.z()) return center;
        int distance = Math.max(Math.abs(x - c.x()), Math.abs(z - c.z()));
        if (!cache.contains(x, z) || distance >= step.directDependencies().size()) return null;
        return cache.get(x, z).getChunkIfPresentUnchecked(step.directDependencies().get(distance));
    }
}
