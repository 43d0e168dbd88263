package com.calnotra.voxyworldgenv3.engine;

import com.calnotra.voxyworldgenv3.VoxyWorldGenV3;
import com.calnotra.voxyworldgenv3.config.Config;
import com.calnotra.voxyworldgenv3.config.EngineMode;
import com.calnotra.voxyworldgenv3.deliver.DeliveryRouter;
import com.calnotra.voxyworldgenv3.detail.DetailEngine;
import com.calnotra.voxyworldgenv3.engine.pipeline.PipelineEngine;
import com.calnotra.voxyworldgenv3.engine.scan.TickMonitor;
import com.calnotra.voxyworldgenv3.engine.ticket.TicketEngine;
import com.calnotra.voxyworldgenv3.horizon.HorizonEngine;
import com.calnotra.voxyworldgenv3.ledger.LedgerBook;
import com.calnotra.voxyworldgenv3.network.PlayerTracker;
import com.calnotra.voxyworldgenv3.stats.GenStats;
import com.calnotra.voxyworldgenv3.util.NamedThreads;
import com.calnotra.voxyworldgenv3.voxy.VoxyBridge;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Owns the worldgen engines and their shared services. The strategy engine is
 * built at server start and rebuilt only when the configured engine mode,
 * thread count or thread priority changes.
 *
 * <p>Three generators run side by side: the detail ring, the horizon, and the
 * {@linkplain #engine strategy} engine.
 */
public final class EngineManager {

    /**
     * The single shared instance; start and stop pair up on it for each server run.
     */
    public static final EngineManager INSTANCE = new EngineManager();

    /** Autosave cadence: every five minutes. */
    private static final int AUTOSAVE_TICKS = 300 * 20;

    /**
     * Volatile because the read-only getters may run on other threads; start, stop and tick
     * replace these fields.
     */
    private volatile EngineContext ctx;
    private volatile GenEngine engine;
    private volatile HorizonEngine horizon;
    private volatile DetailEngine detail;
    private ExecutorService io;

    /**
     * The fields below are only touched by start, tick and the build path, never by the getters.
     */
    private int revisionSeen;
    private int builtThreads;
    private int builtPriority;
    private int tick;
    private volatile boolean paused;
    private volatile BooleanSupplier pauseCheck = () -> false;

    private EngineManager() {
    }

    public void start(MinecraftServer server) {
        GenStats stats = new GenStats();
        LedgerBook ledgers = new LedgerBook(server);
        DeliveryRouter router = new DeliveryRouter(ledgers, stats);
        // Must be set before buildEngine, which hands ctx to the new engine's start.
        ctx = new EngineContext(server, stats, ledgers, router, new TickMonitor());
        // Single writer thread for ledger saves.
        io = Executors.newSingleThreadExecutor(NamedThreads.factory("voxygen-io", 4));
        // Taken before the first build so the next tick does not see a changed revision and
        // rebuild the engine it just built.
        revisionSeen = Config.revision();
        tick = 0;
        buildEngine();
        // The horizon takes the detail engine, so detail starts first.
        detail = new DetailEngine();
        detail.start(ctx);
        horizon = new HorizonEngine(detail);
        horizon.start(ctx);
    }

    public void stop() {
        // Never started or already stopped, so a second stop does nothing.
        if (ctx == null) return;
        if (engine != null) engine.stop();
        engine = null;
        if (horizon != null) horizon.stop();
        horizon = null;
        if (detail != null) detail.stop();
        detail = null;
        // Hand every player's staged chunks back to the ledgers, then empty the sink.
        for (ServerPlayer p : ctx.server().getPlayerList().getPlayers()) {
            ctx.router().sink().drop(p.getUUID(), ctx.ledgers());
        }
        ctx.router().sink().clear();
        // Queued ledger writes get up to 30 seconds to finish before the final blocking save
        // below; a timeout is only logged.
        if (io != null) {
            io.shutdown();
            try {
                if (!io.awaitTermination(30, TimeUnit.SECONDS)) {
                    VoxyWorldGenV3.LOGGER.warn("ledger writes did not finish in time");
                }
            } catch (InterruptedException ignored) {
                // Restore the interrupt flag so the caller still sees it.
                Thread.currentThread().interrupt();
            }
        }
        ctx.ledgers().saveAllBlocking();
        // Cleared last: until here the getters still report a running manager.
        ctx = null;
    }

    public void tick() {
        // Read the volatile context once so a concurrent stop cannot null it halfway through this
        // tick.
        EngineContext c = ctx;
        if (c == null) return;
        c.monitor().tick();
        c.stats().tick();
        c.router().sink().drain(c.server().getPlayerList().getPlayers());
        // Only a config change triggers the rebuild check, and only a changed mode, thread count
        // or priority actually rebuilds.
        if (Config.revision() != revisionSeen) {
            revisionSeen = Config.revision();
            if (needsRebuild()) {
                // The old engine is stopped before its replacement starts.
                if (engine != null) engine.stop();
                buildEngine();
            }
        }
        // tick restarts at zero on start, so the first autosave comes 6000 ticks (five minutes at
        // 20 ticks per second) after start.
        if (++tick % AUTOSAVE_TICKS == 0) {
            c.ledgers().saveDirty(io);
        }
        // Manual pause or the external pause check: every generator gets no targets.
        boolean idle = paused || pauseCheck.getAsBoolean();
        // Paused generators still get update, but with an empty list rather than being skipped.
        List<Target> targets = idle ? List.of() : collectTargets(c.server());
        // Local copies, because stop can null the volatile fields at any moment.
        HorizonEngine far = horizon;
        if (far != null) far.update(targets);
        DetailEngine ring = detail;
        if (ring != null) ring.update(targets);
        GenEngine gen = engine;
        if (gen != null) gen.update(targets);
    }

    /** Rebuild when the engine mode, thread count or thread priority changed. */
    private boolean needsRebuild() {
        EngineMode wanted = Config.DATA.engine;
        // With no engine built, the mode never counts as the same, so a rebuild always follows.
        boolean sameMode = engine != null && engine.name().equals(wanted.key());
        return !sameMode
                || builtThreads != Config.resolvedThreads()
                || builtPriority != Config.DATA.threadPriority;
    }

    private void buildEngine() {
        builtThreads = Config.resolvedThreads();
        builtPriority = Config.DATA.threadPriority;
        // Every mode other than TICKET gets the pipeline engine.
        engine = Config.DATA.engine == EngineMode.TICKET
                ? new TicketEngine() : new PipelineEngine();
        engine.start(ctx);
        VoxyWorldGenV3.LOGGER.info("using the {} engine", engine.name());
    }

    /**
     * One target per connected player: the singleplayer owner needs Voxy ready
     * and enabled, everyone else a modded client.
     */
    private List<Target> collectTargets(MinecraftServer server) {
        List<Target> out = new ArrayList<>();
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            if (p.hasDisconnected()) continue;
            // Only on an integrated server can a player be the local owner.
            boolean local = !server.isDedicatedServer()
                    && server.isSingleplayerOwner(p.nameAndId());
            if (local
                    ? (!VoxyBridge.isReady() || !VoxyBridge.isEnabled())
                    : !PlayerTracker.isModded(p.getUUID())) {
                continue;
            }
            // Players whose level is not a ServerLevel get no target.
            if (!(p.level() instanceof ServerLevel level)) continue;
            out.add(new Target(p.getUUID(), p, level,
                    p.chunkPosition().x(), p.chunkPosition().z(), local));
        }
        return out;
    }

    /** Player left the server: drop their staged chunks, their plan and their ledger. */
    public void onPlayerLeave(UUID id) {
        EngineContext c = ctx;
        // The tracker entry is dropped even when the engines are stopped.
        PlayerTracker.remove(id);
        if (c == null) return;
        c.router().sink().drop(id, c.ledgers());
        GenEngine e = engine;
        if (e != null) e.forget(id);
        // Staged chunks go back to the ledger first, so the released ledger includes them.
        c.ledgers().release(id, io);
    }

    /** Dimension changed: drop the player's staged chunks and plan tied to the old level. */
    public void onDimensionChange(UUID id) {
        // Unlike a leave, the player's ledger is kept.
        EngineContext c = ctx;
        if (c == null) return;
        c.router().sink().drop(id, c.ledgers());
        GenEngine e = engine;
        if (e != null) e.forget(id);
    }

    /** Install an external check that pauses generation while it returns true. */
    public void setPauseCheck(BooleanSupplier check) {
        this.pauseCheck = check;
    }

    public void setPaused(boolean value) { this.paused = value; }
    public boolean isPaused() { return paused; }

    /**
     * True only between start and stop, while a strategy engine exists.
     */
    public boolean isRunning() {
        return ctx != null && engine != null;
    }

    /** The detail ring; null when stopped. */
    public DetailEngine detail() { return detail; }

    /** The horizon far generator; null when stopped. */
    public HorizonEngine horizon() { return horizon; }

    public EngineContext context() { return ctx; }
    public GenEngine engine() { return engine; }
    public GenStats stats() { EngineContext c = ctx; return c != null ? c.stats() : null; }
    public boolean isThrottled() { EngineContext c = ctx; return c != null && c.monitor().isThrottled(); }
    public int inFlight() { GenEngine e = engine; return e != null ? e.inFlight() : 0; }
    /**
     * -1 when no engine exists, so normalSettled stays false while generation is enabled.
     */
    public int remaining() { GenEngine e = engine; return e != null ? e.remaining() : -1; }

    /**
     * Has the normal pass finished its planned work? Disabled generation
     * counts as settled.
     */
    public boolean normalSettled() {
        // Only an exact zero counts, so the -1 from a missing engine does not count as settled.
        return !Config.DATA.enabled || remaining() == 0;
    }
}
