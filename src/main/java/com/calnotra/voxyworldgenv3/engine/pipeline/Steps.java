/*
 * Resolves the generation steps the tile pipeline uses from the vanilla generation pyramid and
 * runs them against a dimension's private nodes. apply builds a neighbour cache from the
 * dimension's holders and swaps in the chunk a step returns, while structureStarts handles the
 * first status directly and reuses starts the dimension has stored.
 */
package com.calnotra.voxyworldgenv3.engine.pipeline;

import java.util.Map;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.GenerationChunkHolder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.StaticCache2D;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.chunk.status.ChunkPyramid;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.chunk.status.ChunkStep;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/**
 * The generation steps, and how each is run against the private layer.
 */
final class Steps {

    /**
     * Resolved once at class load; each is the pyramid step that ends at the named status.
     */
    static final ChunkStep REFERENCES = step(ChunkStatus.STRUCTURE_REFERENCES);
    static final ChunkStep BIOMES = step(ChunkStatus.BIOMES);
    static final ChunkStep TERRAIN = step(ChunkStatus.TERRAIN);
    static final ChunkStep FEATURES = step(ChunkStatus.FEATURES);

    private Steps() {
    }

    private static ChunkStep step(ChunkStatus status) {
        return ChunkPyramid.GENERATION_PYRAMID.getStepTo(status);
    }

    /**
     * Runs one step over a node's dependency cache.
     *
     * <p>The cache passed here holds private holders, so a step that reads its
     * neighbours finds the pipeline's own chunks.
     */
    static void apply(DimPipeline dim, Node node, ChunkStep step) {
        // The dependency count minus one is the widest radius the step reads; two entries give
        // radius 1, a 3x3 cache, and an empty list gives 0.
        int radius = Math.max(0, step.directDependencies().size() - 1);
        StaticCache2D<GenerationChunkHolder> cache =
                StaticCache2D.create(node.x, node.z, radius, dim::holderAt);
        // join blocks the worker until the step is done, and a failure surfaces as an exception to
        // the caller.
        ChunkAccess result = step.apply(dim.context, cache, node.chunk).join();
        // Only a different ProtoChunk replaces the node's chunk; any other result leaves it as is.
        if (result instanceof ProtoChunk proto && proto != node.chunk) {
            node.chunk = proto;
        }
    }

    /**
     * Places structure starts, reusing starts already cached for the chunk.
     */
    static void structureStarts(MinecraftServer server, DimPipeline dim, Node node) {
        long key = node.chunk.getPos().pack();
        Map<Structure, StructureStart> cached = dim.startsCache.get(key);
        // A cache hit skips structure creation entirely.
        if (cached != null) {
            node.chunk.setAllStarts(cached);
        } else {
            ServerLevel level = dim.level;
            // With structures disabled in the world settings no starts are created, but the status
            // still advances below.
            if (server.getWorldGenSettings().options().generateStructures()) {
                dim.context.generator().createStructures(
                        level.registryAccess(),
                        level.getChunkSource().getGeneratorState(),
                        level.structureManager(),
                        node.chunk,
                        dim.context.structureManager(),
                        level.dimension());
            }
            // Only non-empty start maps are stored, so chunks without starts are computed again on
            // each visit.
            if (!node.chunk.getAllStarts().isEmpty()) {
                dim.rememberStarts(key, node.chunk.getAllStarts());
            }
        }
        // Set on both paths so later stages that check status treat this chunk as past structure
        // starts.
        node.chunk.setPersistedStatus(ChunkStatus.STRUCTURE_STARTS);
    }
}
