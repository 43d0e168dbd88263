// Stand-in for Fabric API's ClientPlayConnectionEvents: disconnect, fired by ClientConnection on the client thread.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;

public final class ClientPlayConnectionEvents {
    /**
     * Only DISCONNECT; Fabric also has INIT and JOIN.
     */
    public static final Event<Disconnect> DISCONNECT = Event.create(ls -> (handler, client) -> {
        for (Disconnect l : ls) l.onPlayDisconnect(handler, client);
    });

    private ClientPlayConnectionEvents() {
    }

    public interface Disconnect {
        void onPlayDisconnect(ClientPacketListener handler, Minecraft client);
    }
}
