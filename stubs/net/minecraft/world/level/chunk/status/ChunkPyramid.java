// Stand-in for Minecraft's ChunkPyramid: the generation steps, one per status, with their dependencies and work.
package net.minecraft.world.level.chunk.status;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.levelgen.Heightmap;

public final class ChunkPyramid {
    public static final ChunkPyramid GENERATION_PYRAMID = build();

    private final Map<ChunkStatus, ChunkStep> steps;

    private ChunkPyramid(Map<ChunkStatus, ChunkStep> steps) {
        this.steps = steps;
    }

    public ChunkStep getStepTo(ChunkStatus status) {
        return steps.get(status);
    }

    private static ChunkPyramid build() {
        Map<ChunkStatus, ChunkStep> steps = new HashMap<>();
        ChunkStep.Task none = (ctx, step, cache, chunk) -> chunk;
        add(steps, ChunkStatus.EMPTY, List.of(), none);
        add(steps, ChunkStatus.STRUCTURE_STARTS, List.of(ChunkStatus.EMPTY), (ctx, step, cache, chunk) -> {
            ServerLevel level = ctx.level();
            ctx.generator().createStructures(level.registryAccess(), level.getChunkSource().getGeneratorState(),
                    level.structureManager(), chunk, ctx.structureManager(), level.dimension());
            return chunk;
        });
        // Radius 8: a chunk would take references from starts that far away (there are none: no structures).
        add(steps, ChunkStatus.STRUCTURE_REFERENCES, Collections.nCopies(9, ChunkStatus.STRUCTURE_STARTS), none);
        add(steps, ChunkStatus.BIOMES, List.of(ChunkStatus.STRUCTURE_REFERENCES), (ctx, step, cache, chunk) -> {
            ctx.generator().createBiomes(chunk);
            return chunk;
        });
        add(steps, ChunkStatus.NOISE, List.of(ChunkStatus.BIOMES), (ctx, step, cache, chunk) -> {
            ctx.generator().fillTerrain(chunk);
            Heightmap.primeHeightmaps(chunk, EnumSet.allOf(Heightmap.Types.class));
            return chunk;
        });
        add(steps, ChunkStatus.SURFACE, List.of(ChunkStatus.NOISE), none);
        add(steps, ChunkStatus.CARVERS, List.of(ChunkStatus.SURFACE), none);
        // Features write into the 3x3 chunks around; neighbours need their terrain only.
        add(steps, ChunkStatus.FEATURES, List.of(ChunkStatus.CARVERS, ChunkStatus.TERRAIN), (ctx, step, cache, chunk) -> {
            ctx.generator().applyBiomeDecoration(new WorldGenRegion(ctx.level(), cache, step, chunk), chunk);
            Heightmap.primeHeightmaps(chunk, ChunkStatus.FINAL_HEIGHTMAPS);
            return chunk;
        });
        // INITIALIZE_LIGHT does no work here, while Minecraft's step has the light engine set up
        // the chunk's light sections before LIGHT.
        add(steps, ChunkStatus.INITIALIZE_LIGHT, List.of(ChunkStatus.FEATURES), none);
        // Light once the neighbours' features (which may write into this chunk) are done.
        add(steps, ChunkStatus.LIGHT, List.of(ChunkStatus.INITIALIZE_LIGHT, ChunkStatus.FEATURES), (ctx, step, cache, chunk) -> {
            ctx.lightEngine().lightChunk(chunk);
            return chunk;
        });
        // SPAWN does nothing here; Minecraft's step spawns the chunk's original mobs.
        add(steps, ChunkStatus.SPAWN, List.of(ChunkStatus.LIGHT), none);
        // FULL here only wraps the proto chunk in a LevelChunk, inline. Minecraft's step does this
        // on the main thread executor and also loads the chunk's entities and block entities.
        add(steps, ChunkStatus.FULL, List.of(ChunkStatus.SPAWN),
                (ctx, step, cache, chunk) -> chunk instanceof ProtoChunk proto ? new LevelChunk(ctx.level(), proto) : chunk);
        return new ChunkPyramid(Map.copyOf(steps));
    }

    private static void add(Map<ChunkStatus, ChunkStep> steps, ChunkStatus target, List<ChunkStatus> direct, ChunkStep.Task task) {
        steps.put(target, new ChunkStep(target, new ChunkDependencies(direct), task));
    }
}
