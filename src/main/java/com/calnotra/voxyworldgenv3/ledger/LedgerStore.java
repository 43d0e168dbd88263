/*
 * Stores each ledger as a gzip stream holding a magic int, a version int, an entry count and then
 * one packed chunk column per long. The file path is built from the world root, the player's UUID
 * and the dimension id. read turns a missing, mismatched, oversized or unreadable file into an
 * empty array instead of throwing. write streams to a temp file beside the target and then renames
 * it over the target.
 */
package com.calnotra.voxyworldgenv3.ledger;

import com.calnotra.voxyworldgenv3.VoxyWorldGenV3;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;

/**
 * One file per {@code (player, dimension)} under
 * {@code <world>/voxyworldgenv3/<uuid>/<dim>.bin}.
 */
public final class LedgerStore {
    private static final int MAGIC = 0x56574733; // "VWG3"
    private static final int VERSION = 1;
    /**
     * A count above this, 16,777,216 longs or about 128 MiB, is treated as corruption rather than
     * allocated.
     */
    private static final int MAX_ENTRIES = 1 << 24; // 16M columns

    private LedgerStore() {
    }

    public static Path file(final MinecraftServer server, final UUID player, final ResourceKey<Level> dimension) {
        // Both separators become underscores so the id stays a single file name, e.g.
        // minecraft:the_nether becomes minecraft_the_nether.bin.
        final String name = dimension.identifier().toString().replace(':', '_').replace('/', '_');
        return server.getWorldPath(LevelResource.ROOT)
                .resolve("voxyworldgenv3").resolve(player.toString()).resolve(name + ".bin");
    }

    /** An absent or corrupt file is an empty ledger. */
    public static long[] read(final Path file) {
        if (!Files.exists(file)) {
            return new long[0];
        }
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(
                new GZIPInputStream(Files.newInputStream(file))))) {
            if (in.readInt() != MAGIC || in.readInt() != VERSION) {
                return new long[0];
            }
            final int count = in.readInt();
            if (count < 0 || count > MAX_ENTRIES) {
                VoxyWorldGenV3.LOGGER.warn("ledger {} looks corrupt (entry count {}), starting empty", file, count);
                return new long[0];
            }
            // Capacity starts at no more than 65,536 and doubles, capped at count, so a bogus
            // large count in a short file cannot force a huge allocation: 200,000 grows 65,536,
            // 131,072, 200,000; a truncated file raises EOFException and loads empty.
            long[] out = new long[Math.min(count, 1 << 16)];
            for (int i = 0; i < count; i++) {
                if (i == out.length) {
                    out = Arrays.copyOf(out, (int) Math.min(count, (long) out.length * 2));
                }
                out[i] = in.readLong();
            }
            return out;
        } catch (final IOException e) {
            VoxyWorldGenV3.LOGGER.warn("could not read ledger {}: {}", file, e.toString());
            return new long[0];
        }
    }

    /** Atomic: a killed write must never leave a truncated ledger that loads as empty. */
    public static void write(final Path file, final long[] positions) {
        Path tmp = null;
        try {
            Files.createDirectories(file.getParent());
            // The nanoTime suffix keeps two overlapping writes of one ledger off the same temp
            // file.
            tmp = file.resolveSibling(file.getFileName() + "." + System.nanoTime() + ".tmp");
            final OutputStream raw = Files.newOutputStream(tmp);
            final GZIPOutputStream gzip;
            try {
                gzip = new GZIPOutputStream(raw);
            } catch (final IOException | RuntimeException e) {
                // The try-with-resources below does not own raw yet, so it is closed here if the
                // gzip header write fails.
                raw.close();
                throw e;
            }
            try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(gzip))) {
                out.writeInt(MAGIC);
                out.writeInt(VERSION);
                out.writeInt(positions.length);
                for (final long pos : positions) {
                    out.writeLong(pos);
                }
            }
            // Runs only after the stream is closed, so the gzip trailer is already flushed before
            // the old file is replaced.
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
        } catch (final IOException e) {
            // Failure is logged, not thrown, so the caller's pending cleanup still runs.
            VoxyWorldGenV3.LOGGER.error("could not write ledger {}", file, e);
            if (tmp != null) {
                try {
                    Files.deleteIfExists(tmp);
                } catch (final IOException ignored) {
                }
            }
        }
    }
}
