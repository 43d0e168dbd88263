package com.calnotra.voxyworldgenv3.event;

import com.calnotra.voxyworldgenv3.VoxyWorldGenV3;
import com.calnotra.voxyworldgenv3.engine.EngineManager;
import com.calnotra.voxyworldgenv3.engine.pipeline.Benchmark;
import com.calnotra.voxyworldgenv3.network.PlayerTracker;
import com.calnotra.voxyworldgenv3.network.ServerNetwork;

import net.fabricmc.fabric.api.entity.event.v1.ServerEntityLevelChangeEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;

/**
 * Server lifecycle wiring: start, tick and stop the engine, tell it when a
 * player leaves or changes dimension, and send the handshake on join.
 */
public final class ServerEvents {

    private ServerEvents() {
    }

    /**
     * Call once at mod init; each call adds another listener to every event, so every handler
     * would run twice.
     */
    public static void register() {
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            VoxyWorldGenV3.LOGGER.info("server started");
            EngineManager.INSTANCE.start(server);
            devBench(server);
        });
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            EngineManager.INSTANCE.stop();
            PlayerTracker.clear();
        });
        // Runs on the server thread at the end of every tick.
        ServerTickEvents.END_SERVER_TICK.register(server -> EngineManager.INSTANCE.tick());

        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
                ServerNetwork.sendHello(handler.getPlayer()));

        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                EngineManager.INSTANCE.onPlayerLeave(handler.getPlayer().getUUID()));

        ServerEntityLevelChangeEvents.AFTER_PLAYER_CHANGE_LEVEL.register((player, origin, destination) ->
                EngineManager.INSTANCE.onDimensionChange(player.getUUID()));
    }

    /**
     * Dev-only benchmark. When the VOXYGEN_BENCH environment variable holds a
     * ring radius in chunks, benchmark that ring around the overworld spawn as
     * soon as the server is up, log its output lines and halt the server once it
     * is done or has failed. Nothing runs otherwise.
     */
    private static void devBench(MinecraftServer server) {
        // Unset means no benchmark. Any value set must parse as an int, or Integer.parseInt throws
        // NumberFormatException inside the started handler.
        String value = System.getenv("VOXYGEN_BENCH");
        if (value == null) {
            return;
        }
        int radius = Integer.parseInt(value.trim());
        ServerLevel level = server.overworld();
        // Converts the respawn block position to its chunk, which is the centre of the ring.
        ChunkPos spawn = ChunkPos.containing(level.getRespawnData().pos());
        Benchmark.start(EngineManager.INSTANCE.context(), level,
                spawn.x(), spawn.z(), radius, line -> {
                    VoxyWorldGenV3.LOGGER.info("[bench] {}", line);
                    // Only these two line prefixes stop the server. Every other line is just
                    // logged. halt(false) does not wait for shutdown to finish.
                    if (line.startsWith("benchmark done") || line.startsWith("benchmark failed")) {
                        server.halt(false);
                    }
                });
    }
}
