// Stand-in for the client end of the game's connection: in-process, it queues the bytes the server sends, and
// the bytes the client sends until drain() or disconnect() hands them to the player's ServerGamePacketListenerImpl.
package net.fabricmc.fabric.impl.networking;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ClientConnection {
    private static final Logger LOGGER = LoggerFactory.getLogger("ClientConnection");
    private static volatile ClientConnection current;

    private final MinecraftServer server;
    private final ServerPlayer player;
    private final Queue<byte[]> inbound = new ConcurrentLinkedQueue<>();
    private final Queue<byte[]> outbound = new ConcurrentLinkedQueue<>();
    private boolean closed;

    private ClientConnection(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    /** Connects the player to the server (MinecraftServer.connect: JOIN fires) and makes this the current connection. */
    public static ClientConnection join(MinecraftServer server, ServerPlayer player) {
        ClientConnection connection = new ClientConnection(server, player);
        current = connection;
        server.connect(player, connection.inbound::add);
        return connection;
    }

    /** The connection ClientPlayNetworking uses, or null when not connected. */
    public static ClientConnection current() {
        return current;
    }

    /** Encodes now; the bytes reach the server at the next drain() or disconnect(), after the client's current work. */
    public void send(CustomPacketPayload payload) {
        outbound.add(PayloadTypeRegistryImpl.SERVERBOUND.encode(payload, player.level().registryAccess()));
    }

    private void flush() {
        for (byte[] bytes; (bytes = outbound.poll()) != null; ) {
            player.connection.receive(bytes);
        }
    }

    /** Client thread: sends what the client queued, then decodes and handles every queued packet; fires the client DISCONNECT once the server closed the connection. */
    @SuppressWarnings("unchecked")
    public void drain() {
        flush();
        boolean open = player.connection.isOpen();
        byte[] bytes;
        while (!closed && (bytes = inbound.poll()) != null) {
            try {
                CustomPacketPayload payload = PayloadTypeRegistryImpl.CLIENTBOUND.decode(bytes, player.level().registryAccess());
                Object handler = PayloadTypeRegistryImpl.CLIENTBOUND.receiver(payload.type().id());
                if (handler != null) {
                    ((ClientPlayNetworking.PlayPayloadHandler<CustomPacketPayload>) handler).receive(payload, Minecraft::getInstance);
                }
            } catch (RuntimeException e) {
                LOGGER.error("Failed to handle a packet from the server", e);
            }
        }
        if (!open) {
            closed();
        }
    }

    /** Client thread: sends what the client queued, leaves the server (MinecraftServer.disconnect: DISCONNECT fires there), then fires the client DISCONNECT. */
    public void disconnect() {
        flush();
        server.disconnect(player);
        closed();
    }

    private void closed() {
        if (closed) {
            return;
        }
        closed = true;
        inbound.clear();
        if (current == this) {
            current = null;
        }
        Minecraft client = Minecraft.getInstance();
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(client.getConnection(), client);
    }
}
