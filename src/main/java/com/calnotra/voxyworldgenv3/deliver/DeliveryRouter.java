package com.calnotra.voxyworldgenv3.deliver;

import com.calnotra.voxyworldgenv3.config.Config;
import com.calnotra.voxyworldgenv3.engine.Target;
import com.calnotra.voxyworldgenv3.ledger.Ledger;
import com.calnotra.voxyworldgenv3.ledger.LedgerBook;
import com.calnotra.voxyworldgenv3.lod.LodChunk;
import com.calnotra.voxyworldgenv3.network.SectionCodec;
import com.calnotra.voxyworldgenv3.network.payload.LodPayload;
import com.calnotra.voxyworldgenv3.stats.GenStats;
import com.calnotra.voxyworldgenv3.voxy.VoxyBridge;

import java.util.List;

import net.minecraft.server.level.ServerLevel;

/**
 * Delivers a finished chunk to every relevant target: encode once per chunk (not per
 * receiver), skip targets whose ledger already has it, then ingest per target — locally for
 * local targets, packet-queued for remote ones.
 */
public final class DeliveryRouter {
    private final LedgerBook ledgers;
    private final GenStats stats;
    private final NetworkSink sink = new NetworkSink();

    public DeliveryRouter(LedgerBook ledgers, GenStats stats) {
        this.ledgers = ledgers;
        this.stats = stats;
    }

    public NetworkSink sink() {
        return sink;
    }

    /** Delivers one finished chunk; returns how many targets were served. */
    public int deliver(ServerLevel level, LodChunk chunk, List<Target> recipients) {
        long pos = chunk.pos();
        // Remote targets farther than the radius plus one tile are skipped.
        long reach = (long) Config.DATA.radius + Config.resolvedTileSize();
        reach *= reach;
        // Encoded lazily, at most once per chunk, and shared by all remote targets.
        List<LodPayload> encoded = null;
        boolean localTried = false;
        boolean localOk = false;
        int served = 0;
        for (Target t : recipients) {
            if (t.level() != level
                    || t.player().hasDisconnected()
                    || !t.local() && t.chunkDistSq(chunk.x(), chunk.z()) > reach) {
                continue;
            }
            Ledger ledger = ledgers.get(t.id(), level.dimension());
            // Already recorded for this target and dimension, so it is skipped and not counted as
            // served.
            if (ledger.contains(pos)) {
                continue;
            }
            if (t.local()) {
                // Local ingest runs at most once per call; its result is reused for every local
                // target.
                if (!localTried) {
                    localTried = true;
                    // A chunk with no sections counts as ingested without calling Voxy.
                    localOk = chunk.sections().isEmpty() || VoxyBridge.ingest(level, chunk);
                }
                if (!localOk) { // ingest failed: left out of the ledger so it can be retried
                    continue;
                }
                ledger.add(pos);
            } else if (chunk.sections().isEmpty()) {
                ledger.add(pos); // nothing renderable, but don't re-attempt it in this dimension
            } else {
                if (encoded == null) {
                    encoded = SectionCodec.encode(level.registryAccess(), chunk);
                }
                // enqueue records the position in the ledger itself, under its lock.
                if (!sink.enqueue(t, pos, encoded, ledger)) {
                    continue; // backlog full or player gone
                }
            }
            served++;
        }
        // Counted once per chunk, however many targets were served.
        if (served > 0) {
            stats.chunkDelivered(chunk.sections().size());
        }
        return served;
    }
}
