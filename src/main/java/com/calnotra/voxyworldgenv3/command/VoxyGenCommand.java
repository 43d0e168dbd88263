/*
 * Registers the voxygen command, restricted to gamemaster permission level, and routes each
 * subcommand to a static handler working on EngineManager.INSTANCE or the saved server settings.
 * Handlers reply with plain chat text and return 1 on success, 0 when the engine context or player
 * they need is missing. Status and the pause toggle act on the engine directly. Reset clears the
 * caller's ledger for their current dimension, and bench starts a benchmark at the caller's chunk.
 * Radius rewrites the persisted settings and broadcasts them to clients.
 */
package com.calnotra.voxyworldgenv3.command;

import com.calnotra.voxyworldgenv3.config.Config;
import com.calnotra.voxyworldgenv3.config.ServerSettings;
import com.calnotra.voxyworldgenv3.engine.EngineContext;
import com.calnotra.voxyworldgenv3.engine.EngineManager;
import com.calnotra.voxyworldgenv3.engine.pipeline.Benchmark;
import com.calnotra.voxyworldgenv3.network.ServerNetwork;
import com.calnotra.voxyworldgenv3.stats.GenStats;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;

/** The /voxygen tree for game masters: status, pause, resume, reset, bench, radius. */
public final class VoxyGenCommand {

    private VoxyGenCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Brigadier enforces the numeric bounds before any handler runs: bench accepts 8 to 256
        // chunks and radius 4 to 512.
        dispatcher.register(Commands.literal("voxygen")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("status")
                        .executes(c -> status(c.getSource())))
                .then(Commands.literal("pause")
                        .executes(c -> pause(c.getSource(), true)))
                .then(Commands.literal("resume")
                        .executes(c -> pause(c.getSource(), false)))
                .then(Commands.literal("reset")
                        .executes(c -> reset(c.getSource())))
                .then(Commands.literal("bench")
                        .then(Commands.argument("chunks", IntegerArgumentType.integer(8, 256))
                                .executes(c -> bench(c.getSource(),
                                        IntegerArgumentType.getInteger(c, "chunks")))))
                .then(Commands.literal("radius")
                        .then(Commands.argument("chunks", IntegerArgumentType.integer(4, 512))
                                .executes(c -> radius(c.getSource(),
                                        IntegerArgumentType.getInteger(c, "chunks"))))));
    }

    private static int status(CommandSourceStack source) {
        EngineManager manager = EngineManager.INSTANCE;
        // Only a running engine is queried below for its stats, engine name and context.
        if (!manager.isRunning()) {
            reply(source, "the engine is not running");
            return 0;
        }
        GenStats stats = manager.stats();
        // A negative remaining count is shown as ? rather than as a number.
        int remaining = manager.remaining();
        reply(source, String.format(Locale.ROOT,
                "engine %s, %s, %.1f chunks/s, %d finished, %d failed, %d in flight,"
                        + " %s left, mspt %.1f",
                manager.engine().name(),
                manager.isPaused() ? "paused" : manager.isThrottled() ? "throttled" : "running",
                stats.chunksPerSecond(), stats.completed(), stats.failed(), manager.inFlight(),
                remaining < 0 ? "?" : String.valueOf(remaining),
                manager.context().monitor().mspt()));
        return 1;
    }

    private static int pause(CommandSourceStack source, boolean value) {
        EngineManager.INSTANCE.setPaused(value);
        reply(source, value ? "generation paused" : "generation resumed");
        return 1;
    }

    private static int reset(CommandSourceStack source) {
        ServerPlayer player = source.getPlayer();
        EngineContext ctx = EngineManager.INSTANCE.context();
        // Console and command-block sources have no player, so they get the same refusal as a
        // missing engine context.
        if (player == null || ctx == null) {
            reply(source, "only a player can reset their own progress");
            return 0;
        }
        // Only the ledger keyed by the caller's UUID and current dimension is cleared; other
        // dimensions keep their progress.
        ctx.ledgers().get(player.getUUID(), player.level().dimension()).clear();
        reply(source, "cleared your progress in this dimension");
        return 1;
    }

    private static int bench(CommandSourceStack source, int chunks) {
        EngineContext ctx = EngineManager.INSTANCE.context();
        if (ctx == null) {
            reply(source, "the engine is not running");
            return 0;
        }
        // The source position is floored to a block and then to its chunk, so the benchmark
        // centres on the chunk the caller stands in.
        ChunkPos pos = ChunkPos.containing(BlockPos.containing(source.getPosition()));
        Benchmark.start(ctx, source.getLevel(), pos.x(), pos.z(), chunks,
                line -> source.getServer().execute(() -> reply(source, line)));
        return 1;
    }

    private static int radius(CommandSourceStack source, int chunks) {
        ServerSettings current = ServerSettings.snapshot();
        // Copies every other field from the current snapshot and replaces only the radius.
        Config.applyServer(new ServerSettings(current.enabled(), current.engine(), chunks,
                current.threads(), current.tileSize(), current.msptLimit(), current.lightMode(),
                current.ticketInflight(), current.sendPerTick()));
        // Saved and broadcast after applying, so the new radius persists across restarts and
        // reaches connected clients.
        Config.save();
        ServerNetwork.broadcastSettings(source.getServer());
        reply(source, "radius is now " + chunks + " chunks");
        return 1;
    }

    private static void reply(CommandSourceStack source, String text) {
        source.sendSuccess(() -> Component.literal(text), false);
    }
}
