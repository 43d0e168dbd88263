package com.calnotra.voxyworldgenv3.engine.pipeline;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;

/** One chunk's position in its climb through the vanilla statuses. */
final class Node {
    final int x;
    final int z;
    final PrivateHolder holder;
    /** Current chunk state. */
    volatile ProtoChunk chunk;
    /** Set when generation of this chunk failed. */
    volatile boolean failed;

    Node(int x, int z, ProtoChunk chunk) {
        this.x = x;
        this.z = z;
        this.chunk = chunk;
        // The holder keeps a back-reference to this node; the shared empty holder has null
        // instead.
        this.holder = new PrivateHolder(new ChunkPos(x, z), this);
    }

    ChunkStatus status() {
        // The status is read from the current chunk, so it changes when the chunk is swapped.
        return chunk.getPersistedStatus();
    }

    boolean atLeast(ChunkStatus status) {
        return status().isOrAfter(status);
    }
}
