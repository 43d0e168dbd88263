/*
 * Checks /voxygen bench both inside a running server and as a startup mode of a separate server.
 * bench sends the command, optionally followed by a second overlapping one, and gathers every
 * printed line up to the done line. fingerprint pulls the 16-hex-digit hash from the resources
 * line, and two runs over the same world must report the same value.
 */
package com.calnotra.voxyworldgenv3.engine.pipeline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnotra.voxyworldgenv3.Game;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class BenchmarkTest {
    private static final Pattern FINGERPRINT = Pattern.compile("fingerprint ([0-9a-f]{16})");

    /** Lines of one /voxygen bench run up to its done line. */
    private static List<String> bench(Game g, boolean twice) {
        List<String> lines = new ArrayList<>();
        // The done line is reported before the last run lets go of its gate.
        g.until("the last benchmark to end", () -> !Benchmark.isRunning());
        g.out.clear();
        g.run("/voxygen bench 8");
        // This one is sent while the first still runs, so it must be refused with the
        // already-running line.
        if (twice) g.run("/voxygen bench 8");
        // await("") takes every line in order, so the loop stops at the first done line.
        do lines.add(g.await("")); while (!lines.getLast().startsWith("benchmark done"));
        return lines;
    }

    private static String fingerprint(List<String> lines) {
        // Only the resources line carries the fingerprint; orElseThrow fails the test if that line
        // is missing.
        Matcher m = FINGERPRINT.matcher(lines.stream().filter(l -> l.startsWith("benchmark resources")).findFirst().orElseThrow());
        assertTrue(m.find());
        return m.group(1);
    }

    @Test
    void benchReportsItsLinesRefusesASecondAndRepeatsItsFingerprint() {
        try (Game g = Game.start("{\"radius\": 8, \"threads\": 2}", "--server")) {
            // The observer is process-wide, so the live engine must be idle for a stable fingerprint.
            g.settle();
            List<String> first = bench(g, true);
            // With size 8 and 2 threads, the run must announce 4 tiles of 16x16 chunks.
            assertTrue(first.contains("benchmark: 4 tiles of 16x16 chunks on 2 threads"), first.toString());
            assertTrue(first.contains("a benchmark is already running"), first.toString());
            // The run must finish at least one chunk with no failures.
            assertTrue(first.getLast().matches("benchmark done: [1-9]\\d* chunks in .*, 0 failed"), first.getLast());
            // A second run must hash to the same value, which shows that generation is repeatable.
            assertEquals(fingerprint(first), fingerprint(bench(g, false)));
            // The lowest size accepted is 8.
            assertEquals("Integer must not be less than 8, found 7", g.command("/voxygen bench 7"));
        }
    }

    @Test
    void benchAtServerStartLogsAndHalts() throws Exception {
        Path dir = Files.createTempDirectory("bench");
        // A dedicated server in its own JVM, run in a fresh temporary folder with the same
        // classpath; its output and errors go to one log file.
        ProcessBuilder pb = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "net.minecraft.server.Main")
                .directory(dir.toFile()).redirectErrorStream(true).redirectOutput(new File(dir.toFile(), "out.log"));
        // The environment variable makes the server run a size-8 benchmark at start and then halt.
        pb.environment().put("VOXYGEN_BENCH", "8");
        Process server = pb.start();
        // Halting within 120 seconds is itself checked, and the log must then hold all three
        // [bench] lines.
        assertTrue(server.waitFor(120, TimeUnit.SECONDS), "the server did not halt");
        String log = Files.readString(dir.resolve("out.log"));
        assertTrue(log.contains("[bench] benchmark: 4 tiles"), log);
        assertTrue(log.contains("[bench] benchmark resources:"), log);
        assertTrue(log.contains("[bench] benchmark done:"), log);
    }
}
