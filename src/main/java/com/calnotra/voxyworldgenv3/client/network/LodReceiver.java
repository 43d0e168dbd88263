/*
 * Takes each lod payload on the client thread, filters it against the current level and voxy
 * readiness, counts its size, and hands decoding to a small background pool. Each pool job decodes
 * every section blob with the level's registries and paletted container factory, builds one
 * LodChunk and passes it to VoxyBridge.ingest. A generation counter, read when a job is queued and
 * checked before and after decoding, lets clear discard work belonging to a previous world without
 * stopping the pool.
 */
package com.calnotra.voxyworldgenv3.client.network;

import com.calnotra.voxyworldgenv3.VoxyWorldGenV3;
import com.calnotra.voxyworldgenv3.lod.LodChunk;
import com.calnotra.voxyworldgenv3.lod.LodSection;
import com.calnotra.voxyworldgenv3.network.SectionCodec;
import com.calnotra.voxyworldgenv3.network.payload.LodPayload;
import com.calnotra.voxyworldgenv3.network.payload.SectionBlob;
import com.calnotra.voxyworldgenv3.util.NamedThreads;
import com.calnotra.voxyworldgenv3.voxy.VoxyBridge;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

/**
 * Turns incoming {@link LodPayload}s into voxy sections. Decoding runs off the client thread.
 */
public final class LodReceiver {

    /**
     * Bounds the decode backlog; once it is full, DiscardOldestPolicy drops the oldest queued
     * payload so the newest ones are kept.
     */
    private static final int MAX_QUEUED = 4096;

    // a quarter of the cores, between one and four threads
    private static final ThreadPoolExecutor DECODER = createDecoder();

    // bumped on clear/disconnect; decodes stamped with an older value are dropped
    private static final AtomicInteger GENERATION = new AtomicInteger();

    private LodReceiver() {
    }

    private static ThreadPoolExecutor createDecoder() {
        int threads = Math.clamp(Runtime.getRuntime().availableProcessors() / 4, 1, 4);
        var pool = new ThreadPoolExecutor(
                threads, threads, 30L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(MAX_QUEUED),
                NamedThreads.factory("voxygen-decode", 4),
                new ThreadPoolExecutor.DiscardOldestPolicy());
        // Lets idle workers exit after 30 seconds, so the pool holds no threads while no lod data
        // arrives.
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }

    public static void accept(LodPayload payload) {
        ClientLevel level = Minecraft.getInstance().level;
        // Payloads for another dimension, or arriving with no level loaded, are dropped before
        // being counted.
        if (level == null || !level.dimension().equals(payload.dimension())) {
            return;
        }
        if (!VoxyBridge.isReady() || !VoxyBridge.isEnabled()) {
            return; // wait for a voxy that can render, rather than decoding into the void
        }

        long bytes = 0;
        for (SectionBlob sectionBlob : payload.sections()) {
            bytes += sectionBlob.sizeBytes();
        }
        // Counts one chunk per payload plus the sum of its blob sizes: three blobs of 200 bytes
        // add 1 chunk and 600 bytes.
        ClientState.received(1, bytes);

        int generation = GENERATION.get();
        DECODER.execute(() -> {
            if (generation != GENERATION.get()) {
                return;
            }
            try {
                var sections = new ArrayList<LodSection>(payload.sections().size());
                var factory = level.palettedContainerFactory();
                for (SectionBlob sectionBlob : payload.sections()) {
                    sections.add(SectionCodec.decode(level.registryAccess(), factory, sectionBlob));
                }
                // cleared or disconnected while decoding
                if (generation != GENERATION.get()) {
                    return;
                }
                VoxyBridge.ingest(level, new LodChunk(payload.dimension(), payload.x(), payload.z(),
                        payload.minSectionY(), sections));
            } catch (Throwable t) {
                VoxyWorldGenV3.LOGGER.error("could not read lod data for {},{}",
                        payload.x(), payload.z(), t);
            }
        });
    }

    /** Drops whatever is still waiting to be decoded. */
    public static void clear() {
        // The increment makes jobs already running bail at their next generation check; clearing
        // the queue only removes jobs not yet started.
        GENERATION.incrementAndGet();
        DECODER.getQueue().clear();
    }
}
