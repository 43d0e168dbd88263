// Stand-in for Fabric API's ServerPlayNetworking: server-side receivers and sending to a player's connection.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.impl.networking.PayloadTypeRegistryImpl;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
    private ServerPlayNetworking() {
    }

    /** The type must be registered with serverboundPlay() first; false if a receiver is bound already. */
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return PayloadTypeRegistryImpl.SERVERBOUND.registerReceiver(type, handler);
    }

    /** Encodes with the clientboundPlay() codec (IllegalArgumentException if none) and sends; dropped once disconnected. */
    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        player.connection.send(payload);
    }

    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    /**
     * Fabric's Context also has responseSender(), missing here.
     */
    public interface Context {
        ServerPlayer player();

        MinecraftServer server();
    }
}
