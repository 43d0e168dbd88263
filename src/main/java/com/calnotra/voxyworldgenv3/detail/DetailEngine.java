package com.calnotra.voxyworldgenv3.detail;

import com.calnotra.voxyworldgenv3.VoxyWorldGenV3;
import com.calnotra.voxyworldgenv3.config.Config;
import com.calnotra.voxyworldgenv3.engine.EngineContext;
import com.calnotra.voxyworldgenv3.engine.EngineManager;
import com.calnotra.voxyworldgenv3.engine.Target;
import com.calnotra.voxyworldgenv3.engine.scan.RingCursor;
import com.calnotra.voxyworldgenv3.ledger.Ledger;
import com.calnotra.voxyworldgenv3.lod.LodChunk;
import com.calnotra.voxyworldgenv3.util.NamedThreads;
import com.calnotra.voxyworldgenv3.voxy.VoxyBridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

/**
 * The Detail ring: everything between the normal radius and the far horizon, built from
 * sampled terrain and handed to Voxy through
 * {@link VoxyBridge#ingest}.
 *
 * <p>A ring cursor walks tiles around the local target; each tile's missing chunks are built
 * on a worker pool and recorded in a shared ledger so they are not built twice. Work is
 * paused while the engine's {@code loadFactor} is zero.
 */
public final class DetailEngine {

    /**
     * Ledger key shared by all players for chunks the Detail ring has built.
     */
    private static final UUID LEDGER_ID = new UUID(0L, 0x0044455441494C31L); // ASCII "DETAIL1"

    /** Tile edge length in chunks; tiles are sampled once and their chunks built one at a time. */
    private static final int TILE = 8;
    /** Ring cells walked per pass before yielding the loop; the cursor resumes where it stopped. */
    private static final int SCAN_BUDGET = 16_384;
    /** Tiles of centre movement before the cursor walks the ring again from the player's new square. */
    private static final int MOVE_RESET_TILES = 2;
    /** Delay before a finished cursor walks the ring again. */
    private static final long RESCAN_MILLIS = 5_000L;

    private EngineContext ctx;
    private ThreadPoolExecutor pool;
    private Thread thread;
    private volatile boolean running;
    private volatile List<Target> targets = List.of();

    private final AtomicLong done = new AtomicLong();
    private final AtomicLong failed = new AtomicLong();
    private volatile double perSecond;
    private volatile String state = "off";
    private volatile long total;
    private volatile boolean settled;

    private final Map<ResourceKey<Level>, DetailSampler> samplers = new HashMap<>();
    private final Map<ResourceKey<Level>, DetailDecorator> decorators = new HashMap<>();

    private final RingCursor cursor = new RingCursor();
    private ResourceKey<Level> cursorDimension;
    private long lastExhausted;
    private long rateStamp, rateBase;

    /** Starts the worker pool and the coordinator thread; every idle state is a reason string. */
    public void start(EngineContext context) {
        this.ctx = context;
        var threads = Config.resolvedThreads();
        // The core and maximum sizes are equal, so the unbounded queue takes any overflow. Core
        // threads may time out after 30 s idle, so an idle engine holds no threads.
        pool = new ThreadPoolExecutor(
                threads, threads, 30L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(),
                NamedThreads.factory("voxygen-detail", Config.DATA.threadPriority));
        pool.allowCoreThreadTimeOut(true);
        running = true;
        thread = new Thread(this::loop, "voxygen-detail-coordinator");
        thread.setDaemon(true);
        // Thread.setPriority throws on values outside MIN_PRIORITY..MAX_PRIORITY, so the
        // configured value is clamped first.
        thread.setPriority(Math.clamp(Config.DATA.threadPriority, Thread.MIN_PRIORITY, Thread.MAX_PRIORITY));
        thread.start();
    }

    public void stop() {
        running = false;
        if (thread != null) {
            // The interrupt wakes the coordinator from its sleep or from latch.await in run, and
            // it then returns.
            thread.interrupt();
        }
        if (pool != null) {
            // shutdownNow interrupts the tile workers. They also stop on their own once running is
            // false.
            pool.shutdownNow();
        }
        try {
            if (thread != null) {
                thread.join(5_000L);
            }
        } catch (InterruptedException ignored) {
            Thread.currentThread().interrupt();
        }
        // The per-dimension caches are plain HashMaps that only the coordinator touches. They are
        // cleared after the bounded join, so a restart builds fresh ones.
        samplers.clear();
        decorators.clear();
        targets = List.of();
        state = "off";
    }

    /** Replaces the current targets; the first local one is the origin. */
    public void update(List<Target> next) {
        // Snapshot copy, so the coordinator never sees the caller's list change during a pass.
        targets = List.copyOf(next);
    }

    public long done() {
        return done.get();
    }

    public long failed() {
        return failed.get();
    }

    public double chunksPerSecond() {
        return perSecond;
    }

    public String state() {
        return state;
    }

    public boolean settled() {
        return settled;
    }

    public long total() {
        return total;
    }

    private void loop() {
        while (running) {
            try {
                // pass returns false when there was nothing to build, so the loop sleeps. After a
                // built batch it goes straight to the next pass.
                if (!pass()) {
                    Thread.sleep(500L);
                }
            } catch (InterruptedException ignored) {
                return;
            } catch (Throwable t) {
                VoxyWorldGenV3.LOGGER.error("detail loop error", t);
                try {
                    Thread.sleep(2_000L);
                } catch (InterruptedException ie) {
                    return;
                }
            }
        }
    }

    private boolean pass() throws InterruptedException {
        if (!Config.DATA.horizonEnabled) {
            state = "off";
            settled = true;
            return false;
        }
        var target = firstLocal();
        if (target == null) {
            state = "waiting for a world";
            return false;
        }
        var level = target.level();
        if (level.dimensionType().hasCeiling()) {
            // Dimensions with a ceiling are skipped.
            state = "not for this dimension";
            settled = true;
            return false;
        }
        if (!VoxyBridge.isReady() || !VoxyBridge.isEnabled()) {
            state = "voxy not ready";
            return false;
        }
        if (ctx.monitor().loadFactor() <= 0.0) {
            state = "throttled";
            return false;
        }
        // The normal radius settles first.
        if (!EngineManager.INSTANCE.normalSettled()) {
            state = "waiting for the normal radius";
            settled = false;
            return false;
        }

        // Radii are in chunks. The inner edge is 0 when the normal radius is disabled.
        var inner = Config.DATA.enabled ? Config.DATA.radius : 0;
        var outer = (int) (outerBlocks() / 16);
        if (outer <= inner) {
            // The horizon does not reach past the normal radius.
            state = "inside the normal radius";
            settled = true;
            return false;
        }
        // Approximate chunk count of the ring. For example, inner 32 and outer 64 give
        // π·(4096−1024) ≈ 9650. The long casts keep the squares from overflowing.
        total = (long) (Math.PI * ((long) outer * outer - (long) inner * inner));

        var tx = Math.floorDiv(target.chunkX(), TILE);
        var tz = Math.floorDiv(target.chunkZ(), TILE);
        var ledger = ctx.ledgers().get(LEDGER_ID, target.dimension());
        var playerLedger = ctx.ledgers().get(target.id(), target.dimension());
        // Movement is measured in tiles. Two tiles is 16 chunks in either axis.
        var moved = Math.abs(tx - cursor.centerX()) >= MOVE_RESET_TILES
                || Math.abs(tz - cursor.centerZ()) >= MOVE_RESET_TILES;
        // A finished cursor rescans on a timer as well as on movement.
        var rescan = cursor.isDone() && System.currentTimeMillis() - lastExhausted >= RESCAN_MILLIS;
        // A fresh cursor and a dimension change both trigger a reset. So does a cursor that
        // reports done without having been exhausted by this engine.
        if (cursorDimension != target.dimension() || moved || rescan
                || (cursor.isDone() && lastExhausted == 0)) {
            cursorDimension = target.dimension();
            cursor.reset(tx, tz);
            lastExhausted = 0;
            settled = false;
        }

        // One batch: up to 2× threads tiles of chunks.
        var wanted = Math.max(2, Config.resolvedThreads() * 2);
        List<List<long[]>> batch = new ArrayList<>(wanted);
        // Ring size in tiles, with two extra to cover partly covered tiles at the edge. For
        // example, outer 100 gives 12 + 2 = 14.
        var ringTiles = outer / TILE + 2;
        for (var i = 0; i < SCAN_BUDGET && batch.size() < wanted; i++) {
            var tile = cursor.next(ringTiles);
            // EXHAUSTED marks a finished cursor. Its first timestamp starts the rescan timer.
            if (tile == RingCursor.EXHAUSTED) {
                if (lastExhausted == 0) {
                    lastExhausted = System.currentTimeMillis();
                }
                break;
            }
            // The cursor packs tile coordinates with ChunkPos.pack. They are tiles, not chunks.
            var chunks = neededChunks(ChunkPos.getX(tile),
                    ChunkPos.getZ(tile), target, ledger, playerLedger, inner, outer);
            if (!chunks.isEmpty()) {
                batch.add(chunks);
            }
        }
        if (batch.isEmpty()) {
            state = cursor.isDone() ? "done" : "scanning";
            if (cursor.isDone()) {
                settled = true;
            }
            return false;
        }
        state = "running";
        settled = false;
        // Built lazily, once per dimension, on the coordinator thread only.
        var sampler = samplers.computeIfAbsent(target.dimension(), d -> new DetailSampler(level));
        var decorator = Config.DATA.detailDecorate
                ? decorators.computeIfAbsent(target.dimension(), d -> new DetailDecorator(level)) : null;
        // Blocks until every tile in the batch is built or the engine stops.
        run(batch, level, sampler, decorator, ledger, playerLedger);
        updateRate();
        return true;
    }

    /** Each entry is {chunkX, chunkZ, tileX, tileZ, cellSize}. */
    private List<long[]> neededChunks(int tx, int tz, Target target, Ledger ledger,
                                      Ledger playerLedger, int inner, int outer) {
        var out = new ArrayList<long[]>();
        // Skip tiles whose cell is already full.
        var tileKey = Ledger.cellKey(tx * TILE, tz * TILE);
        if (ledger.cellCount(tileKey) >= TILE * TILE) {
            return out;
        }
        var innerSq = (long) inner * inner;
        var outerSq = (long) outer * outer;
        for (var dz = 0; dz < TILE; dz++) {
            for (var dx = 0; dx < TILE; dx++) {
                var cx = tx * TILE + dx;
                var cz = tz * TILE + dz;
                var d = target.chunkDistSq(cx, cz);
                // Squared chunk distances avoid a sqrt. The inner edge is exclusive and the outer
                // edge inclusive.
                if (d <= innerSq || d > outerSq) {
                    continue;
                }
                var pos = ChunkPos.pack(cx, cz);
                if (ledger.contains(pos) || playerLedger.contains(pos)) {
                    continue;
                }
                // Every entry of one tile carries the same tile coordinates and cell size, and
                // buildTile reads them from the first entry.
                out.add(new long[]{cx, cz, tx, tz, cellFor(target, tx, tz, inner, outer)});
            }
        }
        return out;
    }

    private void run(List<List<long[]>> batch, ServerLevel level,
                     DetailSampler sampler, DetailDecorator decorator,
                     Ledger ledger, Ledger playerLedger) throws InterruptedException {
        var next = new AtomicInteger();
        // Workers pull tile indices from a shared counter. There are never more workers than tiles
        // and never fewer than one.
        var workers = Math.max(1, Math.min(Config.resolvedThreads(), batch.size()));
        var latch = new CountDownLatch(workers);
        // Levels without skylight are passed as the end flag.
        var end = !level.dimensionType().hasSkyLight();
        for (var w = 0; w < workers; w++) {
            pool.execute(() -> {
                try {
                    int i;
                    // Workers check running before each tile, so stop ends them after their
                    // current tile.
                    while (running && (i = next.getAndIncrement()) < batch.size()) {
                        var chunks = batch.get(i);
                        try {
                            buildTile(level, sampler, decorator, chunks, ledger, playerLedger, end);
                        } catch (Throwable t) {
                            // The whole tile counts as failed, whatever chunks it had already
                            // built.
                            failed.addAndGet(chunks.size());
                            VoxyWorldGenV3.LOGGER.warn("detail tile {},{} failed: {}", chunks.get(0)[2],
                                    chunks.get(0)[3], t.toString());
                            // Failed chunks are still recorded so they are not retried.
                            for (var c : chunks) {
                                ledger.add(ChunkPos.pack((int) c[0], (int) c[1]));
                            }
                        }
                    }
                } finally {
                    // Counted down in finally, so await returns even if a worker throws.
                    latch.countDown();
                }
            });
        }
        latch.await();
    }

    private void buildTile(ServerLevel level, DetailSampler sampler,
                           DetailDecorator decorator,
                           List<long[]> chunks, Ledger ledger, Ledger playerLedger,
                           boolean end) {
        // Precondition: chunks is non-empty, which neededChunks guarantees by never returning an
        // empty list to the batch.
        var tx = (int) chunks.get(0)[2];
        var tz = (int) chunks.get(0)[3];
        var cell = (int) chunks.get(0)[4];
        LodChunk[] decorated = null;
        TileTerrain tile;
        if (decorator != null) {
            // Decorated tiles: sample a border ring around the tile too.
            var ring = DetailDecorator.TERRAIN_RING;
            // The sampled area extends 2 chunks past each edge. With TILE 8 that is 12×12 chunks
            // starting 2 chunks before the tile.
            tile = sampler.sample(tx * TILE - ring, tz * TILE - ring, TILE + ring * 2, cell);
            decorated = decorator.build(sampler, tile, tx * TILE, tz * TILE, TILE,
                    Config.DATA.lightMode, end);
        } else {
            // Terrain tiles: sample the tile on its own column grid.
            tile = sampler.sample(tx * TILE, tz * TILE, TILE, cell);
        }
        for (var c : chunks) {
            // On stop, the remaining chunks are not recorded, so a later pass builds them again.
            if (!running) {
                return;
            }
            var cx = (int) c[0];
            var cz = (int) c[1];
            var pos = ChunkPos.pack(cx, cz);
            // Chunks already in the player's ledger are left alone.
            if (playerLedger.contains(pos)) {
                continue;
            }
            // Row-major index within the tile. A chunk 3 east and 1 south of the tile corner is
            // slot 1·8 + 3 = 11.
            var lod = decorated != null
                    ? decorated[(cz - tz * TILE) * TILE + (cx - tx * TILE)]
                    : DetailChunkBuilder.build(level, sampler, tile, cx, cz, Config.DATA.lightMode, end);
            // Chunks with no sections count as done without going through ingest.
            var ok = lod.sections().isEmpty() || VoxyBridge.ingest(level, lod);
            if (!ok) {
                failed.incrementAndGet();
            }
            // Recorded whether or not ingestion succeeded.
            ledger.add(pos);
            done.incrementAndGet();
        }
    }

    /** The far edge of the Detail ring: where the normal radius ends plus the detail distance, capped by the horizon distance. */
    public static long outerBlocks() {
        // The radius is in chunks and horizonDistanceK in thousands of blocks. With radius 32,
        // detailDistance 256 and horizon 4, the result is min(4000, 512 + 4096) = 4000 blocks.
        var inner = Config.DATA.enabled ? Config.DATA.radius * 16L : 0L;
        var horizon = Config.DATA.horizonDistanceK * 1000L;
        return Math.min(horizon, inner + Config.DATA.detailDistance * 16L);
    }

    /**
     * Sampling cell size in blocks for a tile, growing with the tile's distance across the ring.
     */
    private static int cellFor(Target target, int tileX, int tileZ, int inner, int outer) {
        // Measured from the tile's centre chunk, in chunks. t is the fraction of the way across
        // the ring. With inner 32, outer 96 and distance 56, t is 0.375, which gives 8-block
        // cells.
        var cx = tileX * TILE + TILE / 2;
        var cz = tileZ * TILE + TILE / 2;
        var dist = Math.sqrt(target.chunkDistSq(cx, cz));
        var t = outer > inner ? (dist - inner) / (outer - inner) : 0.0;
        if (t < 0.25) {
            return 4;
        }
        if (t < 0.50) {
            return 8;
        }
        if (t < 0.80) {
            return 16;
        }
        return 32;
    }

    /** The first local target, or null. */
    private Target firstLocal() {
        for (var t : targets) {
            if (t.local()) {
                return t;
            }
        }
        return null;
    }

    private void updateRate() {
        var now = System.currentTimeMillis();
        // The first call only sets the baseline. After that the rate is recomputed at most every 2
        // s. For example, 300 chunks in 2500 ms gives 120 per second.
        if (rateStamp == 0) {
            rateStamp = now;
            rateBase = done.get();
            return;
        }
        if (now - rateStamp >= 2_000L) {
            perSecond = (done.get() - rateBase) * 1000.0 / (now - rateStamp);
            rateStamp = now;
            rateBase = done.get();
        }
    }
}
