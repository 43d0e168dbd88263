package com.calnotra.voxyworldgenv3.engine.scan;

import com.calnotra.voxyworldgenv3.config.Config;

/** Tracks a rolling mean millisecond-per-tick and maps it to a smooth [0,1] load factor engines use to throttle themselves. */
public final class TickMonitor {
    private static final int WINDOW = 20;

    private final long[] tickNanos = new long[WINDOW];
    private int index;
    private long lastNanos;
    /**
     * Starts at full load, so engines run unthrottled until the first tick is measured.
     */
    private volatile double load = 1.0;
    private volatile double mspt;

    public void tick() {
        long now = System.nanoTime();
        // The first tick has no previous timestamp and records no sample.
        if (this.lastNanos > 0) {
            this.tickNanos[this.index] = now - this.lastNanos;
            this.index = (this.index + 1) % WINDOW;
        }
        this.lastNanos = now;
        long sum = 0;
        int samples = 0;
        for (long nanos : this.tickNanos) {
            // Slots that have never been filled stay 0 and are skipped, so the first 20 ticks
            // average only real samples.
            if (nanos > 0) {
                sum += nanos;
                samples++;
            }
        }
        double avgMs = samples > 0 ? sum / (double) samples / 1_000_000.0 : 0.0;
        this.mspt = avgMs;

        int limit = Config.DATA.msptLimit;
        // A limit of zero or less turns throttling off.
        if (limit <= 0 || avgMs <= limit) {
            this.load = 1.0;
        } else {
            double hardCeiling = limit * 2.0;
            // Load falls linearly from 1 at the limit to 0 at twice the limit: limit 50 with an
            // average of 75 ms gives 0.5.
            this.load = avgMs >= hardCeiling ? 0.0 : 1.0 - ((avgMs - limit) / (hardCeiling - limit));
        }
    }

    /** 0 (server past the hard ceiling) through 1 (healthy headroom); engines scale their budget by this. */
    public double loadFactor() {
        return this.load;
    }

    public double mspt() {
        return this.mspt;
    }

    public boolean isThrottled() {
        return this.load <= 0;
    }
}
