package com.calnotra.voxyworldgenv3.horizon;

import com.calnotra.voxyworldgenv3.VoxyWorldGenV3;
import com.calnotra.voxyworldgenv3.config.Config;
import com.calnotra.voxyworldgenv3.detail.DetailEngine;
import com.calnotra.voxyworldgenv3.engine.EngineContext;
import com.calnotra.voxyworldgenv3.engine.Target;
import com.calnotra.voxyworldgenv3.engine.scan.RingCursor;
import com.calnotra.voxyworldgenv3.ledger.Ledger;
import com.calnotra.voxyworldgenv3.util.NamedThreads;
import com.calnotra.voxyworldgenv3.voxy.HorizonBridge;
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
 * Far terrain beyond the detailed ring. It samples coarse voxels straight from
 * the generator and writes them to Voxy, one 512 block section at a time.
 *
 * Finished sections are recorded in one ledger, so a restart does not sample
 * them again.
 */
public final class HorizonEngine {

    /** Ledger id for horizon sections. */
    private static final UUID LEDGER_ID = new UUID(0L, 0x00484F52495A4F33L); // ASCII "HORIZO3"

    /** Sections sampled then written per batch. */
    private static final int BATCH = 64;
    /** Unit budget for one pass. */
    private static final int MAX_UNITS = 512;
    /** One pass scans at most this many cursor positions per batch. */
    private static final int SCAN_BUDGET = 16384;
    /** Re-place the cursor when the player's section drifts this many sections. */
    private static final int MOVE_RESET_SECTIONS = 4;
    /** After a full sweep, sweep again at most this often for stray misses. */
    private static final long RESCAN_MILLIS = 5000;

    private final DetailEngine detail;

    private EngineContext ctx;
    private ThreadPoolExecutor pool;
    private Thread thread;
    /**
     * Written by stop() on another thread and read by the coordinator and pool workers in their
     * loops.
     */
    private volatile boolean running;

    /**
     * Replaced as a whole by update(), so the coordinator always iterates one immutable snapshot.
     */
    private volatile List<Target> targets = List.of();
    private final AtomicLong done = new AtomicLong();
    private final AtomicLong failed = new AtomicLong();
    private volatile double perSecond;
    private volatile String state = "off";
    private volatile long total;

    /** Samplers keyed by dimension; they survive passes. */
    private final Map<ResourceKey<Level>, HorizonSampler> samplers = new HashMap<>();
    private final RingCursor cursor = new RingCursor();
    private ResourceKey<Level> cursorDimension;
    /** When the cursor last ran out of sections; 0 since the last reset. */
    private long lastExhausted;

    private HorizonWriter writer;
    private ResourceKey<Level> writerDimension;

    private long rateStamp;
    private long rateBase;

    /** Columns up to this many blocks past the covered radius are bridged downward. */
    private static final int BRIDGE_BLOCKS = 48;
    /** How deep, in blocks, each bridged column reaches below its top. */
    private static final int BRIDGE_DEPTH_BLOCKS = 128;

    public HorizonEngine(DetailEngine detail) {
        this.detail = detail;
    }

    public void start(EngineContext context) {
        this.ctx = context;
        int threads = Config.resolvedThreads();
        // Fixed size pool. allowCoreThreadTimeOut lets even core threads exit after 30 s idle.
        this.pool = new ThreadPoolExecutor(threads, threads, 30L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(),
                NamedThreads.factory("voxygen-horizon", Config.DATA.threadPriority));
        this.pool.allowCoreThreadTimeOut(true);
        this.running = true;
        this.thread = new Thread(this::loop, "voxygen-horizon-coordinator");
        this.thread.setDaemon(true);
        // Thread.setPriority throws IllegalArgumentException outside 1..10, so the configured
        // value is clamped first.
        this.thread.setPriority(Math.clamp(Config.DATA.threadPriority, Thread.MIN_PRIORITY, Thread.MAX_PRIORITY));
        this.thread.start();
    }

    public void stop() {
        // Order matters. Clearing running stops workers and the loop, and the interrupt wakes
        // sleep() and latch.await(). The join waits for the coordinator before the writer it uses
        // is closed.
        running = false;
        if (thread != null) {
            thread.interrupt();
        }
        if (pool != null) {
            pool.shutdownNow();
        }
        try {
            if (thread != null) {
                thread.join(5000);
            }
        } catch (InterruptedException ignored) {
            Thread.currentThread().interrupt();
        }
        closeWriter();
        samplers.clear();
        targets = List.of();
        state = "off";
    }

    public void update(List<Target> next) {
        // Copied so later edits to the caller's list are not seen. A null element throws here.
        this.targets = List.copyOf(next);
    }

    public long done() { return done.get(); }

    public long failed() { return failed.get(); }

    public double sectionsPerSecond() { return perSecond; }

    public String state() { return state; }

    public long total() { return total; }

    private void loop() {
        while (running) {
            try {
                // Sleeps only when a pass found nothing, so passes with work run back to back.
                if (!pass()) {
                    Thread.sleep(500);
                }
            } catch (InterruptedException stop) {
                break;
            } catch (Throwable t) {
                VoxyWorldGenV3.LOGGER.error("horizon loop error", t);
                closeWriter();
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException ie) {
                    break;
                }
            }
        }
    }

    /**
     * One pass: gate, scan the ring for unfinished sections, sample the batch,
     * write it, mark it done. Returns whether there was work, so an empty loop
     * does not spin.
     */
    private boolean pass() throws InterruptedException {
        if (!Config.DATA.horizonEnabled) {
            state = "off";
            closeWriter();
            return false;
        }
        Target target = firstLocal();
        if (target == null) {
            state = "waiting for a world";
            closeWriter();
            return false;
        }
        ServerLevel level = target.level();
        // Returns without closing the writer, unlike the other gates.
        if (level.dimensionType().hasCeiling()) {
            state = "not for this dimension";
            return false;
        }
        if (!HorizonBridge.isUsable() || !VoxyBridge.isReady() || !VoxyBridge.isEnabled()) {
            state = "voxy not ready";
            closeWriter();
            return false;
        }
        if (ctx.monitor().loadFactor() <= 0.0) {
            state = "throttled";
            return false;
        }
        if (!detail.settled()) {
            state = "waiting for the detailed ring";
            return false;
        }
        if (!ensureWriter(level)) {
            state = "voxy not ready";
            return false;
        }

        // Skip whatever the detailed ring or the normal radius already covers,
        // whichever reaches further.
        long normalBlocks = Config.DATA.enabled ? Config.DATA.radius * 16L : 0L;
        // Example: detail ring off and radius 32 gives max(0, 512) = 512 blocks skipped.
        long skipBlocks = Math.max(DetailEngine.outerBlocks(), normalBlocks);
        // Player block position is the centre of its chunk. Chunk 3 gives 3 * 16 + 8 = 56.
        int playerX = target.chunkX() * 16 + 8;
        int playerZ = target.chunkZ() * 16 + 8;
        long reach = Config.DATA.horizonDistanceK * 1000L;
        // Example: horizonDistanceK 10 gives 10000 / 512 = 19, plus 1 = 20 rings. total is then
        // about pi * 400 = 1256, an estimate of a disc, not an exact count.
        int rings = (int) (reach / HorizonBridge.SECTION_BLOCKS) + 1;
        total = (long) (Math.PI * rings * rings);

        // A section is 32 chunks (512 blocks). floorDiv keeps negatives right: chunk -1 maps to
        // section -1, not 0.
        int centerX = Math.floorDiv(target.chunkX(), 32);
        int centerZ = Math.floorDiv(target.chunkZ(), 32);
        Ledger ledger = ctx.ledgers().get(LEDGER_ID, target.dimension());

        boolean moved = Math.abs(centerX - cursor.centerX()) >= MOVE_RESET_SECTIONS
                || Math.abs(centerZ - cursor.centerZ()) >= MOVE_RESET_SECTIONS;
        boolean rescan = cursor.isDone()
                && System.currentTimeMillis() - lastExhausted >= RESCAN_MILLIS;
        // Rescans after exhaustion are cheap because the ledger skips finished sections. Only
        // stray misses get picked up.
        if (cursorDimension != target.dimension() || moved || rescan
                || (cursor.isDone() && lastExhausted == 0L)) {
            cursorDimension = target.dimension();
            cursor.reset(centerX, centerZ);
            lastExhausted = 0L;
        }

        // horizonDetail scales the spacing and level thresholds together; the
        // budget is in units so one pass stays bounded.
        double scale = Config.DATA.horizonDetail / 100.0;
        boolean finer = HorizonBridge.canWriteFinerLevels();
        List<long[]> batch = new ArrayList<>(BATCH);
        int units = 0;
        // Stops at whichever comes first: 16384 positions, 64 entries or 512 units. Units are
        // checked before adding, so a batch can exceed the budget by one section's cost.
        for (int scanned = 0; scanned < SCAN_BUDGET && batch.size() < BATCH
                && units < MAX_UNITS; scanned++) {
            long pos = cursor.next(rings);
            // EXHAUSTED means the cursor has no positions left within the ring count.
            if (pos == RingCursor.EXHAUSTED) {
                if (lastExhausted == 0L) {
                    lastExhausted = System.currentTimeMillis();
                }
                break;
            }
            if (ledger.contains(pos)) {
                continue;
            }
            int sx = ChunkPos.getX(pos);
            int sz = ChunkPos.getZ(pos);
            if (insideCovered(sx, sz, playerX, playerZ, skipBlocks)) {
                continue;
            }
            // Ring is the Chebyshev distance in sections from the player's section.
            int ring = Math.max(Math.abs(sx - centerX), Math.abs(sz - centerZ));
            // Without finer level support every section is level 4 only.
            int finest = finer ? finestLevel(sx, sz, playerX, playerZ, skipBlocks, scale) : HorizonBridge.COARSEST;
            // Entry layout read by sampleAll: [0] packed position, [1] spacing, [2] finest level.
            batch.add(new long[]{pos, spacing(ring, scale), finest});
            units += unitsOf(finest);
        }
        if (batch.isEmpty()) {
            state = cursor.isDone() ? "done" : "scanning";
            return false;
        }
        state = "running";

        HorizonSampler sampler = samplers.computeIfAbsent(target.dimension(),
                k -> new HorizonSampler(level));
        // Each entry carries its own finest level, so one batch mixes fidelities.
        SectionColumns[][] sampled = sampleAll(sampler, batch);
        // Lower the columns near the covered edge so the far terrain does not
        // float; runs on the coordinator over the sampled data.
        for (SectionColumns[] group : sampled) {
            if (group == null) {
                continue;
            }
            for (SectionColumns c : group) {
                bridgeEdge(c, playerX, playerZ, skipBlocks, level.getMinY());
            }
        }
        // Sections that failed to sample are still added to the ledger below, so they are not
        // sampled again.
        boolean[] broken = new boolean[batch.size()];
        for (int s = 0; s < batch.size() && running; s++) {
            if (sampled[s] == null) {
                broken[s] = true;
                continue;
            }
            for (SectionColumns columns : sampled[s]) {
                try {
                    writer.write(columns);
                } catch (RuntimeException e) {
                    VoxyWorldGenV3.LOGGER.warn("horizon write failed, reopening voxy: {}", e.toString());
                    closeWriter();
                    return false;
                }
            }
        }
        // Mark the whole batch done together, once everything is written.
        for (int s = 0; s < batch.size() && running; s++) {
            ledger.add(batch.get(s)[0]);
            if (broken[s]) {
                failed.incrementAndGet();
            } else {
                done.incrementAndGet();
            }
        }
        updateRate();
        return true;
    }

    /** Units one section costs when sampled from this level up to level 4. */
    private static int unitsOf(int finest) {
        // Each finer level has four times as many cells. Level 4 costs 1, level 3 5, level 2 21,
        // level 1 85. At 85 per section, six level-1 sections reach 510.
        int n = 0;
        for (int l = finest; l <= HorizonBridge.COARSEST; l++) {
            n += 1 << (2 * (HorizonBridge.COARSEST - l));
        }
        return n;
    }

    /**
     * The finest level a section is sampled at, by how far its nearest point
     * lies past the covered edge: finer close to the edge, level 4 far away. The
     * thresholds scale with {@code horizonDetail}.
     */
    private static int finestLevel(int sx, int sz, int playerX, int playerZ, long edge, double scale) {
        long x0 = (long) sx * HorizonBridge.SECTION_BLOCKS - playerX;
        long z0 = (long) sz * HorizonBridge.SECTION_BLOCKS - playerZ;
        // Distance from the player to the section's nearest edge per axis. It is 0 when the player
        // lies within that span.
        long dx = x0 > 0 ? x0 : (x0 + HorizonBridge.SECTION_BLOCKS < 0 ? -(x0 + HorizonBridge.SECTION_BLOCKS) : 0);
        long dz = z0 > 0 ? z0 : (z0 + HorizonBridge.SECTION_BLOCKS < 0 ? -(z0 + HorizonBridge.SECTION_BLOCKS) : 0);
        // Example: edge 2048, nearest point 2560 away, scale 1 gives past 512, so level 1. At
        // scale 0.5 it gives 1024, so level 2.
        double past = Math.max(0.0, Math.sqrt(dx * dx + dz * dz) - edge) / scale;
        if (past < 1024.0) return 1;
        if (past < 3072.0) return 2;
        if (past < 6656.0) return 3;
        return 4;
    }

    /**
     * Whether the whole section sits inside the covered radius, measured to its
     * farthest corner.
     */
    private static boolean insideCovered(int sx, int sz, int playerX, int playerZ, long radius) {
        long x0 = (long) sx * HorizonBridge.SECTION_BLOCKS - playerX;
        long z0 = (long) sz * HorizonBridge.SECTION_BLOCKS - playerZ;
        // Farthest corner per axis, so a section only partly inside counts as not covered.
        long fx = Math.max(Math.abs(x0), Math.abs(x0 + HorizonBridge.SECTION_BLOCKS));
        long fz = Math.max(Math.abs(z0), Math.abs(z0 + HorizonBridge.SECTION_BLOCKS));
        return fx * fx + fz * fz <= radius * radius;
    }

    /**
     * For each column within {@link #BRIDGE_BLOCKS} past the covered radius,
     * lower its bottom to at least {@link #BRIDGE_DEPTH_BLOCKS} below its top
     * (at least two voxels), but not below the world floor, so the near edge of
     * the far terrain does not float. Columns without a top are left alone.
     */
    private static void bridgeEdge(SectionColumns c, int playerX, int playerZ,
                                   long radius, int minY) {
        int voxel = HorizonBridge.voxelBlocks(c.level);
        long outer = radius + BRIDGE_BLOCKS;
        // floorDiv rounds down for negative floors. minY -64 with 16 block voxels gives -4.
        int floorVoxel = Math.floorDiv(minY, voxel);
        // Example: 16 block voxels give 8 voxels deep. 128 block voxels give 1, raised to the
        // minimum of 2.
        int depth = Math.max(2, BRIDGE_DEPTH_BLOCKS / voxel);
        for (int z = 0; z < SectionColumns.SIZE; z++) {
            for (int x = 0; x < SectionColumns.SIZE; x++) {
                // Columns are 32 x 32, row major by z.
                int i = z * SectionColumns.SIZE + x;
                if (c.top[i] == SectionColumns.NONE) {
                    continue;
                }
                // Centre of the column in blocks, relative to the player.
                long dx = (long) (c.sectionX * SectionColumns.SIZE + x) * voxel + voxel / 2 - playerX;
                long dz = (long) (c.sectionZ * SectionColumns.SIZE + z) * voxel + voxel / 2 - playerZ;
                if (dx * dx + dz * dz <= outer * outer) {
                    // Only ever lowers the bottom, never raises it, and stops at the world floor.
                    c.bottom[i] = Math.max(floorVoxel, Math.min(c.bottom[i], c.top[i] - depth));
                }
            }
        }
    }

    /**
     * The sample spacing for a ring, scaled by {@code horizonDetail} (100 is the
     * default). Used when a section is sampled at level 4 only.
     */
    private static int spacing(int ring, double scale) {
        // Example: ring 50 at scale 1 gives r = 50, spacing 2. At scale 2 it gives 25, spacing 1.
        double r = ring / scale;
        if (r < 40) return 1;
        if (r < 120) return 2;
        if (r < 300) return 4;
        if (r < 800) return 8;
        return 16;
    }

    /**
     * Sample every section in the batch on the pool and wait for all workers.
     * A section that could not be sampled stays null.
     */
    private SectionColumns[][] sampleAll(HorizonSampler sampler, List<long[]> batch)
            throws InterruptedException {
        SectionColumns[][] out = new SectionColumns[batch.size()][];
        AtomicInteger next = new AtomicInteger();
        // Never more workers than entries, and at least one.
        int workers = Math.max(1, Math.min(Config.resolvedThreads(), batch.size()));
        CountDownLatch latch = new CountDownLatch(workers);
        for (int w = 0; w < workers; w++) {
            pool.execute(() -> {
                try {
                    int i;
                    // The shared counter hands each index to exactly one worker. Once running
                    // clears, the remaining entries stay null.
                    while (running && (i = next.getAndIncrement()) < out.length) {
                        long[] entry = batch.get(i);
                        int sx = ChunkPos.getX(entry[0]);
                        int sz = ChunkPos.getZ(entry[0]);
                        int finest = (int) entry[2];
                        try {
                            if (finest >= HorizonBridge.COARSEST) {
                                // Level 4 only: one sample at the ring's spacing.
                                out[i] = new SectionColumns[]{sampler.sample(HorizonBridge.COARSEST, sx, sz, (int) entry[1])};
                            } else {
                                // Finer levels; level 1 uses a pitch of 8 when the
                                // detail distance is off.
                                int pitch = (finest == 1 && Config.DATA.detailDistance == 0) ? 8 : 16;
                                out[i] = sampler.sampleLevels(sx, sz, finest, pitch);
                            }
                        } catch (Throwable t) {
                            VoxyWorldGenV3.LOGGER.warn("could not sample the far terrain at {},{}: {}",
                                    sx, sz, t.toString());
                        }
                    }
                } finally {
                    // Counted down in finally so await returns even if a worker dies.
                    latch.countDown();
                }
            });
        }
        // stop() interrupts this wait, which ends the loop through InterruptedException.
        latch.await();
        return out;
    }

    private Target firstLocal() {
        for (Target target : targets) {
            if (target.local()) {
                return target;
            }
        }
        return null;
    }

    private boolean ensureWriter(ServerLevel level) {
        // One writer per dimension. Changing dimension closes it and opens another.
        if (writer != null && writerDimension == level.dimension()) {
            return true;
        }
        closeWriter();
        HorizonBridge.Handle handle = HorizonBridge.open(level);
        if (handle == null) {
            return false;
        }
        writer = new HorizonWriter(handle);
        writerDimension = level.dimension();
        return true;
    }

    private void closeWriter() {
        if (writer != null) {
            writer.close();
            writer = null;
            writerDimension = null;
        }
    }

    private void updateRate() {
        long now = System.currentTimeMillis();
        // The first call only records a baseline. After that the rate updates once at least 2 s
        // have passed. Example: 300 sections in 2500 ms gives 120 per second.
        if (rateStamp == 0L) {
            rateStamp = now;
            rateBase = done.get();
            return;
        }
        if (now - rateStamp >= 2000) {
            perSecond = (done.get() - rateBase) * 1000.0 / (now - rateStamp);
            rateStamp = now;
            rateBase = done.get();
        }
    }
}
