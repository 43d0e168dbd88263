/*
 * Counts completed, failed and delivered chunks and the sections sent, in atomic counters, and
 * derives a chunks-per-second figure from the completed count. tick must run once per tick; every
 * 20th call stores that count in a ten-slot ring and recomputes the rate. reset clears the
 * counters and the ring together.
 */
package com.calnotra.voxyworldgenv3.stats;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Generation counters, with chunks/sec derived from the completed counter
 * sampled once every 20 ticks over a window of the last ten samples.
 */
public final class GenStats {

    private static final int WINDOW = 10;

    private final AtomicLong completed = new AtomicLong();
    private final AtomicLong failed = new AtomicLong();
    private final AtomicLong delivered = new AtomicLong();
    private final AtomicLong sectionsOut = new AtomicLong();

    // ring of completed samples, one slot per 20 ticks
    private final long[] samples = new long[WINDOW];
    private int index;
    private int ticks;
    /**
     * Volatile so that readers of chunksPerSecond on other threads see what tick last stored.
     */
    private volatile double perSecond;

    public void chunkCompleted() {
        this.completed.incrementAndGet();
    }

    public void chunkFailed() {
        this.failed.incrementAndGet();
    }

    public void chunkDelivered(int sections) {
        this.delivered.incrementAndGet();
        this.sectionsOut.addAndGet(sections);
    }

    /** Call once per tick; samples and derives chunks/sec every 20 ticks. */
    public void tick() {
        if (++this.ticks < 20) {
            return;
        }
        this.ticks = 0;
        this.samples[this.index] = this.completed.get();
        this.index = (this.index + 1) % WINDOW;
        // oldest sample vs newest, over the filled part of the window
        long oldest = this.samples[this.index];
        long newest = this.samples[(this.index + WINDOW - 1) % WINDOW];
        // Nine intervals of 20 ticks lie between oldest and newest, so samples of 100 and 190 give
        // 90 / 9 = 10 chunks per 20 ticks.
        this.perSecond = oldest > 0 && newest >= oldest
            ? (double) (newest - oldest) / (WINDOW - 1)
            : 0;
    }

    public void reset() {
        this.completed.set(0);
        this.failed.set(0);
        this.delivered.set(0);
        this.sectionsOut.set(0);
        Arrays.fill(this.samples, 0);
        this.index = 0;
        this.ticks = 0;
        this.perSecond = 0;
    }

    public long completed() {
        return this.completed.get();
    }

    public long failed() {
        return this.failed.get();
    }

    public long delivered() {
        return this.delivered.get();
    }

    public long sectionsOut() {
        return this.sectionsOut.get();
    }

    public double chunksPerSecond() {
        return this.perSecond;
    }
}
