/*
 * Loads, saves and hands out the mod settings as one ConfigData instance reached through a
 * volatile reference. Each updater in this class builds a new instance, either freshly read from
 * the file or copied from the live one, runs it through sanitize, swaps the reference and bumps a
 * revision counter. Server-received values and client options each overwrite only their own group
 * of fields and keep the other group. The resolved* helpers turn the stored thread count and tile
 * size into the values actually used.
 */
package com.calnotra.voxyworldgenv3.config;

import com.calnotra.voxyworldgenv3.VoxyWorldGenV3;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.FabricLoader;

/**
 * Persists the mod settings to config/voxyworldgenv3.json and exposes the live values.
 * The live values are replaced as a whole through a volatile reference.
 */
public final class Config {
    private static final Path PATH = FabricLoader.getInstance().getConfigDir().resolve("voxyworldgenv3.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * The updaters here never mutate the published instance; they publish a new one, so a reader
     * holding one reference sees a consistent set of values.
     */
    public static volatile ConfigData DATA = new ConfigData();

    /**
     * Incremented after every replacement of DATA; save() leaves it unchanged.
     */
    private static final AtomicInteger REVISION = new AtomicInteger();

    private Config() {
    }

    // Bumped whenever the live values are replaced.
    public static int revision() {
        return REVISION.get();
    }

    public static void load() {
        // On first run the current defaults are written out and kept, without a revision bump.
        if (!Files.exists(PATH)) {
            save();
            return;
        }
        ConfigData loaded = read();
        // Null means an empty or unreadable file; the current values and revision then stay as
        // they are.
        if (loaded != null) {
            DATA = sanitize(loaded);
            REVISION.incrementAndGet();
        }
    }

    /** Re-reads the config file for the server-owned fields, keeping the current
     *  client-owned options (horizon/detail) as they are. */
    public static void reloadServerFields() {
        ConfigData loaded = read();
        if (loaded == null) {
            return;
        }
        // Taken once so all five client fields come from the same instance, even if another thread
        // swaps DATA meanwhile.
        ConfigData cur = DATA;
        loaded.horizonEnabled = cur.horizonEnabled;
        loaded.horizonDistanceK = cur.horizonDistanceK;
        loaded.horizonDetail = cur.horizonDetail;
        loaded.detailDistance = cur.detailDistance;
        loaded.detailDecorate = cur.detailDecorate;
        DATA = sanitize(loaded);
        REVISION.incrementAndGet();
    }

    /**
     * Returns null for an empty file, an I/O failure or malformed JSON, logging each case; callers
     * treat null as "keep what we have".
     */
    private static ConfigData read() {
        try (BufferedReader reader = Files.newBufferedReader(PATH)) {
            ConfigData loaded = GSON.fromJson(reader, ConfigData.class);
            if (loaded == null) {
                VoxyWorldGenV3.LOGGER.warn("config was empty, keeping current values");
            }
            return loaded;
        } catch (IOException | JsonParseException e) {
            VoxyWorldGenV3.LOGGER.error("could not read config", e);
            return null;
        }
    }

    /**
     * Synchronized so concurrent saves do not interleave writes to the file; it writes whichever
     * DATA is live at that moment.
     */
    public static synchronized void save() {
        try {
            Files.createDirectories(PATH.getParent());
            try (BufferedWriter writer = Files.newBufferedWriter(PATH)) {
                GSON.toJson(DATA, writer);
            }
        } catch (IOException e) {
            VoxyWorldGenV3.LOGGER.error("could not save config", e);
        }
    }

    /** Applies the server-owned fields from received server settings. */
    public static void applyServer(ServerSettings s) {
        // The copy keeps threadPriority and the client fields from the current values while the
        // nine server fields are replaced.
        ConfigData next = copy(DATA);
        next.enabled = s.enabled();
        next.engine = s.engine();
        next.radius = s.radius();
        next.threads = s.threads();
        next.tileSize = s.tileSize();
        next.msptLimit = s.msptLimit();
        next.lightMode = s.lightMode();
        next.ticketInflight = s.ticketInflight();
        next.sendPerTick = s.sendPerTick();
        DATA = sanitize(next);
        REVISION.incrementAndGet();
    }

    /** Client-owned options. */
    public record ClientOptions(
            boolean horizonEnabled,
            int horizonDistanceK,
            int horizonDetail,
            int detailDistance,
            boolean detailDecorate) {
    }

    public static void setClientOptions(ClientOptions o) {
        ConfigData next = copy(DATA);
        next.horizonEnabled = o.horizonEnabled();
        next.horizonDistanceK = o.horizonDistanceK();
        next.horizonDetail = o.horizonDetail();
        next.detailDistance = o.detailDistance();
        next.detailDecorate = o.detailDecorate();
        DATA = sanitize(next);
        REVISION.incrementAndGet();
    }

    /** Effective generation threads: explicit value, else auto by side and core count. */
    public static int resolvedThreads() {
        // A value above 0 is used as given; 0 selects the automatic count.
        int t = DATA.threads;
        if (t > 0) {
            return t;
        }
        int cores = Runtime.getRuntime().availableProcessors();
        // Example: with 12 cores a client gets clamp(4, 2, 8) = 4 and a server gets clamp(10, 2,
        // 32) = 10; with 4 cores both get 2.
        return FabricLoader.getInstance().getEnvironmentType() == EnvType.CLIENT
                ? Math.clamp(cores / 3, 2, 8)
                : Math.clamp(cores - 2, 2, 32);
    }

    /** Tile size rounded to a multiple of 8, within 8..32. */
    public static int resolvedTileSize() {
        int t = DATA.tileSize;
        // Example: 12 gives 1.5, which rounds to 2 and yields 16; 11 gives 1.375, which rounds to
        // 1 and yields 8; 20 gives 2.5, which rounds to 3 and yields 24.
        return Math.clamp(Math.round(t / 8f) * 8, 8, 32);
    }

    private static ConfigData copy(ConfigData in) {
        // The JSON round trip yields an independent instance, so edits to the copy never reach the
        // live one.
        return GSON.fromJson(GSON.toJson(in), ConfigData.class);
    }

    /** Normalises hand-edited configs: null enums, out-of-range numbers. */
    private static ConfigData sanitize(ConfigData d) {
        // Enum fields can come out of parsing as null; they fall back to the defaults.
        if (d.engine == null) {
            d.engine = EngineMode.PIPELINE;
        }
        if (d.lightMode == null) {
            d.lightMode = LightMode.ACCURATE;
        }
        // Out-of-range numbers are pulled to the nearest bound, e.g. a radius of 1000 becomes 512;
        // a threads value of 0 survives as auto, and tileSize is only clamped here, not rounded to
        // a multiple of 8.
        d.radius = Math.clamp(d.radius, 4, 512);
        d.threads = Math.clamp(d.threads, 0, 64);
        d.tileSize = Math.clamp(d.tileSize, 8, 32);
        d.msptLimit = Math.clamp(d.msptLimit, 0, 200);
        d.ticketInflight = Math.clamp(d.ticketInflight, 4, 4096);
        d.sendPerTick = Math.clamp(d.sendPerTick, 1, 512);
        d.threadPriority = Math.clamp(d.threadPriority, 1, 10);
        d.horizonDistanceK = Math.clamp(d.horizonDistanceK, 10, 1000);
        d.horizonDetail = Math.clamp(d.horizonDetail, 50, 400);
        d.detailDistance = Math.clamp(d.detailDistance, 0, 1024);
        return d;
    }
}
