/*
 * Wires three server-to-client packet handlers and a disconnect hook into the shared client state.
 * Each handler hops onto the client thread with execute before touching ClientState or
 * LodReceiver, so those classes see updates in client-thread order. The hello handler records
 * whether the protocol versions match and replies with the client's own version. The disconnect
 * hook wipes the state and any pending decodes so nothing from the old server carries over.
 */
package com.calnotra.voxyworldgenv3.client.network;

import com.calnotra.voxyworldgenv3.VoxyWorldGenV3;
import com.calnotra.voxyworldgenv3.network.Protocol;
import com.calnotra.voxyworldgenv3.network.payload.HelloPayload;
import com.calnotra.voxyworldgenv3.network.payload.LodPayload;
import com.calnotra.voxyworldgenv3.network.payload.SettingsPayload;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

/**
 * Registers the S2C receivers the client needs.
 */
public final class ClientNetwork {

    private ClientNetwork() {
    }

    public static void register() {
        ClientPlayNetworking.registerGlobalReceiver(HelloPayload.TYPE, (payload, context) ->
                context.client().execute(() -> {
                    int protocol = payload.protocol();
                    // A mismatched version still gets the reply below; the only effect here is
                    // that serverHasMod becomes false.
                    boolean ours = protocol == Protocol.VERSION;
                    if (!ours) {
                        VoxyWorldGenV3.LOGGER.warn("the server uses another protocol ({} vs {}),"
                                + " lod sync is off", protocol, Protocol.VERSION);
                    }
                    ClientState.setServerHasMod(ours);
                    // answer the server's hello with our own protocol version
                    ClientPlayNetworking.send(new HelloPayload(Protocol.VERSION));
                }));

        ClientPlayNetworking.registerGlobalReceiver(LodPayload.TYPE, (payload, context) -> {
            // decode off the client thread, never per section on it
            context.client().execute(() -> LodReceiver.accept(payload));
        });

        ClientPlayNetworking.registerGlobalReceiver(SettingsPayload.TYPE, (payload, context) ->
                context.client().execute(() -> ClientState.setSettings(payload.settings(), payload.canEdit())));

        // Reset runs first, then clear bumps the decode generation, so jobs already queued or
        // mid-decode are dropped rather than ingested into whatever world comes next.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            ClientState.reset();
            LodReceiver.clear();
        });
    }
}
