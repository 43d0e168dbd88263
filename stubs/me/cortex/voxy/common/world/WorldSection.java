// Stand-in for Voxy's WorldSection: a 32³ block of voxel ids at one level, with its child mask and references.
package me.cortex.voxy.common.world;

import java.util.concurrent.atomic.AtomicInteger;

public class WorldSection {
    final int level;
    final int x;
    final int y;
    final int z;
    final WorldEngine engine;
    private final long[] data = new long[32 * 32 * 32];
    private final AtomicInteger refs = new AtomicInteger();
    private volatile byte nonEmptyChildren;

    WorldSection(WorldEngine engine, int level, int x, int y, int z) {
        this.engine = engine;
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** The voxels, index y<<10|z<<5|x, written in place. */
    public long[] _unsafeGetRawDataArray() {
        return data;
    }

    void acquire() {
        refs.incrementAndGet();
    }

    public void release() {
        if (refs.decrementAndGet() < 0) {
            refs.incrementAndGet();
            throw new IllegalStateException("section released more often than acquired: " + this);
        }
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
