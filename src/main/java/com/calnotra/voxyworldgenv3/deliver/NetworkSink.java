package com.calnotra.voxyworldgenv3.deliver;

import com.calnotra.voxyworldgenv3.config.Config;
import com.calnotra.voxyworldgenv3.engine.Target;
import com.calnotra.voxyworldgenv3.ledger.Ledger;
import com.calnotra.voxyworldgenv3.ledger.LedgerBook;
import com.calnotra.voxyworldgenv3.network.payload.LodPayload;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/**
 * Bounded per-player packet backlogs drained at a configurable speed.
 * A full backlog refuses new chunks, so memory stays bounded.
 */
public final class NetworkSink {
    /**
     * Per-player cap; congested() reports true from half of it (1024).
     */
    private static final int MAX_BACKLOG = 2048;

    // one encoded chunk waiting to be sent
    private record Outgoing(ResourceKey<Level> dimension, long pos, List<LodPayload> packets) {
    }

    // The unsent index is changed under `lock` so that drop() un-ledgers exactly the
    // positions that were queued but not yet sent.
    private static final class Queue {
        // `size` is the enqueue gate and `unsent` the per-dimension position set of queued chunks
        final ConcurrentLinkedQueue<Outgoing> chunks = new ConcurrentLinkedQueue<>();
        /**
         * Counted separately because ConcurrentLinkedQueue.size() walks the whole queue.
         */
        final AtomicInteger size = new AtomicInteger();
        /**
         * A plain HashMap, so it is touched only while holding lock.
         */
        final Map<ResourceKey<Level>, LongOpenHashSet> unsent = new HashMap<>();
    }

    private final Map<UUID, Queue> queues = new ConcurrentHashMap<>();
    private final Object lock = new Object();

    // Congested once the backlog reaches half its capacity.
    public boolean congested(UUID player) {
        Queue q = queues.get(player);
        // A player with no backlog is never congested.
        return q != null && q.size.get() >= MAX_BACKLOG / 2;
    }

    /** Queues one encoded chunk; false when the player's backlog is full or they are gone. */
    public boolean enqueue(Target target, long pos, List<LodPayload> packets, Ledger ledger) {
        synchronized (lock) {
            // Refused before ledgering, so a player who left or changed level gets nothing
            // recorded.
            if (target.player().hasDisconnected() || target.player().level() != target.level()) {
                return false;
            }
            // Created under lock, so a queue made after drop() removed the old one starts empty.
            Queue q = queues.computeIfAbsent(target.id(), id -> new Queue());
            if (q.size.get() >= MAX_BACKLOG) {
                return false;
            }
            // Ledger and unsent are updated under the same lock, so drop() sees both or neither.
            ledger.add(pos);
            q.unsent.computeIfAbsent(target.dimension(), d -> new LongOpenHashSet()).add(pos);
            q.chunks.add(new Outgoing(target.dimension(), pos, packets));
            q.size.incrementAndGet();
            return true;
        }
    }

    /** Sends up to {@code sendPerTick} chunks per player (whole chunks, never partial). */
    public void drain(Iterable<ServerPlayer> players) {
        // Read once per call and applied per player: with 24, each player gets up to 24 chunks.
        int budget = Config.DATA.sendPerTick;
        for (ServerPlayer player : players) {
            Queue q = queues.get(player.getUUID());
            if (q == null) {
                continue;
            }

            for (int i = 0; i < budget; i++) {
                Outgoing out = q.chunks.poll();
                if (out == null) {
                    break;
                }

                q.size.decrementAndGet();
                // Removed from unsent before sending, so drop() never un-ledgers a chunk that is
                // being sent.
                synchronized (lock) {
                    LongOpenHashSet set = q.unsent.get(out.dimension());
                    if (set != null) {
                        set.remove(out.pos());
                    }
                }

                // A disconnected player's entries are still dequeued, but nothing is sent.
                if (!player.hasDisconnected()) {
                    for (LodPayload packet : out.packets()) {
                        ServerPlayNetworking.send(player, packet);
                    }
                }
            }
        }
    }

    /** Removes a player's backlog and un-ledgers the not-yet-sent entries so they can be sent again. */
    public void drop(UUID player, LedgerBook book) {
        synchronized (lock) {
            Queue q = queues.remove(player);
            if (q == null) {
                return;
            }

            // Only queued-but-unsent positions are un-ledgered; sent ones stay recorded.
            q.unsent.forEach((dim, set) -> {
                Ledger ledger = book.get(player, dim);
                set.forEach(ledger::remove);
            });
        }
    }

    /** Drops everything pending. */
    public void clear() {
        // Unlike drop(), this leaves ledger entries as they are.
        queues.clear();
    }
}
