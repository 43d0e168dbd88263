package com.calnotra.voxyworldgenv3.engine.scan;

import net.minecraft.world.level.ChunkPos;

/**
 * Generates, in order of increasing distance, the chunk positions on expanding square rings around a
 * center, one at a time and resumably: ring 0 is the center, ring r is the perimeter of the square of
 * half-width r, so rings 0..R in order are exactly the chunks by rising Chebyshev distance. Filtered
 * by a circular squared-distance limit.
 */
public final class RingCursor {
    /**
     * Sentinel returned by next once the walk is finished; callers compare against it instead of a
     * real position.
     */
    public static final long EXHAUSTED = Long.MIN_VALUE;

    private int cx;
    private int cz;
    private int ring;
    private int index;
    /**
     * A cursor starts done, so next returns EXHAUSTED and isDone is true until reset is called.
     */
    private boolean done = true;

    public void reset(int centerX, int centerZ) {
        this.cx = centerX;
        this.cz = centerZ;
        this.ring = 0;
        this.index = 0;
        this.done = false;
    }

    public boolean isDone() {
        return this.done;
    }

    public int centerX() {
        return this.cx;
    }

    public int centerZ() {
        return this.cz;
    }

    /** The next ring position within {@code maxRadius}, or {@link #EXHAUSTED} when finished. */
    public long next(int maxRadius) {
        long maxSq = (long) maxRadius * maxRadius;
        while (!this.done) {
            if (this.ring == 0) {
                this.ring = 1;
                return ChunkPos.pack(this.cx, this.cz);
            }
            // Ring r has four sides of 2r cells each, so 8r positions; ring 1 is the 8 neighbours.
            int perimeter = 8 * this.ring;
            while (this.index < perimeter) {
                // The index advances before the distance test, so a resumed call never returns or
                // re-tests the same position.
                int i = this.index++;
                // Each side starts at its own corner and stops before the next one, so every
                // corner is visited once. For ring 1, i=0 is (-1,-1) and i=2 is (1,-1).
                int side = i / (2 * this.ring);
                int within = i % (2 * this.ring);
                int dx;
                int dz;
                switch (side) {
                    case 0 -> { dx = within - this.ring; dz = -this.ring; }
                    case 1 -> { dx = this.ring; dz = within - this.ring; }
                    case 2 -> { dx = this.ring - within; dz = this.ring; }
                    default -> { dx = -this.ring; dz = this.ring - within; }
                }
                if ((long) dx * dx + (long) dz * dz <= maxSq) {
                    return ChunkPos.pack(this.cx + dx, this.cz + dz);
                }
            }
            this.index = 0;
            this.ring++;
            // With maxRadius 0 only the center is returned; ring 1 is fully filtered out and the
            // walk ends.
            if (this.ring > maxRadius) {
                this.done = true;
            }
        }
        return EXHAUSTED;
    }
}
