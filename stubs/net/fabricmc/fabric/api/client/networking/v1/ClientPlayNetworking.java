// Stand-in for Fabric API's ClientPlayNetworking: client-side receivers and sending to the server over the
// current ClientConnection.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.impl.networking.ClientConnection;
import net.fabricmc.fabric.impl.networking.PayloadTypeRegistryImpl;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class ClientPlayNetworking {
    private ClientPlayNetworking() {
    }

    /** The type must be registered with clientboundPlay() first; false if a receiver is bound already. */
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return PayloadTypeRegistryImpl.CLIENTBOUND.registerReceiver(type, handler);
    }

    /** Encodes with the serverboundPlay() codec (IllegalArgumentException if none); IllegalStateException when not connected. */
    public static void send(CustomPacketPayload payload) {
        ClientConnection connection = ClientConnection.current();
        if (connection == null) {
            throw new IllegalStateException("Cannot send packets when not in game!");
        }
        connection.send(payload);
    }

    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    /**
     * Gives only client(); Fabric's Context also has player() and responseSender().
     */
    public interface Context {
        Minecraft client();
    }
}
