// Stand-in for Minecraft's ChunkDependencies: the status a step needs at each distance (in chunks) from its chunk.
package net.minecraft.world.level.chunk.status;

import java.util.List;

public final class ChunkDependencies {
    private final ChunkStatus[] byDistance;

    /** Entry d: the status chunks at Chebyshev distance d must have reached (null: none needed). */
    public ChunkDependencies(List<ChunkStatus> byDistance) {
        this.byDistance = byDistance.toArray(new ChunkStatus[0]);
    }

    public int size() { return byDistance.length; }

    public ChunkStatus get(int distance) { return byDistance[distance]; }
}
