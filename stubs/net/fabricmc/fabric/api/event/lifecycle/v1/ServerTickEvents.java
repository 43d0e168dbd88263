// Stand-in for Fabric API's ServerTickEvents: end-of-tick listeners, fired by MinecraftServer.tick().
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

public final class ServerTickEvents {
    /**
     * Only the end event; Fabric also has START_SERVER_TICK.
     */
    public static final Event<EndTick> END_SERVER_TICK = Event.create(ls -> server -> {
        for (EndTick l : ls) l.onEndTick(server);
    });

    private ServerTickEvents() {
    }

    public interface EndTick {
        void onEndTick(MinecraftServer server);
    }
}
