/*
 * Holds the client's view of the connected server (whether it runs the mod, its settings, whether
 * this player may edit them) and running totals of received lod traffic. Network handlers write
 * through the setters and received. tick, called every client tick, turns the totals into
 * per-second rates by sampling them once every 20 ticks into a five-slot ring. reset zeroes the
 * flags, totals, samples and rates.
 */
package com.calnotra.voxyworldgenv3.client.network;

import com.calnotra.voxyworldgenv3.config.ServerSettings;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicLong;

/** What the client knows about the server and its own traffic. */
public final class ClientState {

    private static volatile boolean serverHasMod;
    private static volatile ServerSettings settings;
    private static volatile boolean canEdit;

    /**
     * Cumulative totals since the last reset; nothing here ever decrements them.
     */
    private static final AtomicLong CHUNKS = new AtomicLong();
    private static final AtomicLong BYTES = new AtomicLong();
    // per-second samples for the rate readout
    private static final long[] CHUNK_SAMPLES = new long[5];
    private static final long[] BYTE_SAMPLES = new long[5];
    private static int sampleIndex;
    private static int ticks;
    private static volatile double chunkRate;
    private static volatile double byteRate;

    private ClientState() {
    }

    public static boolean serverHasMod() {
        return serverHasMod;
    }

    public static void setServerHasMod(boolean value) {
        serverHasMod = value;
    }

    public static ServerSettings settings() {
        return settings;
    }

    public static boolean canEdit() {
        return canEdit;
    }

    public static void setSettings(ServerSettings value, boolean editable) {
        settings = value;
        canEdit = editable;
    }

    public static void reset() {
        serverHasMod = false;
        settings = null;
        canEdit = false;
        CHUNKS.set(0);
        BYTES.set(0);
        Arrays.fill(CHUNK_SAMPLES, 0);
        Arrays.fill(BYTE_SAMPLES, 0);
        chunkRate = 0;
        byteRate = 0;
    }

    public static void received(int chunks, long bytes) {
        CHUNKS.addAndGet(chunks);
        BYTES.addAndGet(bytes);
    }

    /** Called once per client tick. */
    public static void tick() {
        // Sampling every 20 ticks puts ring slots about one second apart at the normal 20 client
        // ticks per second.
        if (++ticks < 20) {
            return;
        }
        ticks = 0;
        CHUNK_SAMPLES[sampleIndex] = CHUNKS.get();
        BYTE_SAMPLES[sampleIndex] = BYTES.get();
        sampleIndex = (sampleIndex + 1) % CHUNK_SAMPLES.length;
        int oldest = sampleIndex; // the slot about to be overwritten holds the oldest sample
        int newest = (sampleIndex + CHUNK_SAMPLES.length - 1) % CHUNK_SAMPLES.length;
        // With 5 slots the oldest and newest samples are four intervals apart, so the rate is
        // their difference over 4: totals of 100 and 140 chunks give 10 chunks/s. Until the ring
        // refills after a reset the oldest slot is still 0 and the rate reads 0, and a total that
        // went backwards also gives 0.
        if (CHUNK_SAMPLES[oldest] > 0 && CHUNK_SAMPLES[newest] >= CHUNK_SAMPLES[oldest]) {
            int span = CHUNK_SAMPLES.length - 1;
            chunkRate = (CHUNK_SAMPLES[newest] - CHUNK_SAMPLES[oldest]) / (double) span;
            byteRate = (BYTE_SAMPLES[newest] - BYTE_SAMPLES[oldest]) / (double) span;
        } else {
            chunkRate = 0;
            byteRate = 0;
        }
    }

    public static long chunksReceived() {
        return CHUNKS.get();
    }

    public static long bytesReceived() {
        return BYTES.get();
    }

    public static double chunkRate() {
        return chunkRate;
    }

    public static double byteRate() {
        return byteRate;
    }
}
