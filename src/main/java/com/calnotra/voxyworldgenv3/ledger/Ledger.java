package com.calnotra.voxyworldgenv3.ledger;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import net.minecraft.world.level.ChunkPos;

/**
 * The set of chunk columns one player has already served, for one dimension.
 *
 * <p>Alongside the set, a per-cell count of served columns is kept, where a cell groups
 * {@code 8 x 8} chunks.</p>
 */
public final class Ledger {
    /** Column cells are {@code 8 x 8} chunks. */
    public static final int CELL_SHIFT = 3;
    /** Issued chunk columns one cell covers. */
    public static final int CELL_CHUNKS = 1 << (CELL_SHIFT * 2);

    private final LongOpenHashSet done = new LongOpenHashSet();
    private final Long2IntOpenHashMap cells = new Long2IntOpenHashMap();
    private boolean dirty;

    /**
     * Arithmetic shift floors negative coordinates, so chunks -8..-1 fall in cell -1 and chunks
     * 0..7 in cell 0.
     */
    public static long cellKey(final int chunkX, final int chunkZ) {
        return ChunkPos.pack(chunkX >> CELL_SHIFT, chunkZ >> CELL_SHIFT);
    }

    public synchronized boolean contains(final long pos) {
        return this.done.contains(pos);
    }

    /** Records the column as served. Returns false if it already was. */
    public synchronized boolean add(final long pos) {
        if (!this.done.add(pos)) {
            return false;
        }
        // The count only rises when the column is new, so each cell's count always equals its
        // columns in the set.
        this.cells.addTo(cellKey(ChunkPos.getX(pos), ChunkPos.getZ(pos)), 1);
        this.dirty = true;
        return true;
    }

    public synchronized void remove(final long pos) {
        if (!this.done.remove(pos)) {
            return;
        }
        final long cell = cellKey(ChunkPos.getX(pos), ChunkPos.getZ(pos));
        // addTo returns the previous count. At 1 the cell is now empty, so its entry is dropped
        // and cellCount falls back to the map's default of 0.
        if (this.cells.addTo(cell, -1) <= 1) {
            this.cells.remove(cell);
        }
        this.dirty = true;
    }

    /** Issued columns inside one cell. */
    public synchronized int cellCount(final long cellKey) {
        return this.cells.get(cellKey);
    }

    public synchronized int size() {
        return this.done.size();
    }

    public synchronized void clear() {
        this.done.clear();
        this.cells.clear();
        this.dirty = true;
    }

    /** Bulk-loads persisted columns. Does not mark the ledger dirty. */
    public synchronized void load(final long[] positions) {
        for (final long pos : positions) {
            // Duplicates in the persisted array are skipped so they do not inflate cell counts.
            if (this.done.add(pos)) {
                this.cells.addTo(cellKey(ChunkPos.getX(pos), ChunkPos.getZ(pos)), 1);
            }
        }
    }

    /** A copy of every issued column, or {@code null} when nothing changed since the last snapshot. */
    public synchronized long[] snapshotIfDirty() {
        if (!this.dirty) {
            return null;
        }
        // The flag clears here, so the caller must write this snapshot. If it does not, those
        // changes stay unsaved until the next change.
        this.dirty = false;
        return this.done.toLongArray();
    }
}
