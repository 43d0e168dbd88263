// Stand-in for Minecraft's GenerationChunkHolder: what a generation step's cache holds for one chunk position.
package net.minecraft.server.level;

import java.util.concurrent.CompletableFuture;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;

public abstract class GenerationChunkHolder {
    private final ChunkPos pos;

    protected GenerationChunkHolder(ChunkPos pos) {
        this.pos = pos;
    }

    /** The chunk if it has reached status, else null; this base holds none. */
    public ChunkAccess getChunkIfPresentUnchecked(ChunkStatus status) { return null; }

    protected abstract void addSaveDependency(CompletableFuture<?> future);

    public abstract int getTicketLevel();

    public abstract int getQueueLevel();
}
