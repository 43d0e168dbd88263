// Stand-in for Minecraft's Ticket: a request to keep a chunk loaded, equal by type and level.
package net.minecraft.server.level;

import java.util.Objects;

public class Ticket {
    private final TicketType type;
    private final int level;

    public Ticket(TicketType type, int level) {
        this.type = Objects.requireNonNull(type);
        this.level = level;
    }

    public TicketType getType() {
        return type;
    }

    public int getTicketLevel() {
        return level;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Ticket t && t.level == level && t.type.equals(type);
    }

    @Override
    public int hashCode() {
        return type.hashCode() * 31 + level;
    }

    @Override
    public String toString() {
        return "Ticket[" + type + " level " + level + "]";
    }
}
