// Stand-in for Minecraft's IntegratedServer: the singleplayer server, not dedicated.
package net.minecraft.client.server;

import java.nio.file.Path;
import net.minecraft.server.MinecraftServer;

public class IntegratedServer extends MinecraftServer {
    /**
     * Takes a world folder and seed, where the game's constructor takes the client, world storage
     * and loaded data.
     */
    public IntegratedServer(Path worldDir, long seed) {
        super(false, worldDir, seed);
    }
}
