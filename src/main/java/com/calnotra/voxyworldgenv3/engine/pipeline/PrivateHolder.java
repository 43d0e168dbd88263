package com.calnotra.voxyworldgenv3.engine.pipeline;

import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.GenerationChunkHolder;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;

import org.jspecify.annotations.Nullable;

/**
 * A chunk holder backed by a pipeline node.
 *
 * <p>It returns the node's chunk directly once that chunk has reached the
 * requested status, and reports no ticket or queue level.
 */
final class PrivateHolder extends GenerationChunkHolder {

    private final @Nullable Node node;

    PrivateHolder(ChunkPos pos, @Nullable Node node) {
        super(pos);
        this.node = node;
    }

    @Override
    public @Nullable ChunkAccess getChunkIfPresentUnchecked(ChunkStatus status) {
        // A null node stands for a position outside the pipeline, which reads as absent.
        if (node == null) {
            return null;
        }
        ChunkAccess chunk = node.chunk;
        // A chunk still below the requested status reads as absent, not as partially generated.
        return chunk.getPersistedStatus().isOrAfter(status) ? chunk : null;
    }

    @Override
    protected void addSaveDependency(CompletableFuture<?> sync) {
    }

    @Override
    public int getTicketLevel() {
        // Both levels are fixed at 0 because no ticket system backs these holders.
        return 0;
    }

    @Override
    public int getQueueLevel() {
        return 0;
    }
}
