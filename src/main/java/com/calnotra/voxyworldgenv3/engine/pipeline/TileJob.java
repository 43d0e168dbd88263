package com.calnotra.voxyworldgenv3.engine.pipeline;

import com.calnotra.voxyworldgenv3.VoxyWorldGenV3;
import com.calnotra.voxyworldgenv3.config.Config;
import com.calnotra.voxyworldgenv3.config.LightMode;
import com.calnotra.voxyworldgenv3.engine.EngineContext;
import com.calnotra.voxyworldgenv3.engine.Target;
import com.calnotra.voxyworldgenv3.lod.LodBuilder;
import com.calnotra.voxyworldgenv3.lod.LodChunk;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;

/**
 * One pass over a {@code tileSize}x{@code tileSize} block of chunks.
 *
 * <p>Each step runs over a ring around the tile that narrows as the steps
 * advance: structure starts widest, then references, biomes and terrain, then
 * features, and finally only chunks whose whole neighbourhood reached features
 * are built and delivered.
 */
final class TileJob {

    /** Ring width around the tile for each step. */
    private static final int RING_FEATURES = 1;
    /**
     * Each step's ring is wider than the next so the next step's inputs exist. A 16-chunk tile
     * covers 38x38 for starts, 22x22 for references and biomes, 20x20 for terrain, and 18x18 for
     * features.
     */
    private static final int RING_TERRAIN = 2;
    private static final int RING_BIOMES = 3;
    private static final int RING_STARTS = 11;

    private final EngineContext ctx;
    private final DimPipeline dim;
    private final StageRunner runner;
    private final List<Target> targets;
    private final int parallel;
    private final int x0, z0, x1, z1;

    /**
     * Filled only in finish() after the runner has joined, so the set needs no locking.
     */
    private final LongOpenHashSet finished = new LongOpenHashSet();
    /** Workers only add to it; nodes are removed between stages. */
    private final ConcurrentLinkedQueue<Node> failures = new ConcurrentLinkedQueue<>();
    private final AtomicInteger failedCount = new AtomicInteger();
    private final boolean countStats;

    TileJob(EngineContext ctx, DimPipeline dim, StageRunner runner,
            List<Target> targets, int parallel, int x0, int z0, int size) {
        this(ctx, dim, runner, targets, parallel, x0, z0, size, true);
    }

    TileJob(EngineContext ctx, DimPipeline dim, StageRunner runner,
            List<Target> targets, int parallel, int x0, int z0, int size, boolean countStats) {
        this.countStats = countStats;
        this.ctx = ctx;
        this.dim = dim;
        this.runner = runner;
        this.targets = targets;
        this.parallel = parallel;
        this.x0 = x0;
        this.z0 = z0;
        this.x1 = x0 + size - 1;
        this.z1 = z0 + size - 1;
    }

    /** Returns the number of chunks finished by this job. */
    int run() {
        // Only the starts collect creates nodes. Later collects see just the nodes that already
        // exist.
        List<Node> all = collect(RING_STARTS, true, null);
        stage(all, n -> {
            if (!n.atLeast(ChunkStatus.STRUCTURE_STARTS)) {
                Steps.structureStarts(ctx.server(), dim, n);
            }
        });

        // Filtering on one exact status skips nodes already past the step as well as nodes still
        // behind it.
        stage(collect(RING_BIOMES, false, ChunkStatus.STRUCTURE_STARTS), n -> Steps.apply(dim, n, Steps.REFERENCES));
        stage(collect(RING_BIOMES, false, ChunkStatus.STRUCTURE_REFERENCES), n -> Steps.apply(dim, n, Steps.BIOMES));
        stage(collect(RING_TERRAIN, false, ChunkStatus.BIOMES), n -> Steps.apply(dim, n, Steps.TERRAIN));

        // Features touch their neighbours, so chunks are split into nine groups
        // by position modulo 3 and each group runs as its own stage; no two
        // chunks of one group are neighbours.
        List<Node>[] groups = new List[9];
        for (int i = 0; i < groups.length; i++) {
            groups[i] = new ArrayList<>();
        }
        for (Node n : collect(RING_FEATURES, false, ChunkStatus.TERRAIN)) {
            // Features need terrain across the whole 3x3 neighbourhood.
            if (!neighboursAtLeast(n, ChunkStatus.TERRAIN)) {
                continue;
            }
            int gx = Math.floorMod(n.x, 3);
            int gz = Math.floorMod(n.z, 3);
            // Group index is gx + 3 * gz. For example, chunk (4, -1) gives gx 1 and gz 2, so it
            // goes to group 7.
            groups[gx + gz * 3].add(n);
        }
        for (List<Node> group : groups) {
            stage(group, node -> Steps.apply(dim, node, Steps.FEATURES));
        }

        return finish();
    }

    /**
     * Builds and delivers the LOD of every chunk whose neighbourhood reached
     * features, then drops the finished nodes from the dimension.
     */
    private int finish() {
        List<Node> ready = new ArrayList<>();
        // Scans the terrain ring, but keeps only chunks whose full 3x3 neighbourhood reached
        // features.
        for (Node n : collect(RING_TERRAIN, false, null)) {
            if (!n.atLeast(ChunkStatus.FEATURES) || !neighboursAtLeast(n, ChunkStatus.FEATURES)) {
                continue;
            }
            ready.add(n);
        }
        stage(ready, node -> {
            // Only timed while a benchmark observer is set.
            var watch = Benchmark.observer;
            long t0 = watch != null ? ManagementFactory.getThreadMXBean().getCurrentThreadCpuTime() : 0L;
            var lod = build(node);
            if (watch != null) {
                Benchmark.buildNanos.addAndGet(
                        ManagementFactory.getThreadMXBean().getCurrentThreadCpuTime() - t0);
                watch.accept(lod);
            }
            ctx.router().deliver(dim.level, lod, targets);
            if (this.countStats) ctx.stats().chunkCompleted();
        });
        for (Node n : ready) {
            // Nodes that failed during the build were already removed by stage(), so they are
            // neither marked finished nor removed again.
            if (n.failed) {
                continue;
            }
            finished.add(ChunkPos.pack(n.x, n.z));
            dim.remove(n.x, n.z);
        }
        return finished.size();
    }

    /**
     * In {@code ACCURATE} mode, builds from the full 3x3 neighbourhood when all
     * of it is present; otherwise falls back to {@code SIMPLE} heightmap light.
     */
    private LodChunk build(Node n) {
        LightMode mode = Config.DATA.lightMode;
        if (mode == LightMode.ACCURATE) {
            var region = new ChunkAccess[9];
            boolean complete = true;
            for (int dz = -1; dz <= 1; dz++) {
                for (int dx = -1; dx <= 1; dx++) {
                    var m = dim.get(n.x + dx, n.z + dz);
                    if (m == null) {
                        complete = false;
                    } else {
                        // Row-major order with the centre chunk at index 4. For example, dx -1 and
                        // dz -1 give index 0.
                        region[(dz + 1) * 3 + (dx + 1)] = m.chunk;
                    }
                }
            }
            if (complete) {
                return LodBuilder.fromSolver(dim.level, region);
            }
            // The fallback applies per chunk, so ACCURATE and SIMPLE output can be mixed within
            // one tile.
            mode = LightMode.SIMPLE;
        }
        return LodBuilder.fromHeightmap(dim.level, n.chunk, mode);
    }

    int failedCount() {
        return failedCount.get();
    }

    boolean finished(int chunkX, int chunkZ) {
        return finished.contains(ChunkPos.pack(chunkX, chunkZ));
    }

    /**
     * Runs work on each node not already failed. A node that throws is
     * flagged and counted, and removed from the dimension once the stage has
     * finished; later stages skip it.
     */
    private void stage(List<Node> nodes, Consumer<Node> work) {
        runner.run(nodes, parallel, n -> {
            // A node that failed in an earlier stage is skipped for the rest of the job.
            if (n.failed) {
                return;
            }
            try {
                work.accept(n);
            } catch (Throwable t) {
                n.failed = true;
                this.failures.add(n);
                this.failedCount.incrementAndGet();
                if (this.countStats) ctx.stats().chunkFailed();
                VoxyWorldGenV3.LOGGER.warn("chunk {},{} failed: {}",
                        n.x, n.z, t.toString());
            }
        });
        // The runner has joined, so no worker still touches the map.
        Node broken;
        while ((broken = this.failures.poll()) != null) {
            dim.remove(broken.x, broken.z);
        }
    }

    /**
     * A null status accepts any status. Missing and failed nodes are always left out.
     */
    private List<Node> collect(int ring, boolean create, ChunkStatus exactly) {
        List<Node> out = new ArrayList<>();
        for (int z = z0 - ring; z <= z1 + ring; z++) {
            for (int x = x0 - ring; x <= x1 + ring; x++) {
                Node n = create ? dim.getOrCreate(x, z) : dim.get(x, z);
                if (n == null || n.failed) {
                    continue;
                }
                if (exactly == null || n.status() == exactly) {
                    out.add(n);
                }
            }
        }
        return out;
    }

    private boolean neighboursAtLeast(Node n, ChunkStatus status) {
        for (int dz = -1; dz <= 1; dz++) {
            for (int dx = -1; dx <= 1; dx++) {
                Node m = dim.get(n.x + dx, n.z + dz);
                // A missing or failed neighbour disqualifies the chunk.
                if (m == null || m.failed || !m.atLeast(status)) {
                    return false;
                }
            }
        }
        return true;
    }
}
