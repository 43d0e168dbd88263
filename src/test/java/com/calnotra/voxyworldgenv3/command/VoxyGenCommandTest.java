/*
 * Runs /voxygen from the client console against a server started with --server and checks the
 * replies and their effects: the status text, reset sending chunks again, pause holding generation
 * back, and radius being saved and synced. Argument parsing rejects out-of-range values before any
 * handler runs, and status after close reports that no engine is running.
 */
package com.calnotra.voxyworldgenv3.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnotra.voxyworldgenv3.Game;
import com.calnotra.voxyworldgenv3.client.network.ClientState;
import com.calnotra.voxyworldgenv3.engine.EngineManager;

import java.nio.file.Files;

import net.minecraft.commands.CommandSourceStack;
import org.junit.jupiter.api.Test;

class VoxyGenCommandTest {
    private static final String SETTINGS = "{\"radius\": 8, \"threads\": 2}";

    @Test
    void statusPauseResumeResetAndRadius() throws Exception {
        try (Game g = Game.start(SETTINGS, "--server")) {
            // The state must be running or throttled, and the left count is either a number or ?.
            assertTrue(g.command("/voxygen status").matches("engine pipeline, (running|throttled), [\\d.]+ chunks/s, \\d+ finished, \\d+ failed,"
                    + " \\d+ in flight, (\\d+|\\?) left, mspt [\\d.]+"));
            g.settle();

            // Reset clears this player's ledger here, so the chunks are sent again.
            int served = g.ledger().size();
            // The sizes are taken before reset, so the wait below can require at least that many
            // chunks to arrive again.
            long received = ClientState.chunksReceived();
            assertEquals("cleared your progress in this dimension", g.command("/voxygen reset"));
            assertTrue(g.ledger().size() < served);
            g.until("the chunks sent again", () -> ClientState.chunksReceived() >= received + served);

            // Paused: no targets, so a new area waits until resume.
            assertEquals("generation paused", g.command("/voxygen pause"));
            assertTrue(g.command("/voxygen status").contains(", paused, "));
            long done = EngineManager.INSTANCE.stats().completed();
            // Teleporting to blocks 40,40 brings unserved chunks into range; while paused there
            // are no targets, so the completed count stays the same over 40 ticks.
            g.run("tp 40 40");
            g.run("wait 40");
            assertEquals(done, EngineManager.INSTANCE.stats().completed());
            assertEquals("generation resumed", g.command("/voxygen resume"));
            g.until("generation after resume", () -> EngineManager.INSTANCE.stats().completed() > done);
            g.settle();

            assertEquals("radius is now 12 chunks", g.command("/voxygen radius 12"));
            assertTrue(Files.readString(Game.CONFIG).contains("\"radius\": 12"));
            // The client sees the new radius only once the server has broadcast it.
            g.until("the new radius on the client", () -> ClientState.settings() != null && ClientState.settings().radius() == 12);

            // From the console reset is refused.
            g.out.clear();
            // A console source has no player, so reset is refused; its reply goes straight into
            // the out queue.
            g.client.server.runCommand(CommandSourceStack.console(g.client.server, g.out::add), "/voxygen reset");
            assertEquals("only a player can reset their own progress", g.await(""));
        }
    }

    @Test
    void parserRefusesBeforeAnyHandler() throws Exception {
        try (Game g = Game.start(SETTINGS, "--server")) {
            assertEquals("Integer must not be less than 4, found 2", g.command("/voxygen radius 2"));
            assertEquals("Integer must not be more than 256, found 300", g.command("/voxygen bench 300"));
            assertEquals("Unknown or incomplete command", g.command("/voxygen"));
            // The refused arguments leave the radius at its configured 8.
            assertEquals(8, com.calnotra.voxyworldgenv3.config.Config.DATA.radius);
        }
    }

    @Test
    void statusWithoutEngine() throws Exception {
        Game g = Game.start(SETTINGS, "--server");
        // Closing first tears down the engine, while the server object remains usable for running
        // commands.
        g.close();
        StringBuilder reply = new StringBuilder();
        g.client.server.getCommands().execute("voxygen status", CommandSourceStack.console(g.client.server, reply::append));
        assertEquals("the engine is not running", reply.toString());
    }
}
