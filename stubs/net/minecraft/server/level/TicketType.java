// Stand-in for Minecraft's TicketType: a ticket kind; timeout in ticks (0 = until removed), flags kept as given.
package net.minecraft.server.level;

public record TicketType(long timeout, int flags) {
    public static final TicketType FORCED = new TicketType(0L, 15);
}
