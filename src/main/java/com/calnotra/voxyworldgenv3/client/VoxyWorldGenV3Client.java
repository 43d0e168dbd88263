/*
 * Hooks the mod into the Fabric client: the payload receivers are set up once at startup, and
 * ClientState gets a call at the end of every client tick.
 */
package com.calnotra.voxyworldgenv3.client;

import com.calnotra.voxyworldgenv3.client.network.ClientNetwork;
import com.calnotra.voxyworldgenv3.client.network.ClientState;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

/** The client side of VoxyWorldGenV3: registers the S2C receivers and ticks the client state. */
public class VoxyWorldGenV3Client implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        // Registered during initialization, so the receivers exist before any server connection
        // can deliver a payload.
        ClientNetwork.register();
        ClientTickEvents.END_CLIENT_TICK.register(client -> ClientState.tick());
    }
}
