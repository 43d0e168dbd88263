/*
 * Test harness that boots the client launcher in the test JVM with a given settings file and
 * collects every line it prints into a queue. Tests drive it with console lines through run, then
 * wait either on printed lines (await, command) or on conditions (until, settle), and each helper
 * keeps the game ticking while it waits. Engine state is read through the process-wide
 * EngineManager singleton, and close quits the launcher.
 */
package com.calnotra.voxyworldgenv3;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.calnotra.voxyworldgenv3.config.Config;
import com.calnotra.voxyworldgenv3.engine.EngineManager;
import com.calnotra.voxyworldgenv3.ledger.Ledger;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import me.cortex.voxy.commonImpl.VoxyCommon;
import net.minecraft.client.main.Main;

/** Test helper: starts the client launcher in this JVM with a config file and reads what it prints. */
public final class Game implements AutoCloseable {
    public static final Path CONFIG = Path.of("config", "voxyworldgenv3.json");

    public final Main client;
    /**
     * Filled by the launcher's output callback; the helpers consume lines as they read them, so a
     * line taken by one wait is gone for the next.
     */
    public final BlockingQueue<String> out = new LinkedBlockingQueue<>();
    private boolean closed;

    /**
     * Order matters here: the world is wiped and the file written before Config.load reads it, and
     * Voxy is stopped before the launcher starts the new game.
     */
    private Game(String config, boolean keepWorld, String... args) {
        try {
            if (!keepWorld) deleteWorld();
            Files.createDirectories(CONFIG.getParent());
            Files.writeString(CONFIG, config);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Config.load();
        VoxyCommon.stop();
        this.client = Main.start(List.of(args), this.out::add);
    }

    /** A fresh world with the given settings file (small radius unless it says otherwise). */
    public static Game start(String config, String... args) {
        return new Game(config, false, args);
    }

    /**
     * Keeps the world folder, so state saved by an earlier Game carries over.
     */
    public static Game restart(String config, String... args) {
        return new Game(config, true, args);
    }

    static void deleteWorld() throws IOException {
        if (!Files.exists(Path.of("world"))) return;
        try (Stream<Path> files = Files.walk(Path.of("world"))) {
            // Reverse order deletes every file before the directory holding it, because
            // Files.delete refuses a non-empty directory.
            for (Path p : files.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
        }
    }

    public void run(String line) {
        assertTrue(this.client.run(line), line);
    }

    /** Ticks the client until a printed line starts with the prefix; returns it. */
    public String await(String prefix) {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(60);
        try {
            while (System.nanoTime() < end) {
                // The client is ticked only when no line arrived within 50 ms. Lines with other
                // prefixes are dropped, and an empty prefix matches the first line of any kind.
                String line = this.out.poll(50, TimeUnit.MILLISECONDS);
                if (line == null) this.client.tick();
                else if (line.startsWith(prefix)) return line;
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // fail always throws; its generic return type just lets it stand as the return value.
        return fail("no line starting with '" + prefix + "'");
    }

    /** Runs a command as the player and returns its first reply. */
    public String command(String line) {
        // Clearing the queue first keeps an older line from being taken as this command's reply.
        this.out.clear();
        run(line);
        return await("");
    }

    /** Ticks the client until the condition holds. */
    public void until(String what, BooleanSupplier condition) {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(90);
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) fail("timed out waiting for " + what);
            // Each failed check is followed by the launcher line wait 1, so the game advances
            // between checks; after 90 seconds the test fails.
            run("wait 1");
        }
    }

    /** Waits until the engine has nothing left to do around the player. */
    public void settle() {
        // Both counters at zero means nothing is queued and nothing is running; 10 further ticks
        // then run before returning.
        until("the engine to settle", () -> EngineManager.INSTANCE.remaining() == 0 && EngineManager.INSTANCE.inFlight() == 0);
        run("wait 10");
    }

    public Ledger ledger() {
        // Keyed by the player's UUID and current dimension, so after a dimension change this
        // returns the new dimension's ledger.
        return EngineManager.INSTANCE.context().ledgers().get(this.client.player.getUUID(), this.client.player.level().dimension());
    }

    @Override
    public void close() {
        // The flag makes a second close do nothing.
        if (!this.closed) {
            this.closed = true;
            this.client.quit();
        }
    }
}
