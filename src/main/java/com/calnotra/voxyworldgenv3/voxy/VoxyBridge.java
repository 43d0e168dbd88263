/*
 * Resolves Voxy's raw ingest, world identifier and common instance by reflection on first use,
 * along with optional config fields, and caches whether the core lookups succeeded. isPresent,
 * isReady and isEnabled answer increasingly specific availability questions. ingest maps a level
 * to Voxy's world id and hands each section of a LodChunk to the raw ingest, with the chunk
 * coordinates and light layers. Every entry point calls init first, so callers need no set-up
 * order.
 */
package com.calnotra.voxyworldgenv3.voxy;

import com.calnotra.voxyworldgenv3.VoxyWorldGenV3;
import com.calnotra.voxyworldgenv3.lod.LodChunk;
import com.calnotra.voxyworldgenv3.lod.LodSection;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.DataLayer;
import net.minecraft.world.level.chunk.LevelChunkSection;

/**
 * The ingest touchpoint with Voxy, through reflection so that Voxy stays
 * optional: when it is absent or its API does not match, nothing here throws.
 */
public final class VoxyBridge {

    /**
     * Volatile for the unlocked check in init. present and the handles are written before it is
     * set, so a thread that reads true also sees them.
     */
    private static volatile boolean initialized;
    private static boolean present;

    private static MethodHandle rawIngest;
    private static MethodHandle worldIdOf;
    private static MethodHandle getInstance;
    private static Field configInstance;
    private static Field configEnabled;
    private static Field configIngest;

    private VoxyBridge() {}

    private static void init() {
        if (initialized) {
            return;
        }
        synchronized (VoxyBridge.class) {
            if (initialized) {
                return;
            }
            try {
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                Class<?> ingestService = Class.forName(
                    "me.cortex.voxy.common.world.service.VoxelIngestService");
                Class<?> worldId = Class.forName(
                    "me.cortex.voxy.commonImpl.WorldIdentifier");
                Class<?> common = Class.forName("me.cortex.voxy.commonImpl.VoxyCommon");
                rawIngest = lookup.unreflect(ingestService.getMethod(
                    "rawIngest", worldId, LevelChunkSection.class, int.class, int.class, int.class,
                    DataLayer.class, DataLayer.class));
                worldIdOf = lookup.unreflect(worldId.getMethod("of", Level.class));
                getInstance = lookup.unreflect(common.getMethod("getInstance"));
                present = true;

                try {
                    Class<?> config = Class.forName("me.cortex.voxy.client.config.VoxyConfig");
                    // configInstance is assigned first. If a later lookup fails, the catch below
                    // nulls it again, so isEnabled reads the fields only when all three resolved.
                    configInstance = config.getField("CONFIG");
                    configEnabled = config.getField("enabled");
                    configIngest = config.getField("ingestEnabled");
                } catch (ReflectiveOperationException ignored) {
                    // the config shape gave way, feeding stays on
                    configInstance = null;
                }
                VoxyWorldGenV3.LOGGER.info("voxy found, lod ingest is available");
            } catch (ClassNotFoundException ignored) {
                VoxyWorldGenV3.LOGGER.info("voxy not installed, local ingest is off");
            } catch (ReflectiveOperationException | LinkageError e) {
                VoxyWorldGenV3.LOGGER.warn("voxy is installed but its api did not match: {}", e.toString());
            } finally {
                // Set in finally so that a failed probe is not retried; later calls return the
                // cached present flag.
                initialized = true;
            }
        }
    }

    public static boolean isPresent() {
        init();
        return present;
    }

    /** Whether Voxy is present and its common instance exists. */
    public static boolean isReady() {
        init();
        if (!present) {
            return false;
        }
        try {
            // Any failure in the lookup counts as not ready instead of propagating.
            return getInstance.invoke() != null;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Whether Voxy's config has both voxy and ingest enabled; true when the
     * config cannot be read.
     */
    public static boolean isEnabled() {
        init();
        if (!present) {
            return false;
        }
        // A null configInstance means the config fields could not all be resolved, and ingest is
        // then treated as allowed.
        if (configInstance == null) {
            return true;
        }
        try {
            Object config = configInstance.get(null);
            // A null CONFIG value is treated as enabled as well.
            if (config == null) {
                return true;
            }
            // Both flags must be true; either one false turns ingest off.
            return configEnabled.getBoolean(config) && configIngest.getBoolean(config);
        } catch (ReflectiveOperationException ignored) {
            return true;
        }
    }

    /** Feed one chunk's sections to Voxy's raw ingest. Returns whether any
     *  section's ingest call reported success. */
    public static boolean ingest(Level level, LodChunk chunk) {
        init();
        if (!present) {
            return false;
        }
        try {
            Object id = worldIdOf.invoke(level);
            if (id == null) {
                return false;
            }
            boolean any = false;
            for (LodSection s : chunk.sections()) {
                // The non-short-circuit |= keeps feeding sections after one succeeds, so every
                // section is offered to Voxy. A chunk with no sections returns false.
                any |= (boolean) rawIngest.invoke(
                    id, s.section(),
                    chunk.x(), s.y(), chunk.z(),
                    s.blockLight(), s.skyLight());
            }
            return any;
        } catch (Throwable t) {
            // A throw from any section ends the loop, so later sections are skipped and false is
            // returned even if earlier ones were accepted.
            VoxyWorldGenV3.LOGGER.error("voxy ingest failed for {},{}", chunk.x(), chunk.z(), t);
            return false;
        }
    }
}
