// Stand-in for the game's client launcher: loads the mod (main, then client), starts singleplayer with
// Voxy, or with --server a dedicated server in this process joined as a remote player, ticks the
// client 20 times a second and reads console lines (see the README).
package net.minecraft.client.main;

import com.terraformersmc.modmenu.api.ModMenuApi;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import me.cortex.voxy.commonImpl.VoxyCommon;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.impl.networking.ClientConnection;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Unlike the game's Main, which parses launch options and hands control to the client's own loop,
 * this class keeps the client, server, player and connection and drives them from console lines.
 */
public final class Main {
    private static final long TICK_MILLIS = 50L;

    public final Minecraft minecraft;
    public final MinecraftServer server;
    public final ServerPlayer player;
    private final ClientConnection connection;
    private final Consumer<String> out;

    private Main(Minecraft minecraft, MinecraftServer server, ServerPlayer player, ClientConnection connection, Consumer<String> out) {
        this.minecraft = minecraft;
        this.server = server;
        this.player = player;
        this.connection = connection;
        this.out = out;
    }

    public static void main(String[] args) throws InterruptedException {
        Main client = start(List.of(args), System.out::println);
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread console = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (Exception ignored) {
                // the console closed
            }
            lines.add("quit");
        }, "Client console handler");
        console.setDaemon(true);
        console.start();
        long next = System.currentTimeMillis();
        while (true) {
            // Waits for a line only until the next tick is due. A line does not move next, so
            // after a slow command the overdue ticks run back to back with a zero wait.
            String line = lines.poll(Math.max(0, next - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
            if (line != null) {
                if (!client.run(line)) break;
                continue;
            }
            client.tick();
            next += TICK_MILLIS;
        }
        System.exit(0);
    }

    /** Loads the mod (once) and starts the game: singleplayer, or with "--server" a remote join ("--no-op": without op rights). */
    public static Main start(List<String> args, Consumer<String> out) {
        boolean remote = args.contains("--server");
        net.minecraft.server.Main.loadMod(EnvType.CLIENT);
        FabricLoaderImpl.INSTANCE.invokeEntrypoints("client", ClientModInitializer.class, ClientModInitializer::onInitializeClient);
        MinecraftServer server = net.minecraft.server.Main.start(remote);
        Minecraft minecraft = new Minecraft();
        VoxyCommon.start();
        ServerPlayer player = new ServerPlayer(server, server.overworld(), "Player",
                UUID.nameUUIDFromBytes("Player".getBytes()), !remote || !args.contains("--no-op"));
        if (!remote) {
            server.setSingleplayerOwner(player.nameAndId());
            minecraft.setSingleplayerServer((IntegratedServer) server);
        }
        minecraft.level = new ClientLevel(player.level().dimension(), player.level().dimensionType());
        minecraft.setConnection(new ClientPacketListener());
        ClientConnection connection = ClientConnection.join(server, player);
        out.accept((remote ? "joined the server as " : "singleplayer world open as ") + "Player");
        return new Main(minecraft, server, player, connection, out);
    }

    /** One client tick: packets from the server, queued client tasks, then the end-of-tick event. */
    public void tick() {
        connection.drain();
        minecraft.runTasks();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(minecraft);
    }

    /** Runs one console line; false once the game has quit. */
    public boolean run(String line) {
        String[] w = line.strip().split("\\s+");
        try {
            switch (w[0]) {
                case "" -> { }
                case "tp" -> server.executeBlocking(() -> player.teleportTo(Integer.parseInt(w[1]), Integer.parseInt(w[2])));
                case "dim" -> {
                    ServerLevel level = server.getLevel(ResourceKey.create(Registries.DIMENSION, Identifier.parse(w[1])));
                    if (level == null) throw new IllegalArgumentException("no dimension " + w[1]);
                    server.executeBlocking(() -> player.changeDimension(level));
                    // What the server sent before the change is handled in the old level, as in the game.
                    connection.drain();
                    minecraft.runTasks();
                    minecraft.level = new ClientLevel(level.dimension(), level.dimensionType());
                }
                case "wait" -> {
                    for (int i = Integer.parseInt(w[1]); i > 0; i--) {
                        tick();
                        // These ticks run outside the main loop's schedule, which afterwards
                        // catches up on the ticks it missed.
                        Thread.sleep(TICK_MILLIS);
                    }
                }
                case "config" -> minecraft.setScreen(FabricLoaderImpl.INSTANCE.entrypoints("modmenu", ModMenuApi.class)
                        .getFirst().getModConfigScreenFactory().create(minecraft.screen));
                case "click" -> minecraft.mouseClicked(Double.parseDouble(w[1]), Double.parseDouble(w[2]));
                case "drag" -> minecraft.mouseDragged(Double.parseDouble(w[1]), Double.parseDouble(w[2]));
                case "scroll" -> minecraft.mouseScrolled(Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]));
                case "key" -> minecraft.keyPressed(w[1]);
                case "shot" -> {
                    minecraft.screenshot(Path.of(w[1]));
                    out.accept("saved " + w[1]);
                }
                case "voxy" -> out.accept(VoxyCommon.report());
                case "quit" -> {
                    quit();
                    return false;
                }
                default -> {
                    if (!w[0].startsWith("/")) throw new IllegalArgumentException("unknown console line: " + line);
                    server.runCommand(CommandSourceStack.player(player, out), line.strip());
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            out.accept("could not run '" + line.strip() + "': " + e.getMessage());
        }
        return true;
    }

    /** Leaves the world (both sides' disconnect events fire), then stops the server, which saves. */
    public void quit() {
        connection.disconnect();
        minecraft.setScreen(null);
        minecraft.setConnection(null);
        minecraft.level = null;
        minecraft.setSingleplayerServer(null);
        server.halt(true);
    }
}
