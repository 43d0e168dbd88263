/*
 * Mixin accessor that exposes private members of ServerChunkCache: the main-thread chunk future
 * lookup, the distance manager update step and the ticket storage field. Callers cast the cache to
 * this interface and call the prefixed methods, which forward to the named targets.
 */
package com.calnotra.voxyworldgenv3.mixin;

import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.ChunkResult;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.world.level.TicketStorage;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Exposes server chunk cache internals.
 */
@Mixin(ServerChunkCache.class)
public interface ServerChunkCacheAccessor {
   /**
    * Returns the cache's future for the chunk at x, z reaching the given status; load is passed
    * straight to the target method.
    */
   @Invoker("getChunkFutureMainThread")
   CompletableFuture<ChunkResult<ChunkAccess>> voxygen$getChunkFuture(int x, int z, ChunkStatus status, boolean load);

   @Invoker("runDistanceManagerUpdates")
   boolean voxygen$runDistanceManagerUpdates();

   @Accessor("ticketStorage")
   TicketStorage voxygen$ticketStorage();
}
