// Stand-in for Voxy's WorldSection: a 32³ block of voxel ids at one level, with its child mask and references.
// While no one holds it, the engine may pack it (a palette of its values and bit-packed indices).
package me.cortex.voxy.common.world;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;

public class WorldSection {
    private static final int VOXELS = 32 * 32 * 32;

    final int level;
    final int x;
    final int y;
    final int z;
    final WorldEngine engine;
    // Guarded by the engine: the raw voxels while unpacked, else the palette and the indices into it.
    private long[] data;
    private long[] palette = {0L};
    private long[] packed;
    private int bits;
    private int refs;
    private volatile byte nonEmptyChildren;

    WorldSection(WorldEngine engine, int level, int x, int y, int z) {
        this.engine = engine;
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** The voxels, index y<<10|z<<5|x, written in place while the section is held. */
    public long[] _unsafeGetRawDataArray() {
        return data;
    }

    /** Engine lock held. */
    void acquire() {
        refs++;
        if (data == null) {
            data = new long[VOXELS];
            for (int i = 0; i < VOXELS; i++) data[i] = palette[index(i)];
            palette = null;
            packed = null;
        }
    }

    public void release() {
        synchronized (engine) {
            if (refs == 0) {
                throw new IllegalStateException("section released more often than acquired: " + this);
            }
            if (--refs == 0) engine.idle(this);
        }
    }

    /** Engine lock held, section not held: replaces the raw voxels by a palette and bit-packed indices. */
    void pack() {
        if (refs > 0 || data == null) return;
        Long2IntOpenHashMap ids = new Long2IntOpenHashMap();
        for (long v : data) ids.putIfAbsent(v, ids.size());
        palette = new long[ids.size()];
        ids.long2IntEntrySet().forEach(e -> palette[e.getIntValue()] = e.getLongKey());
        bits = 32 - Integer.numberOfLeadingZeros(palette.length - 1);
        if (bits > 0) {
            int perWord = 64 / bits;
            packed = new long[(VOXELS + perWord - 1) / perWord];
            for (int i = 0; i < VOXELS; i++) packed[i / perWord] |= (long) ids.get(data[i]) << (i % perWord * bits);
        }
        data = null;
    }

    private int index(int i) {
        if (bits == 0) return 0;
        int perWord = 64 / bits;
        return (int) (packed[i / perWord] >>> (i % perWord * bits)) & ((1 << bits) - 1);
    }

    /** Engine lock held: voxels that are not 0. */
    long nonEmpty() {
        long n = 0;
        for (int i = 0; i < VOXELS; i++) if ((data != null ? data[i] : palette[index(i)]) != 0L) n++;
        return n;
    }

    public byte getNonEmptyChildren() {
        return nonEmptyChildren;
    }

    public void _unsafeSetNonEmptyChildren(byte mask) {
        nonEmptyChildren = mask;
    }

    /** Bit of a child section within its parent's mask, from the low bit of each coordinate. */
    public static int getChildIndex(int x, int y, int z) {
        return (y & 1) << 2 | (z & 1) << 1 | (x & 1);
    }

    @Override
    public String toString() {
        return "section L" + level + " " + x + "," + y + "," + z;
    }
}
