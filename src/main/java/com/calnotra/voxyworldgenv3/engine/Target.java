package com.calnotra.voxyworldgenv3.engine;

import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/** An immutable snapshot of one viewer, taken from the main thread each tick. */
public record Target(UUID id, ServerPlayer player, ServerLevel level, int chunkX, int chunkZ, boolean local) {

    public ResourceKey<Level> dimension() {
        return level.dimension();
    }

    /** Squared chunk distance to {@code (cx, cz)} from this target. */
    public long chunkDistSq(int cx, int cz) {
        // Squared so callers compare against radius times radius without a square root.
        long dx = cx - chunkX;
        long dz = cz - chunkZ;
        // Example: from (0, 0) to (3, 4) gives 9 + 16 = 25.
        return dx * dx + dz * dz;
    }
}
