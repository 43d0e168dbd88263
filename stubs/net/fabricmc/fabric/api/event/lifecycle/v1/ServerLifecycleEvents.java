// Stand-in for Fabric API's ServerLifecycleEvents: server started / stopping listeners, fired by MinecraftServer.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleEvents {
    /**
     * Only these two; Fabric also has SERVER_STARTING and SERVER_STOPPED.
     */
    public static final Event<ServerStarted> SERVER_STARTED = Event.create(ls -> server -> {
        for (ServerStarted l : ls) l.onServerStarted(server);
    });
    public static final Event<ServerStopping> SERVER_STOPPING = Event.create(ls -> server -> {
        for (ServerStopping l : ls) l.onServerStopping(server);
    });

    private ServerLifecycleEvents() {
    }

    public interface ServerStarted {
        void onServerStarted(MinecraftServer server);
    }

    public interface ServerStopping {
        void onServerStopping(MinecraftServer server);
    }
}
