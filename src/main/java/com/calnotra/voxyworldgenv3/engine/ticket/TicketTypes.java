/*
 * Registers a custom chunk ticket type and hands it to callers, falling back to the built-in
 * forced type when registration throws.
 */
package com.calnotra.voxyworldgenv3.engine.ticket;

import com.calnotra.voxyworldgenv3.VoxyWorldGenV3;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.TicketType;

public final class TicketTypes {
    private static TicketType worldgen;

    private TicketTypes() {
    }

    public static void register() {
        // Throwable is caught, so errors as well as exceptions during registry insertion still
        // leave a usable type.
        try {
            worldgen = Registry.register(BuiltInRegistries.TICKET_TYPE,
                Identifier.parse("voxyworldgenv3:worldgen"), new TicketType(0L, 2));
        } catch (Throwable t) {
            VoxyWorldGenV3.LOGGER.warn("could not register the ticket type, using the forced type: {}", t.toString());
            worldgen = TicketType.FORCED;
        }
    }

    public static TicketType worldgen() {
        // Calls made before register() has run also get the forced type.
        if (worldgen == null) {
            worldgen = TicketType.FORCED;
        }
        return worldgen;
    }
}
