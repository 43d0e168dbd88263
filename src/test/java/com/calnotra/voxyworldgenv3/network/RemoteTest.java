/*
 * Multiplayer tests over a real client-server connection in one JVM, started with --server and
 * sometimes --no-op. join waits until the server's settings reach the client, and push sends an
 * edited copy of them back the way an op's screen would. The tests cover the handshake, settings
 * pushes with and without rights, LOD delivery by both engines, unsent chunks being returned on a
 * dimension change or leave, when the engine is rebuilt, and ledgers surviving a restart.
 */
package com.calnotra.voxyworldgenv3.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnotra.voxyworldgenv3.Game;
import com.calnotra.voxyworldgenv3.client.network.ClientState;
import com.calnotra.voxyworldgenv3.config.Config;
import com.calnotra.voxyworldgenv3.config.EngineMode;
import com.calnotra.voxyworldgenv3.config.ServerSettings;
import com.calnotra.voxyworldgenv3.engine.EngineManager;
import com.calnotra.voxyworldgenv3.engine.GenEngine;
import com.calnotra.voxyworldgenv3.engine.ticket.TicketEngine;
import com.calnotra.voxyworldgenv3.ledger.Ledger;
import com.calnotra.voxyworldgenv3.ledger.LedgerStore;
import com.calnotra.voxyworldgenv3.network.payload.HelloPayload;
import com.calnotra.voxyworldgenv3.network.payload.SettingsPushPayload;

import java.nio.file.Files;
import java.util.UUID;

import me.cortex.voxy.commonImpl.VoxyCommon;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;

class RemoteTest {
    private static final String SETTINGS = "{\"radius\": 8, \"threads\": 2}";

    private static Game join(String settings, String... args) {
        Game g = Game.start(settings, args);
        // Settings arriving marks the handshake as done, so every test starts from a synced
        // client.
        g.until("the settings from the server", () -> ClientState.settings() != null);
        return g;
    }

    private static void push(Game g, EngineMode engine, int radius, int threads) {
        ServerSettings s = ClientState.settings();
        // Copies every field of the current settings except the engine, radius and threads given
        // here.
        ClientPlayNetworking.send(new SettingsPushPayload(new ServerSettings(s.enabled(), engine, radius, threads,
                s.tileSize(), s.msptLimit(), s.lightMode(), s.ticketInflight(), s.sendPerTick())));
    }

    @Test
    void handshakeSyncsAModdedClientAndNotAnotherProtocol() {
        try (Game g = join(SETTINGS, "--server")) {
            UUID id = g.client.player.getUUID();
            // After the hello the server marks the player as modded, and the client learns that
            // the server has the mod and that this player may edit.
            assertTrue(PlayerTracker.isModded(id));
            assertTrue(ClientState.serverHasMod());
            assertTrue(ClientState.canEdit());
            assertEquals(8, ClientState.settings().radius());
            // A hello carrying 2 counts as another protocol, so the server drops the player from
            // the modded set.
            ClientPlayNetworking.send(new HelloPayload(2));
            g.until("the player unsynced", () -> !PlayerTracker.isModded(id));
        }
    }

    @Test
    void settingsPushFromAnOpIsAppliedSavedAndSent() throws Exception {
        try (Game g = join(SETTINGS, "--server")) {
            push(g, EngineMode.PIPELINE, 16, 2);
            g.until("the new settings back", () -> ClientState.settings().radius() == 16);
            assertEquals(16, Config.DATA.radius);
            // The push is applied, saved to the file and broadcast back, and all three are
            // checked.
            assertTrue(Files.readString(Game.CONFIG).contains("\"radius\": 16"));
        }
    }

    @Test
    void settingsPushFromANonOpIsRefused() {
        try (Game g = join(SETTINGS, "--server", "--no-op")) {
            assertFalse(ClientState.canEdit());
            // Without op the /voxygen command is hidden, so the client gets the unknown command
            // reply.
            assertEquals("Unknown or incomplete command", g.command("/voxygen status"));
            push(g, EngineMode.PIPELINE, 16, 2);
            // Clearing the client's copy means the wait below passes only once the server sends
            // its settings again after the refused push.
            ClientState.setSettings(null, true);
            g.until("the current settings sent back", () -> ClientState.settings() != null);
            // The resent settings still hold radius 8, so the push changed nothing.
            assertEquals(8, ClientState.settings().radius());
            assertFalse(ClientState.canEdit());
            assertEquals(8, Config.DATA.radius);
        }
    }

    @Test
    void pipelineLodsReachVoxyOnceAndANewAreaStartsAfterTp() {
        try (Game g = join(SETTINGS, "--server")) {
            g.settle();
            g.run("wait 20");
            long received = ClientState.chunksReceived();
            // After 20 more ticks, every ledgered chunk has been received, and there are over 100
            // of them.
            assertTrue(received >= g.ledger().size() && g.ledger().size() > 100, received + " for " + g.ledger().size());
            // Voxy's report for the overworld must show sections holding data.
            assertTrue(VoxyCommon.report().matches("minecraft:overworld: [1-9]\\d* sections holding data.*"), VoxyCommon.report());
            g.run("wait 40");
            // No chunk arrives a second time over 40 more ticks.
            assertEquals(received, ClientState.chunksReceived());
            // Blocks 300,300 lie outside the served area, so new chunks must arrive.
            g.run("tp 300 300");
            g.until("the new area", () -> ClientState.chunksReceived() > received);
        }
    }

    @Test
    void ticketEngineDeliversAndReleasesItsTickets() {
        try (Game g = join("{\"radius\": 8, \"threads\": 2, \"engine\": \"TICKET\"}", "--server")) {
            assertEquals("ticket", EngineManager.INSTANCE.engine().name());
            g.settle();
            assertTrue(g.ledger().size() > 100);
            g.until("the received lods", () -> ClientState.chunksReceived() >= g.ledger().size());
            // Once every chunk is delivered, the ticket engine must leave the overworld with no
            // loaded chunks.
            g.until("the tickets released", () -> g.client.server.overworld().getChunkSource().loadedChunkCount() == 0);
            // Released chunks are no longer the engine's partial chunks.
            for (int x = -8; x <= 8; x++)
                for (int z = -8; z <= 8; z++) assertFalse(TicketEngine.isEphemeral(g.client.server.overworld(), ChunkPos.pack(x, z)));
        }
    }

    @Test
    void dimensionChangeAndLeaveReturnUnsentChunks() {
        // Sending one chunk per tick lets generation outrun sending, which builds a backlog.
        Game g = join("{\"radius\": 8, \"threads\": 2, \"sendPerTick\": 1}", "--server");
        UUID id = g.client.player.getUUID();
        Ledger overworld = g.ledger();
        // Waits for more than 20 chunks that are ledgered but not yet received.
        g.until("a backlog", () -> overworld.size() > ClientState.chunksReceived() + 20);
        g.until("a receive rate", () -> ClientState.chunkRate() > 0);
        g.run("dim the_nether");
        long received = ClientState.chunksReceived();
        // After the switch, the overworld ledger holds no more than was received, so the unsent
        // backlog was taken back out of it.
        assertTrue(overworld.size() <= received, overworld.size() + " ledgered, " + received + " received");
        // Nether chunks are counted from the switch, using the total captured just above.
        g.until("the nether backlog", () -> g.ledger().size() > ClientState.chunksReceived() - received + 20);
        assertEquals("generation paused", g.command("/voxygen pause"));
        // Waiting until nothing is in flight keeps the nether ledger from changing while its size
        // is read.
        g.until("the work in flight", () -> EngineManager.INSTANCE.inFlight() == 0);
        Ledger nether = g.ledger();
        int ledgered = nether.size();
        g.close();
        // The pause lives in the shared EngineManager, so it is lifted here before later tests
        // run.
        EngineManager.INSTANCE.setPaused(false);
        assertNull(ClientState.settings());
        assertEquals(0, ClientState.chunksReceived());
        // Leaving returns the unsent nether chunks, so the ledger shrinks.
        assertTrue(nether.size() < ledgered, nether.size() + " of " + ledgered);
        // The files written on leave hold the same counts as the in-memory ledgers, for both
        // dimensions.
        assertEquals(nether.size(), LedgerStore.read(LedgerStore.file(g.client.server, id, Level.NETHER)).length);
        assertEquals(overworld.size(), LedgerStore.read(LedgerStore.file(g.client.server, id, Level.OVERWORLD)).length);
    }

    @Test
    void engineRebuildsOnlyForModeOrThreads() {
        try (Game g = join(SETTINGS, "--server")) {
            GenEngine first = EngineManager.INSTANCE.engine();
            push(g, EngineMode.PIPELINE, 12, 2);
            g.until("the radius", () -> Config.DATA.radius == 12);
            g.run("wait 5");
            // A change to the radius alone keeps the same engine instance.
            assertSame(first, EngineManager.INSTANCE.engine());
            push(g, EngineMode.TICKET, 12, 2);
            g.until("the ticket engine", () -> EngineManager.INSTANCE.engine().name().equals("ticket"));
            GenEngine ticket = EngineManager.INSTANCE.engine();
            // The same mode with a new thread count still builds a new engine.
            push(g, EngineMode.TICKET, 12, 3);
            g.until("the rebuilt engine", () -> EngineManager.INSTANCE.engine() != ticket);
            assertEquals("ticket", EngineManager.INSTANCE.engine().name());
        }
    }

    @Test
    void ledgersKeepServedChunksAcrossARestart() {
        try (Game g = join(SETTINGS, "--server")) {
            g.settle();
        }
        // Keeps the world, so the ledgers saved by the first Game are read back here.
        try (Game g = Game.restart(SETTINGS, "--server")) {
            g.until("the settings", () -> ClientState.settings() != null);
            assertTrue(g.ledger().size() > 100);
            g.run("wait 60");
            // Everything was already served, so over 60 ticks nothing is generated or sent.
            assertEquals(0, EngineManager.INSTANCE.stats().completed());
            assertEquals(0, ClientState.chunksReceived());
        }
    }
}
