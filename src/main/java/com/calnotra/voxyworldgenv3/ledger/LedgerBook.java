package com.calnotra.voxyworldgenv3.ledger;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

/**
 * Every loaded ledger, keyed by {@code (player, dimension)}.
 *
 * <p>Ledgers load lazily on first use. Release parks the dropped ledger's last snapshot in
 * {@code pending} until its write lands, so a ledger loaded again in the meantime starts from that
 * snapshot instead of the file on disk.</p>
 */
public final class LedgerBook {

    private record Key(UUID player, ResourceKey<Level> dimension) {
    }

    private final MinecraftServer server;
    private final Map<Key, Ledger> ledgers = new ConcurrentHashMap<>();
    private final Object loadLock = new Object();
    private final Map<Key, long[]> pending = new ConcurrentHashMap<>();

    public LedgerBook(final MinecraftServer server) {
        this.server = server;
    }

    /** The player's ledger for that dimension, loading it on first use. */
    public Ledger get(final UUID player, final ResourceKey<Level> dimension) {
        final Key key = new Key(player, dimension);
        Ledger found = this.ledgers.get(key);
        if (found != null) {
            return found;
        }
        // Re-checked under the lock so a key is loaded once. Without it, two racing callers could
        // each load a ledger and one ledger's additions would be lost.
        synchronized (this.loadLock) {
            found = this.ledgers.get(key);
            if (found != null) {
                return found;
            }
            final Ledger created = new Ledger();
            // A parked snapshot is newer than the file, whose write may not have landed yet.
            final long[] waiting = this.pending.get(key);
            created.load(waiting != null ? waiting : LedgerStore.read(LedgerStore.file(this.server, player, dimension)));
            // The ledger is published only after loading, so a lock-free get never sees it half
            // filled.
            this.ledgers.put(key, created);
            return created;
        }
    }

    /** Snapshots every dirty ledger, parks it in {@code pending} and writes it on {@code io}. */
    public void saveDirty(final Executor io) {
        for (final Map.Entry<Key, Ledger> e : this.ledgers.entrySet()) {
            final long[] snapshot = e.getValue().snapshotIfDirty();
            if (snapshot == null) {
                continue;
            }
            final Path file = LedgerStore.file(this.server, e.getKey().player(), e.getKey().dimension());
            // Parked too, so a ledger released clean and loaded again before this write lands
            // starts from the snapshot, not the older file.
            this.pending.put(e.getKey(), snapshot);
            io.execute(() -> {
                LedgerStore.write(file, snapshot);
                this.pending.remove(e.getKey(), snapshot);
            });
        }
    }

    /** Writes every dirty ledger inline on the calling thread. */
    public void saveAllBlocking() {
        for (final Map.Entry<Key, Ledger> e : this.ledgers.entrySet()) {
            final long[] snapshot = e.getValue().snapshotIfDirty();
            if (snapshot == null) {
                continue;
            }
            LedgerStore.write(LedgerStore.file(this.server, e.getKey().player(), e.getKey().dimension()), snapshot);
        }
    }

    /** Drops the player's ledgers, parking and writing any unsaved changes. */
    public void release(final UUID player, final Executor io) {
        final List<Key> mine = new ArrayList<>();
        for (final Key key : this.ledgers.keySet()) {
            if (key.player().equals(player)) {
                mine.add(key);
            }
        }
        for (final Key key : mine) {
            final long[] snapshot;
            // Removed and parked under the load lock, so a get in between waits and then loads
            // this snapshot rather than the older file.
            synchronized (this.loadLock) {
                // Null if a concurrent release already took this key.
                final Ledger ledger = this.ledgers.remove(key);
                snapshot = ledger == null ? null : ledger.snapshotIfDirty();
                if (snapshot != null) {
                    this.pending.put(key, snapshot);
                }
            }
            if (snapshot == null) {
                continue;
            }
            final Path file = LedgerStore.file(this.server, key.player(), key.dimension());
            final Runnable write = () -> {
                LedgerStore.write(file, snapshot);
                // Two-argument remove drops the entry only if it is still this snapshot. A later
                // release may have parked a newer one, which must stay until its own write lands.
                this.pending.remove(key, snapshot);
            };
            try {
                // If the executor refuses the task, the write runs inline so the changes are not
                // lost.
                io.execute(write);
            } catch (final RejectedExecutionException e) {
                write.run();
            }
        }
    }
}
