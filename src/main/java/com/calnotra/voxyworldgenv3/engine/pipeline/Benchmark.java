package com.calnotra.voxyworldgenv3.engine.pipeline;

import com.calnotra.voxyworldgenv3.VoxyWorldGenV3;
import com.calnotra.voxyworldgenv3.config.Config;
import com.calnotra.voxyworldgenv3.engine.EngineContext;
import com.calnotra.voxyworldgenv3.engine.Target;
import com.calnotra.voxyworldgenv3.lod.LodChunk;
import com.calnotra.voxyworldgenv3.util.NamedThreads;
import com.sun.management.OperatingSystemMXBean;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryType;
import java.lang.management.MemoryUsage;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import net.minecraft.server.level.ServerLevel;

/**
 * Raw throughput benchmark: generates a square of chunks tile by tile with
 * this pipeline on its own worker pool and reports chunks/second, resource
 * use, the worst average tick observed while it ran and a fingerprint of the
 * built LOD columns. One at a time.
 */
public final class Benchmark {

    /**
     * Gate for one run at a time; only the run's finally block, or a failed thread start, clears
     * it.
     */
    private static final AtomicBoolean RUNNING = new AtomicBoolean();
    /** Summed build-stage nanos of the run in flight. */
    static final AtomicLong buildNanos = new AtomicLong();
    /** Process-wide LOD observer, set only during a run (one at a time). */
    static volatile Consumer<LodChunk> observer;

    private Benchmark() {
    }

    public static boolean isRunning() {
        return RUNNING.get();
    }

    /** Start in the background; progress and the final verdict arrive via {@code report}. */
    public static void start(EngineContext ctx, ServerLevel level,
                             int centerX, int centerZ, int radiusChunks,
                             Consumer<String> report) {
        // Atomic check-and-set, so two concurrent starts cannot both pass.
        if (!RUNNING.compareAndSet(false, true)) {
            report.accept("a benchmark is already running");
            return;
        }
        // If the thread cannot be created or started, clear the flag so later runs are not locked
        // out.
        try {
            Thread thread = new Thread(() -> run(ctx, level, centerX, centerZ, radiusChunks, report),
                    "voxygen-bench");
            // Daemon, so a run in progress never keeps the JVM alive.
            thread.setDaemon(true);
            thread.start();
        } catch (Throwable t) {
            RUNNING.set(false);
            throw t;
        }
    }

    private static void run(EngineContext ctx, ServerLevel level,
                            int centerX, int centerZ, int radius, Consumer<String> report) {
        ThreadPoolExecutor pool = null;
        StageRunner runner = null;
        Thread sampler = null;
        try {
            int threads = Config.resolvedThreads();
            int size = Config.resolvedTileSize();
            // An own pool: benchmark tasks must never queue behind live gen.
            pool = new ThreadPoolExecutor(threads, threads, 30L, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<>(),
                    NamedThreads.factory("voxygen-bench-worker", Config.DATA.threadPriority));
            runner = new StageRunner(pool);
            DimPipeline dim = new DimPipeline(ctx.server(), level);
            // The fixed anchor that keeps the requested square alive during sweeps.
            List<Target> anchor = List.of(
                    new Target(UUID.randomUUID(), null, level, centerX, centerZ, true));

            // floorDiv rounds down for negative coordinates. Example: centre 0, radius 10, tile
            // size 8 gives tiles -2..1 on each axis, 16 tiles covering chunks -16..15.
            int minTileX = Math.floorDiv(centerX - radius, size);
            int maxTileX = Math.floorDiv(centerX + radius, size);
            int minTileZ = Math.floorDiv(centerZ - radius, size);
            int maxTileZ = Math.floorDiv(centerZ + radius, size);
            int tiles = (maxTileX - minTileX + 1) * (maxTileZ - minTileZ + 1);
            report.accept(String.format(Locale.ROOT,
                    "benchmark: %d tiles of %dx%d chunks on %d threads", tiles, size, size, threads));

            // Observe every built LOD column and fold an order-independent
            // hash: XOR is commutative, so completion order cancels out.
            buildNanos.set(0L);
            AtomicLong fingerprint = new AtomicLong();
            // A column observed twice XORs to nothing and drops out of the fingerprint.
            observer = lod -> fingerprint.accumulateAndGet(
                    Fingerprint.of(lod), (a, b) -> a ^ b);
            // Process CPU and GC time bracket the run.
            long gcBefore = gcMillis();
            long cpuBefore = cpuNanos();
            // Sampled every 100 ms: peak used heap, and heap usage after the
            // last collection as the live figure.
            AtomicLong peak = new AtomicLong();
            AtomicLong live = new AtomicLong();
            sampler = new Thread(() -> {
                try {
                    while (true) {
                        Runtime rt = Runtime.getRuntime();
                        // Used heap is total minus free memory.
                        peak.accumulateAndGet(rt.totalMemory() - rt.freeMemory(), Math::max);
                        long after = 0L;
                        for (MemoryPoolMXBean memoryPool : ManagementFactory.getMemoryPoolMXBeans()) {
                            // Pools without collection usage return null and are skipped; only
                            // heap pools are summed.
                            MemoryUsage u = memoryPool.getCollectionUsage();
                            if (u != null && memoryPool.getType() == MemoryType.HEAP) after += u.getUsed();
                        }
                        live.accumulateAndGet(after, Math::max);
                        Thread.sleep(100L);
                    }
                } catch (InterruptedException ignored) {
                } // the run ended
            }, "voxygen-bench-heap");
            sampler.setDaemon(true);
            sampler.start();

            long start = System.nanoTime();
            long finished = 0;
            long failed = 0;
            double worstMspt = 0;
            int peakNodes = 0;
            int peakStarts = 0;
            for (int tz = minTileZ; tz <= maxTileZ; ++tz) {
                for (int tx = minTileX; tx <= maxTileX; ++tx) {
                    // Tiles run one after another; each job's run returns its finished count.
                    TileJob job = new TileJob(ctx, dim, runner, List.of(),
                            threads, tx * size, tz * size, size, false);
                    finished += job.run();
                    failed += job.failedCount();
                    // Evict nodes outside the square plus a margin so the heap stays bounded.
                    dim.sweep(anchor, radius + 3 * size);
                    // Taken from the live server monitor, so this reflects normal ticks while the
                    // benchmark loads the machine.
                    worstMspt = Math.max(worstMspt, ctx.monitor().mspt());
                    peakNodes = Math.max(peakNodes, dim.nodes.size());
                    peakStarts = Math.max(peakStarts, dim.startsCache.size());
                }
            }
            // Elapsed time is taken before the sampler stops and the reports are formatted.
            double seconds = (System.nanoTime() - start) / 1e9;
            sampler.interrupt();
            // Cleared before reporting so later LOD builds are no longer folded in.
            observer = null;
            report.accept(String.format(Locale.ROOT,
                    "benchmark resources: lod build cpu %.1fs, peak nodes %d, peak starts %d, live-after-gc %d MB, peak heap %d MB, cpu %.1fs, gc %d ms, fingerprint %016x",
                    buildNanos.get() / 1e9,
                    peakNodes, peakStarts,
                    live.get() >> 20, peak.get() >> 20,
                    (cpuNanos() - cpuBefore) / 1e9, gcMillis() - gcBefore,
                    fingerprint.get()));
            report.accept(String.format(Locale.ROOT,
                    "benchmark done: %d chunks in %.1fs = %.1f chunks/s, worst average tick %.1f ms, %d failed",
                    finished, seconds, finished / seconds, worstMspt, failed));
        } catch (Throwable t) {
            VoxyWorldGenV3.LOGGER.error("benchmark failed", t);
            report.accept("benchmark failed: " + t);
        } finally {
            // Runs on success and failure alike, so the pool and the sampler are torn down and the
            // gate reopens either way.
            if (runner != null) runner.abort();
            if (pool != null) pool.shutdownNow();
            if (sampler != null) sampler.interrupt();
            RUNNING.set(false);
        }
    }

    /** Total collection time across all collectors, in millis. */
    private static long gcMillis() {
        long total = 0;
        for (GarbageCollectorMXBean gc : ManagementFactory.getGarbageCollectorMXBeans()) {
            // Collectors report -1 when the time is undefined; clamping keeps that out of the sum.
            total += Math.max(0, gc.getCollectionTime());
        }
        return total;
    }

    /** Process CPU time in nanos, or 0 when unavailable. */
    private static long cpuNanos() {
        // Only the com.sun variant exposes process CPU time; otherwise the reported CPU figure is
        // 0.
        return ManagementFactory.getOperatingSystemMXBean() instanceof
                OperatingSystemMXBean os ? os.getProcessCpuTime() : 0L;
    }
}
