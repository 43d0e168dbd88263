/*
 * Runs background chunk generation for a list of targets on one coordinator thread, which each
 * round asks the seed finder for a chunk per target and generates the tile around that chunk on a
 * worker pool. start builds the pool, the stage runner and the coordinator, and stop tears them
 * down in that order before resetting the published counters. update and forget may be called from
 * any thread; they only hand values over through a volatile list and a concurrent queue, which the
 * coordinator reads at the top of each round. The dimension map, finder, smoothed load and failure
 * counts belong to the coordinator, and stop clears the map only once that thread has ended.
 */
package com.calnotra.voxyworldgenv3.engine.pipeline;

import com.calnotra.voxyworldgenv3.VoxyWorldGenV3;
import com.calnotra.voxyworldgenv3.config.Config;
import com.calnotra.voxyworldgenv3.engine.EngineContext;
import com.calnotra.voxyworldgenv3.engine.GenEngine;
import com.calnotra.voxyworldgenv3.engine.Target;
import com.calnotra.voxyworldgenv3.engine.scan.ScanMath;
import com.calnotra.voxyworldgenv3.engine.scan.SeedFinder;
import com.calnotra.voxyworldgenv3.ledger.Ledger;
import com.calnotra.voxyworldgenv3.util.NamedThreads;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public final class PipelineEngine implements GenEngine {

    /**
     * A seed whose tile ends without the seed chunk finished this many times has its whole tile
     * written to the ledger as done.
     */
    private static final int MAX_SEED_FAILURES = 3;
    /**
     * The remaining count is recomputed at most once per five seconds of wall-clock time.
     */
    private static final long REMAINING_INTERVAL_MS = 5_000;

    private EngineContext ctx;
    private ThreadPoolExecutor pool;
    private StageRunner runner;
    private Thread coordinator;
    private int threads;

    private volatile boolean running;
    private volatile List<Target> targets = List.of();
    /**
     * Written only by the coordinator; volatile so inFlight() callers on other threads see the
     * latest value.
     */
    private volatile int inFlight;
    /**
     * Stays -1 until the first count after start, and is set back to -1 by stop.
     */
    private volatile int remaining = -1;
    /**
     * Lets forget() run on any thread while the finder itself is only touched by the coordinator,
     * which drains this queue each round.
     */
    private final ConcurrentLinkedQueue<UUID> forgotten = new ConcurrentLinkedQueue<>();

    /**
     * A plain HashMap, so stop clears it only when the coordinator is no longer alive.
     */
    private final Map<ResourceKey<Level>, DimPipeline> dims = new HashMap<>();
    private final SeedFinder finder = new SeedFinder();
    /**
     * Starts at full load, so the first rounds use close to every thread.
     */
    private double smoothedLoad = 1.0;
    /**
     * Zero at first, so the first updateRemaining call counts at once.
     */
    private long lastRemainingAt;

    @Override
    public String name() {
        return "pipeline";
    }

    @Override
    public void start(EngineContext context) {
        this.ctx = context;
        this.threads = Config.resolvedThreads();
        this.pool = new ThreadPoolExecutor(threads, threads, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(),
                NamedThreads.factory("voxygen-worker", Config.DATA.threadPriority));
        // Idle workers exit after 30 seconds, so a paused engine keeps no pool threads alive.
        this.pool.allowCoreThreadTimeOut(true);
        this.runner = new StageRunner(pool);
        // Set before the coordinator starts, otherwise its loop would exit at once.
        this.running = true;
        this.coordinator = new Thread(this::loop, "voxygen-coordinator");
        this.coordinator.setDaemon(true);
        // Thread.setPriority throws for values outside 1..10, so the configured priority is
        // clamped first.
        this.coordinator.setPriority(Math.clamp(Config.DATA.threadPriority, Thread.MIN_PRIORITY, Thread.MAX_PRIORITY));
        this.coordinator.start();
        VoxyWorldGenV3.LOGGER.info("pipeline engine started with {} threads, tile size {}",
                threads, Config.resolvedTileSize());
    }

    @Override
    public void stop() {
        // Cleared first so the loop and runner see the stop before they are woken.
        running = false;
        if (runner != null) {
            runner.abort();
        }
        if (coordinator != null) {
            // Wakes the coordinator from its sleeps, which ends the loop through the
            // InterruptedException branch.
            coordinator.interrupt();
        }
        if (pool != null) {
            pool.shutdownNow();
        }
        try {
            if (coordinator != null) {
                coordinator.join(10_000);
            }
            if (pool != null) {
                pool.awaitTermination(5, TimeUnit.SECONDS);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // If the join timed out the coordinator may still use the map, so it is left alone.
        if (coordinator == null || !coordinator.isAlive()) {
            dims.clear();
        }
        targets = List.of();
        inFlight = 0;
        remaining = -1;
        VoxyWorldGenV3.LOGGER.info("pipeline engine stopped");
    }

    @Override
    public void forget(UUID id) {
        forgotten.add(id);
    }

    @Override
    public void update(List<Target> next) {
        this.targets = List.copyOf(next);
    }

    @Override
    public int inFlight() {
        return inFlight;
    }

    @Override
    public int remaining() {
        return remaining;
    }

    private void loop() {
        // Shifts which target goes first each round; with three targets, round 4 starts at index
        // 1.
        int rotate = 0;
        while (running) {
            try {
                UUID id;
                while ((id = forgotten.poll()) != null) {
                    finder.forget(id);
                }
                // Read once so the whole round uses one list even if update replaces it meanwhile.
                List<Target> snapshot = targets;
                if (!Config.DATA.enabled || snapshot.isEmpty()) {
                    sleep(200);
                    continue;
                }
                double load = ctx.monitor().loadFactor();
                // A load factor of zero or below skips the round without touching smoothedLoad.
                if (load <= 0.0) {
                    sleep(100);
                    continue;
                }
                smoothedLoad = ScanMath.smooth(smoothedLoad, load);
                // With 8 threads and a smoothed load of 0.3, ceil(2.4) gives 3 workers; any
                // positive load gives at least 1.
                int parallel = Math.max(1, (int) Math.ceil(threads * smoothedLoad));

                boolean worked = false;
                for (int k = 0; k < snapshot.size() && running; k++) {
                    Target t = snapshot.get((rotate + k) % snapshot.size());
                    // Local targets are always served; others are skipped for the round while
                    // their sink reports congestion.
                    if (t.local() || !ctx.router().sink().congested(t.id())) {
                        Ledger ledger = ctx.ledgers().get(t.id(), t.dimension());
                        long seed = finder.next(t, ledger);
                        // SeedFinder.NONE from the finder means this target has nothing to do right
                        // now.
                        if (seed != SeedFinder.NONE) {
                            runJob(t, ledger, seed, snapshot, parallel);
                            worked = true;
                        }
                    }
                }
                rotate++;
                updateRemaining(snapshot);
                // Sleeps only when no target had a seed, so busy rounds follow each other
                // directly.
                if (!worked) {
                    sleep(250);
                }
            } catch (InterruptedException e) {
                break;
            } catch (Throwable t) {
                VoxyWorldGenV3.LOGGER.error("pipeline loop error", t);
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
    }

    private void runJob(Target target, Ledger ledger, long seed, List<Target> snapshot, int parallel) {
        ServerLevel level = target.level();
        // Created on first use per dimension and reused for later jobs until stop clears the map.
        DimPipeline dim = dims.computeIfAbsent(level.dimension(), key -> new DimPipeline(ctx.server(), level));
        int size = Config.resolvedTileSize();
        int seedX = ChunkPos.getX(seed);
        int seedZ = ChunkPos.getZ(seed);
        // floorDiv keeps negative chunks in the right tile: size 16 and seedX -1 give x0 = -16, a
        // tile covering -16..-1.
        int x0 = Math.floorDiv(seedX, size) * size;
        int z0 = Math.floorDiv(seedZ, size) * size;
        // Reports the whole tile while the job runs; the finally resets it even when run throws.
        inFlight = size * size;
        TileJob job = new TileJob(ctx, dim, runner, snapshot, parallel, x0, z0, size);
        try {
            job.run();
        } finally {
            inFlight = 0;
        }
        // A job counts as a success only if the seed chunk itself finished, whatever happened to
        // the rest of the tile.
        if (job.finished(seedX, seedZ)) {
            dim.seedFailures.remove(seed);
        } else if (running) {
            int fails = dim.seedFailures.addTo(seed, 1) + 1;
            // With the limit of 3, the third unfinished run abandons the tile and clears the
            // seed's counter.
            if (fails >= MAX_SEED_FAILURES) {
                abandon(ledger, x0, z0, size, target);
                dim.seedFailures.remove(seed);
            }
        }
        // The sweep margin adds three tiles to the radius; radius 64 and size 16 give 112.
        dim.sweep(snapshot, Config.DATA.radius + 3 * size);
    }

    private void abandon(Ledger ledger, int x0, int z0, int size, Target target) {
        VoxyWorldGenV3.LOGGER.warn("giving up on the tile at chunk {},{} after repeated failures", x0, z0);
        // Writes every chunk of the tile to the ledger, generated or not; size 16 adds 256
        // entries.
        for (int z = z0; z < z0 + size; z++) {
            for (int x = x0; x < x0 + size; x++) {
                ledger.add(ChunkPos.pack(x, z));
            }
        }
    }

    private void updateRemaining(List<Target> snapshot) {
        long now = System.currentTimeMillis();
        if (now - lastRemainingAt < REMAINING_INTERVAL_MS || snapshot.isEmpty()) {
            return;
        }
        lastRemainingAt = now;
        // Only the first target in the snapshot is counted.
        Target t = snapshot.get(0);
        remaining = ScanMath.countMissing(t, ctx.ledgers().get(t.id(), t.dimension()), Config.DATA.radius);
    }

    private static void sleep(long ms) throws InterruptedException {
        Thread.sleep(ms);
    }
}
