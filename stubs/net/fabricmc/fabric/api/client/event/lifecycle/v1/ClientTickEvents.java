// Stand-in for Fabric API's ClientTickEvents: the end-of-client-tick event the client launcher fires.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;

public final class ClientTickEvents {
    /**
     * Only the end event; Fabric also has START_CLIENT_TICK.
     */
    public static final Event<EndTick> END_CLIENT_TICK = Event.create(ls -> client -> {
        for (EndTick l : ls) l.onEndTick(client);
    });

    private ClientTickEvents() {
    }

    @FunctionalInterface
    public interface EndTick {
        void onEndTick(Minecraft client);
    }
}
