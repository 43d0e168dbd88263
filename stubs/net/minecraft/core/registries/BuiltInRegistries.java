// Stand-in for Minecraft's BuiltInRegistries: the global ticket type and block registries.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    public static final Registry<TicketType> TICKET_TYPE = new MappedRegistry<>(Registries.TICKET_TYPE);
    /** Filled by Blocks' static initializer. */
    public static final Registry<Block> BLOCK = new MappedRegistry<>(Registries.BLOCK);

    private BuiltInRegistries() {}
}
