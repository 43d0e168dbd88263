// Stand-in for the game's dedicated-server launcher: loads the mod, starts the server, ticks it and
// reads console lines ("/..." runs as the console, "stop" stops and saves).
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.function.Consumer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.commands.CommandSourceStack;

public final class Main {
    /**
     * The seed is fixed, unlike Minecraft's launcher, which takes it from server.properties or
     * picks a random one.
     */
    public static final long SEED = 20261215L;

    private Main() {
    }

    public static void main(String[] args) throws IOException {
        loadMod(EnvType.SERVER);
        MinecraftServer server = start(true);
        Thread console = new Thread(() -> readConsole(server, System.out::println), "Server console handler");
        console.setDaemon(true);
        console.start();
        // The server also halts by itself (the mod's VOXYGEN_BENCH run does).
        server.stoppedFuture().join();
        System.exit(0);
    }

    /** Sets the side and runs the mod's main entrypoints (once per process). */
    public static void loadMod(EnvType env) {
        FabricLoaderImpl.INSTANCE.setEnvironmentType(env);
        FabricLoaderImpl.INSTANCE.invokeEntrypoints("main", ModInitializer.class, ModInitializer::onInitialize);
    }

    /** Starts a dedicated or integrated server ticking on its own thread. */
    public static MinecraftServer start(boolean dedicated) {
        MinecraftServer server = dedicated ? new MinecraftServer(true, Path.of("world"), SEED)
                : new net.minecraft.client.server.IntegratedServer(Path.of("world"), SEED);
        server.startTicking();
        return server;
    }

    private static void readConsole(MinecraftServer server, Consumer<String> out) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
            for (String line; (line = in.readLine()) != null; ) {
                line = line.strip();
                if (line.equals("stop")) break;
                // Only lines that start with '/' run as commands, unlike Minecraft's console,
                // which also runs commands typed without the slash.
                if (line.startsWith("/")) server.runCommand(CommandSourceStack.console(server, out), line);
                else if (!line.isEmpty()) {
                    String reply = "Unknown console line: " + line;
                    server.execute(() -> out.accept(reply)); // in turn with the commands
                }
            }
        } catch (IOException e) {
            out.accept("console closed: " + e);
        }
        // "stop", or the end of the input: stop and save, on the server thread after the lines before it.
        server.execute(() -> server.halt(false));
    }
}
