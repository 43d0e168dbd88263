// Stand-in for Minecraft's ServerChunkCache: tickets, chunks generated inline through the pyramid's steps, light.
package net.minecraft.server.level;

import com.calnotra.voxyworldgenv3.mixin.ServerChunkCacheAccessor;
import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.Executor;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.StaticCache2D;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.TicketStorage;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.chunk.UpgradeData;
import net.minecraft.world.level.chunk.status.ChunkPyramid;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.chunk.status.ChunkStep;
import net.minecraft.world.level.chunk.status.WorldGenContext;
import net.minecraft.world.level.levelgen.RandomState;

/**
 * Chunks live in a map. A ticket keeps every chunk within reach of its generation (the sum of the step
 * radii up to its status) in memory; chunks no ticket reaches are dropped by runDistanceManagerUpdates.
 * Generation runs inline on the calling thread, so returned futures are already complete.
 */
public class ServerChunkCache implements ServerChunkCacheAccessor {
    private final ServerLevel level;
    private final ChunkGenerator generator;
    private final RandomState randomState;
    private final ChunkGeneratorStructureState generatorState;
    private final ThreadedLevelLightEngine lightEngine;
    private final TicketStorage ticketStorage;
    private final Long2ObjectOpenHashMap<ChunkAccess> chunks = new Long2ObjectOpenHashMap<>();
    /** Per position: how many tickets reach it. */
    private final Long2IntOpenHashMap coverage = new Long2IntOpenHashMap();
    private final LongOpenHashSet dropCandidates = new LongOpenHashSet();
    private int[] reach; // per status index: radius of the area its generation touches
    private WorldGenContext context;

    public ServerChunkCache(ServerLevel level, ChunkGenerator generator, long seed) {
        this.level = level;
        this.generator = generator;
        this.randomState = new RandomState(seed);
        this.generatorState = new ChunkGeneratorStructureState();
        this.lightEngine = new ThreadedLevelLightEngine(level.dimensionType().hasSkyLight());
        this.ticketStorage = new TicketStorage(this::ticketChanged);
    }

    public ChunkGenerator getGenerator() {
        return generator;
    }

    public RandomState randomState() {
        return randomState;
    }

    public ChunkGeneratorStructureState getGeneratorState() {
        return generatorState;
    }

    public ThreadedLevelLightEngine getLightEngine() {
        return lightEngine;
    }

    public void addTicket(Ticket ticket, ChunkPos pos) {
        ticketStorage.addTicket(ticket, pos);
    }

    /** Per-tick upkeep: expires timed tickets and drops chunks no ticket reaches. */
    public void tick() {
        // This runs only ticket upkeep, while Minecraft's chunk cache tick also ticks loaded
        // chunks and sends their changes to players.
        ticketStorage.tick();
        runDistanceManagerUpdates();
    }

    public synchronized int loadedChunkCount() {
        return chunks.size();
    }

    private synchronized CompletableFuture<ChunkResult<ChunkAccess>> getChunkFutureMainThread(
            int x, int z, ChunkStatus status, boolean load) {
        ChunkAccess chunk = chunks.get(ChunkPos.pack(x, z));
        if (chunk != null && chunk.getPersistedStatus().isOrAfter(status)) {
            return CompletableFuture.completedFuture(ChunkResult.success(chunk));
        }
        if (!load) {
            return CompletableFuture.completedFuture(ChunkResult.error("chunk " + x + "," + z + " not loaded"));
        }
        try {
            return CompletableFuture.completedFuture(ChunkResult.success(generate(x, z, status)));
        } catch (RuntimeException e) {
            Throwable cause = e instanceof CompletionException && e.getCause() != null ? e.getCause() : e;
            return CompletableFuture.completedFuture(ChunkResult.error("chunk " + x + "," + z + ": " + cause));
        }
    }

    /** Drops the chunks that no ticket reaches any more; true if any was dropped. */
    public synchronized boolean runDistanceManagerUpdates() {
        boolean dropped = false;
        var it = dropCandidates.iterator();
        while (it.hasNext()) {
            long key = it.nextLong();
            // A dropped chunk is discarded, not saved, so asking for it again regenerates it,
            // while Minecraft writes unloaded chunks to region files.
            if (!coverage.containsKey(key) && chunks.remove(key) != null) {
                lightEngine.clear(ChunkPos.unpack(key));
                dropped = true;
            }
        }
        dropCandidates.clear();
        return dropped;
    }

    // The mod reaches these through its accessor mixin; no mixin runtime applies here, so they are direct.
    @Override
    public CompletableFuture<ChunkResult<ChunkAccess>> voxygen$getChunkFuture(int x, int z, ChunkStatus status, boolean load) {
        return getChunkFutureMainThread(x, z, status, load);
    }

    @Override
    public boolean voxygen$runDistanceManagerUpdates() {
        return runDistanceManagerUpdates();
    }

    @Override
    public TicketStorage voxygen$ticketStorage() {
        return ticketStorage;
    }

    private synchronized void ticketChanged(long pos, Ticket ticket, boolean added) {
        ChunkStatus status = ChunkLevel.generationStatus(ticket.getTicketLevel());
        if (status == null) {
            return;
        }
        int r = reach(status) + Math.max(0, ChunkLevel.FULL_LEVEL - ticket.getTicketLevel());
        int cx = ChunkPos.getX(pos), cz = ChunkPos.getZ(pos);
        for (int z = cz - r; z <= cz + r; z++) {
            for (int x = cx - r; x <= cx + r; x++) {
                long key = ChunkPos.pack(x, z);
                if (added) {
                    coverage.addTo(key, 1);
                } else if (coverage.addTo(key, -1) <= 1) {
                    coverage.remove(key);
                    dropCandidates.add(key);
                }
            }
        }
    }

    private static int stepRadius(ChunkStep step) {
        return Math.max(0, step.directDependencies().size() - 1);
    }

    private int reach(ChunkStatus status) {
        if (reach == null) {
            List<ChunkStatus> all = ChunkStatus.getStatusList();
            int[] r = new int[all.size()];
            for (int i = 1; i < r.length; i++) {
                r[i] = r[i - 1] + stepRadius(ChunkPyramid.GENERATION_PYRAMID.getStepTo(all.get(i)));
            }
            reach = r;
        }
        return reach[status.getIndex()];
    }

    private WorldGenContext context() {
        if (context == null) {
            MinecraftServer server = level.getServer();
            Executor executor = server != null ? server : Runnable::run;
            // The unsaved-chunk listener does nothing here, while in Minecraft it marks the chunk
            // so that it gets saved.
            context = new WorldGenContext(level, generator,
                server != null ? server.getStructureTemplateManager() : null, lightEngine, executor, pos -> {});
        }
        return context;
    }

    /**
     * Takes the chunk through each step up to the target. Before a step, every neighbour within the step's
     * radius is brought to the status the chunk has now (the step's previous status).
     */
    private ChunkAccess generate(int x, int z, ChunkStatus target) {
        long key = ChunkPos.pack(x, z);
        ChunkAccess chunk = chunks.get(key);
        if (chunk == null) {
            chunk = new ProtoChunk(new ChunkPos(x, z), UpgradeData.EMPTY, level, level.palettedContainerFactory(), null);
            chunks.put(key, chunk);
            dropCandidates.add(key); // kept only if a ticket reaches it
        }
        List<ChunkStatus> all = ChunkStatus.getStatusList();
        while (!chunk.getPersistedStatus().isOrAfter(target)) {
            ChunkStatus done = chunk.getPersistedStatus();
            ChunkStatus next = all.get(done.getIndex() + 1);
            ChunkStep step = ChunkPyramid.GENERATION_PYRAMID.getStepTo(next);
            int r = stepRadius(step);
            for (int dz = -r; dz <= r; dz++) {
                for (int dx = -r; dx <= r; dx++) {
                    if (dx != 0 || dz != 0) {
                        generate(x + dx, z + dz, done);
                    }
                }
            }
            StaticCache2D<GenerationChunkHolder> cache = StaticCache2D.create(x, z, r, CachedHolder::new);
            ChunkAccess out;
            try {
                out = step.apply(context(), cache, chunk).join();
            } catch (RuntimeException e) {
                // A half-done step leaves the chunk unusable: forget it so a retry starts afresh.
                chunks.remove(key);
                lightEngine.clear(new ChunkPos(x, z));
                throw e;
            }
            if (!out.getPersistedStatus().isOrAfter(next)) {
                chunks.remove(key);
                throw new IllegalStateException("step to " + next.getName() + " left chunk " + x + "," + z
                    + " at " + out.getPersistedStatus().getName());
            }
            chunks.put(key, out);
            chunk = out;
        }
        return chunk;
    }

    /** The cache's view of one position for a step: the chunk once it reached the asked status. */
    private final class CachedHolder extends GenerationChunkHolder {
        private final long key;

        CachedHolder(int x, int z) {
            super(new ChunkPos(x, z));
            this.key = ChunkPos.pack(x, z);
        }

        @Override
        public ChunkAccess getChunkIfPresentUnchecked(ChunkStatus status) {
            ChunkAccess chunk = chunks.get(key);
            return chunk != null && chunk.getPersistedStatus().isOrAfter(status) ? chunk : null;
        }

        /**
         * The future is dropped here, while Minecraft's holder keeps it so that saving the chunk
         * waits for it to finish.
         */
        @Override
        protected void addSaveDependency(CompletableFuture<?> future) {
        }

        @Override
        public int getTicketLevel() {
            ChunkAccess chunk = chunks.get(key);
            // The level comes from the chunk's status rather than from tickets as in Minecraft,
            // and a missing chunk reports Integer.MAX_VALUE.
            return chunk == null ? Integer.MAX_VALUE : ChunkLevel.byStatus(chunk.getPersistedStatus());
        }

        @Override
        public int getQueueLevel() {
            return getTicketLevel();
        }
    }
}
