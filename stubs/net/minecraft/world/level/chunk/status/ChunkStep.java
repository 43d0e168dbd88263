// Stand-in for Minecraft's ChunkStep: one generation step, its dependencies and its work.
package net.minecraft.world.level.chunk.status;

import java.util.concurrent.CompletableFuture;
import net.minecraft.server.level.GenerationChunkHolder;
import net.minecraft.util.StaticCache2D;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ProtoChunk;

/**
 * This record lacks the accumulated dependencies and the block state write radius that Minecraft's
 * ChunkStep also carries.
 */
public record ChunkStep(ChunkStatus targetStatus, ChunkDependencies directDependencies, Task task) {

    /** The status's work on the chunk; returns the chunk (or the one replacing it). */
    @FunctionalInterface
    public interface Task {
        ChunkAccess doWork(WorldGenContext context, ChunkStep step, StaticCache2D<GenerationChunkHolder> cache, ChunkAccess chunk);
    }

    /** Runs the work inline (unless the chunk is already there) and sets the persisted status. */
    public CompletableFuture<ChunkAccess> apply(WorldGenContext context, StaticCache2D<GenerationChunkHolder> cache, ChunkAccess chunk) {
        if (chunk.getPersistedStatus().isOrAfter(targetStatus)) {
            return CompletableFuture.completedFuture(chunk);
        }
        try {
            ChunkAccess result = task.doWork(context, this, cache, chunk);
            if (result instanceof ProtoChunk proto && proto.getPersistedStatus().isBefore(targetStatus)) {
                proto.setPersistedStatus(targetStatus);
            }
            return CompletableFuture.completedFuture(result);
        } catch (RuntimeException e) {
            return CompletableFuture.failedFuture(e);
        }
    }
}
