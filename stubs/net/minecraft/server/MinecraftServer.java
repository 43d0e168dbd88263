// Stand-in for Minecraft's MinecraftServer: the server thread's executor and tick loop, its three levels,
// players, commands, world folder and lifecycle events.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.NameAndId;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.WorldGenSettings;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.LevelResource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MinecraftServer implements Executor {
    private static final Logger LOGGER = LoggerFactory.getLogger("MinecraftServer");
    private static final long TICK_NANOS = 50_000_000L;

    private final boolean dedicated;
    private final Path worldDir;
    private final WorldGenSettings worldGenSettings;
    private final StructureTemplateManager structureTemplateManager = new StructureTemplateManager();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();
    private final BlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
    private final CompletableFuture<Void> stopped = new CompletableFuture<>();
    private volatile Thread serverThread;
    private volatile boolean halted;
    private volatile NameAndId singleplayerOwner;

    /** Creates the three levels and fires command registration; startTicking() starts the server thread. */
    public MinecraftServer(boolean dedicated, Path worldDir, long seed) {
        this.dedicated = dedicated;
        this.worldDir = worldDir;
        this.worldGenSettings = new WorldGenSettings(new WorldOptions(seed, true));
        // There are always exactly these three levels, while Minecraft creates one level per
        // dimension in the world's registry, so data packs can add more.
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, DimensionType.OVERWORLD, seed));
        levels.put(Level.NETHER, new ServerLevel(this, Level.NETHER, DimensionType.NETHER_TYPE, seed));
        levels.put(Level.END, new ServerLevel(this, Level.END, DimensionType.END_TYPE, seed));
        CommandRegistrationCallback.EVENT.invoker().register(commands, new CommandBuildContext() {
        }, dedicated ? Commands.CommandSelection.DEDICATED : Commands.CommandSelection.INTEGRATED);
    }

    // ---- executor ----

    /** Queues the task; it runs on the server thread between ticks. */
    @Override
    public void execute(Runnable task) {
        // This always queues, even from the server thread, unlike Minecraft's server, which runs
        // the task at once when called on its own thread.
        tasks.add(task);
    }

    /** Runs the task on the server thread and waits for it; inline when already there or when the loop is not running. */
    public void executeBlocking(Runnable task) {
        Thread thread = serverThread;
        if (isSameThread() || thread == null || !thread.isAlive() || stopped.isDone()) {
            task.run();
        } else {
            CompletableFuture<Void> done = CompletableFuture.runAsync(task, this);
            CompletableFuture.anyOf(done, stopped).join();
            if (!done.isDone()) {
                runTasks(); // the loop stopped before reaching it
            }
            done.join();
        }
    }

    public boolean isSameThread() {
        return Thread.currentThread() == serverThread;
    }

    /** Runs the tasks queued so far (not ones they queue), logging failures. */
    public void runTasks() {
        for (int n = tasks.size(); n > 0; n--) {
            Runnable task = tasks.poll();
            if (task == null) {
                break;
            }
            runTask(task);
        }
    }

    private void runTask(Runnable task) {
        try {
            task.run();
        } catch (Throwable t) {
            LOGGER.error("Error executing task on the server thread", t);
        }
    }

    // ---- ticking ----

    /** One tick: queued tasks, each level's chunk cache, then END_SERVER_TICK. */
    public void tick() {
        runTasks();
        for (ServerLevel level : levels.values()) {
            level.getChunkSource().tick();
        }
        // Only END_SERVER_TICK fires here, after chunk-cache upkeep alone, while under Fabric
        // START_SERVER_TICK also fires at the start of each tick and levels tick their entities
        // and blocks.
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    /** Starts the "Server thread" running runServer(); returns it. */
    public Thread startTicking() {
        Thread thread = new Thread(this::runServer, "Server thread");
        serverThread = thread;
        thread.start();
        return thread;
    }

    /** On the calling thread: SERVER_STARTED, 20 ticks a second (tasks run as they arrive in between) until halted at the end of a tick, then stop(). */
    public void runServer() {
        serverThread = Thread.currentThread();
        try {
            // SERVER_STARTING never fires in this stub, while Fabric fires it ahead of
            // SERVER_STARTED, before the server loads its levels.
            ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
            long next = System.nanoTime();
            while (!halted) {
                tick();
                next += TICK_NANOS;
                long now = System.nanoTime();
                if (now - next > 40 * TICK_NANOS) {
                    // A warning is logged on every late tick here, while Minecraft spaces these
                    // warnings several seconds apart.
                    LOGGER.warn("Can't keep up! Skipping {} ticks", (now - next) / TICK_NANOS);
                    next = now;
                }
                for (long wait; (wait = next - System.nanoTime()) > 0; ) {
                    Runnable task = tasks.poll(wait, TimeUnit.NANOSECONDS);
                    if (task != null) {
                        runTask(task);
                    }
                }
            }
        } catch (Throwable t) {
            LOGGER.error("Encountered an unexpected exception on the server thread", t);
        } finally {
            stop();
        }
    }

    /** Server thread: SERVER_STOPPING, then every player is disconnected (DISCONNECT fires), last tasks run. */
    public void stop() {
        if (stopped.isDone()) {
            return;
        }
        halted = true;
        try {
            // Nothing is saved and SERVER_STOPPED never fires, unlike Minecraft, which saves every
            // level while stopping, after which Fabric fires SERVER_STOPPED.
            ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
            for (ServerPlayer player : playerList.getPlayers()) {
                disconnect(player);
            }
            runTasks();
        } finally {
            stopped.complete(null);
        }
    }

    /** Asks the loop to stop; with waitForShutdown (off the server thread) waits until stop() has finished. */
    public void halt(boolean waitForShutdown) {
        halted = true;
        if (waitForShutdown && !isSameThread() && serverThread != null) {
            stopped.join();
        }
    }

    /** Completes once stop() has run. */
    public CompletableFuture<Void> stoppedFuture() {
        return stopped;
    }

    // ---- players ----

    /** Joins the player (blocking on the server thread): connection attached, added to the list, JOIN fired. */
    public void connect(ServerPlayer player, Consumer<byte[]> client) {
        executeBlocking(() -> {
            player.connection.open(client);
            playerList.add(player);
            ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.connection, player.connection, this);
        });
    }

    /** Removes the player (blocking on the server thread): marked disconnected, DISCONNECT fired, removed, connection closed. */
    public void disconnect(ServerPlayer player) {
        executeBlocking(() -> {
            if (player.hasDisconnected()) {
                return;
            }
            player.markDisconnected();
            try {
                ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.connection, this);
            } finally {
                playerList.remove(player);
                player.connection.close();
            }
        });
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public void setSingleplayerOwner(NameAndId owner) {
        singleplayerOwner = owner;
    }

    public boolean isSingleplayerOwner(NameAndId player) {
        return player != null && player.equals(singleplayerOwner);
    }

    public boolean isDedicatedServer() {
        return dedicated;
    }

    // ---- commands ----

    public CommandDispatcher<CommandSourceStack> getCommands() {
        return commands;
    }

    /** Queues the command line (leading '/' stripped) on the server thread; parse errors go to source.sendFailure. */
    public void runCommand(CommandSourceStack source, String line) {
        String command = line.startsWith("/") ? line.substring(1) : line;
        execute(() -> {
            try {
                commands.execute(command, source);
            } catch (CommandSyntaxException e) {
                source.sendFailure(Component.literal(e.getMessage()));
            } catch (RuntimeException e) {
                LOGGER.error("Command '{}' failed", command, e);
                source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command"));
            }
        });
    }

    // ---- levels and world ----

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public WorldGenSettings getWorldGenSettings() {
        return worldGenSettings;
    }

    public StructureTemplateManager getStructureTemplateManager() {
        return structureTemplateManager;
    }

    /** The world folder (ROOT is the only resource there is). */
    public Path getWorldPath(LevelResource resource) {
        // The resource is ignored here, while Minecraft resolves it to the matching file or folder
        // inside the world folder.
        return worldDir;
    }
}
