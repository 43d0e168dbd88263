// Stand-in for Minecraft's ServerGamePacketListenerImpl: the server end of a player's in-process connection.
package net.minecraft.server.network;

import java.util.function.Consumer;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.impl.networking.PayloadTypeRegistryImpl;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl implements PacketSender {
    private final MinecraftServer server;
    private final ServerPlayer player;
    private volatile Consumer<byte[]> client;

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    /** Attaches the client end (what receives the bytes sent to this player). */
    public void open(Consumer<byte[]> client) {
        this.client = client;
    }

    public void close() {
        client = null;
    }

    public boolean isOpen() {
        return client != null;
    }

    /** Encodes with the clientbound codec (IllegalArgumentException if unregistered) and passes the bytes on; dropped when closed. */
    public void send(CustomPacketPayload payload) {
        byte[] bytes = PayloadTypeRegistryImpl.CLIENTBOUND.encode(payload, player.level().registryAccess());
        Consumer<byte[]> peer = client;
        if (peer != null) {
            peer.accept(bytes);
        }
    }

    /** Bytes from the client: decoded with the serverbound codec and handled on the server thread. */
    @SuppressWarnings("unchecked")
    public void receive(byte[] bytes) {
        server.execute(() -> {
            if (!isOpen()) {
                return;
            }
            // Decoding runs here on the server thread, whereas Fabric networking decodes the
            // payload on the network thread and schedules only the handler onto the server thread.
            CustomPacketPayload payload = PayloadTypeRegistryImpl.SERVERBOUND.decode(bytes, player.level().registryAccess());
            Object handler = PayloadTypeRegistryImpl.SERVERBOUND.receiver(payload.type().id());
            if (handler != null) {
                ((ServerPlayNetworking.PlayPayloadHandler<CustomPacketPayload>) handler).receive(payload, new Context(player, server));
            }
        });
    }

    private record Context(ServerPlayer player, MinecraftServer server) implements ServerPlayNetworking.Context {
    }
}
