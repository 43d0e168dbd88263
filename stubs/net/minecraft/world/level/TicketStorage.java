// Stand-in for Minecraft's TicketStorage: the tickets held per chunk, with timeouts; used from the server thread.
package net.minecraft.world.level;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayList;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.level.Ticket;

public class TicketStorage {
    /** Told of every ticket added or removed (also by expiry). */
    public interface Listener {
        void changed(long pos, Ticket ticket, boolean added);
    }

    private record Held(Ticket ticket, long expiresAt) {
    }

    private final Long2ObjectOpenHashMap<List<Held>> tickets = new Long2ObjectOpenHashMap<>();
    private final Listener listener;
    private long time;

    public TicketStorage(Listener listener) {
        this.listener = listener;
    }

    public void addTicket(Ticket ticket, ChunkPos pos) {
        long timeout = ticket.getType().timeout();
        long key = pos.pack();
        // An equal ticket that is already held is added again here with its own expiry, and the
        // listener hears of it; Minecraft's TicketStorage instead refreshes the held ticket's
        // timeout.
        tickets.computeIfAbsent(key, k -> new ArrayList<>())
            .add(new Held(ticket, timeout > 0 ? time + timeout : Long.MAX_VALUE));
        listener.changed(key, ticket, true);
    }

    /** Removes one ticket equal to the given one; false when the chunk held none. */
    public boolean removeTicket(Ticket ticket, ChunkPos pos) {
        long key = pos.pack();
        List<Held> list = tickets.get(key);
        if (list == null) {
            return false;
        }
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).ticket().equals(ticket)) {
                list.remove(i);
                if (list.isEmpty()) {
                    tickets.remove(key);
                }
                listener.changed(key, ticket, false);
                return true;
            }
        }
        return false;
    }

    /** One tick passes: tickets whose timeout ran out are removed. */
    public void tick() {
        time++;
        var it = tickets.long2ObjectEntrySet().fastIterator();
        LongArrayList expiredPos = new LongArrayList();
        List<Ticket> expired = new ArrayList<>();
        while (it.hasNext()) {
            var e = it.next();
            e.getValue().removeIf(h -> {
                if (h.expiresAt() > time) {
                    return false;
                }
                expiredPos.add(e.getLongKey());
                expired.add(h.ticket());
                return true;
            });
            if (e.getValue().isEmpty()) {
                it.remove();
            }
        }
        for (int i = 0; i < expired.size(); i++) {
            listener.changed(expiredPos.getLong(i), expired.get(i), false);
        }
    }
}
