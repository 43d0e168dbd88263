/*
 * Sets the mod up when the loader starts it: it loads the config, then registers ticket types,
 * network payload types, payload receivers, server event hooks and a command callback, in that
 * order. Payload types are registered before the receivers that handle them.
 */
package com.calnotra.voxyworldgenv3;

import com.calnotra.voxyworldgenv3.command.VoxyGenCommand;
import com.calnotra.voxyworldgenv3.config.Config;
import com.calnotra.voxyworldgenv3.engine.ticket.TicketTypes;
import com.calnotra.voxyworldgenv3.event.ServerEvents;
import com.calnotra.voxyworldgenv3.network.ServerNetwork;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VoxyWorldGenV3 implements ModInitializer {
    public static final String MOD_ID = "voxyworldgenv3";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        LOGGER.info("voxygen starting");
        Config.load();
        TicketTypes.register();
        ServerNetwork.registerTypes();
        ServerNetwork.registerReceivers();
        ServerEvents.register();
        // The command is not registered here directly; VoxyGenCommand.register runs each time the
        // callback fires with a dispatcher.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> VoxyGenCommand.register(dispatcher));
    }
}
