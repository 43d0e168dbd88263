// Stand-in for Minecraft's PalettedContainer: a cube of values stored as a palette plus one byte index per cell.
package net.minecraft.world.level.chunk;

import java.util.Arrays;
import java.util.function.Consumer;
import java.util.function.IntFunction;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;
import net.minecraft.network.FriendlyByteBuf;

/**
 * Encoding: varint palette size n, n varint registry ids, then (only when n > 1) one palette index byte
 * per cell in index order y, z, x. Values are canonical instances, compared with ==.
 */
public class PalettedContainer<T> implements PalettedContainerRO<T> {
    private static final int MAX_PALETTE = 256;
    private final int bits;
    private final ToIntFunction<T> toId;
    private final IntFunction<T> fromId;
    private Object[] palette;
    private int paletteSize;
    // Palette index per cell; null while the single palette entry fills the whole container.
    private byte[] data;

    /** A container of (1 << bits)³ cells filled with initial; ids map values to and from the encoding. */
    PalettedContainer(int bits, ToIntFunction<T> toId, IntFunction<T> fromId, T initial) {
        this.bits = bits;
        this.toId = toId;
        this.fromId = fromId;
        this.palette = new Object[] {initial};
        this.paletteSize = 1;
    }

    private int cells() { return 1 << 3 * bits; }

    private int index(int x, int y, int z) { return (y << bits | z) << bits | x; }

    @Override
    @SuppressWarnings("unchecked")
    public T get(int x, int y, int z) {
        return (T) palette[data == null ? 0 : data[index(x, y, z)] & 0xFF];
    }

    public void set(int x, int y, int z, T value) {
        int p = paletteIndex(value);
        if (data == null) {
            if (p == 0) return;
            data = new byte[cells()];
        }
        data[index(x, y, z)] = (byte) p;
    }

    private int paletteIndex(T value) {
        for (int i = 0; i < paletteSize; i++) if (palette[i] == value) return i;
        if (paletteSize == MAX_PALETTE) {
            compact();
            // Past 256 distinct values this stub throws, even after dropping unused entries;
            // Minecraft's container instead widens its bits per entry and finally stores global
            // registry ids, so it never runs out of palette room.
            if (paletteSize == MAX_PALETTE) throw new IllegalStateException("More than " + MAX_PALETTE + " distinct values");
        }
        if (paletteSize == palette.length) palette = Arrays.copyOf(palette, paletteSize * 2);
        palette[paletteSize] = value;
        return paletteSize++;
    }

    /** Per palette entry, whether a cell uses it. */
    private boolean[] used() {
        boolean[] used = new boolean[paletteSize];
        if (data == null) used[0] = true;
        else for (byte b : data) used[b & 0xFF] = true;
        return used;
    }

    /** Drops palette entries no cell uses. */
    private void compact() {
        boolean[] used = used();
        int[] remap = new int[paletteSize];
        int n = 0;
        for (int i = 0; i < paletteSize; i++) {
            if (used[i]) {
                remap[i] = n;
                palette[n++] = palette[i];
            }
        }
        Arrays.fill(palette, n, paletteSize, null);
        paletteSize = n;
        for (int i = 0; i < data.length; i++) data[i] = (byte) remap[data[i] & 0xFF];
    }

    @Override
    @SuppressWarnings("unchecked")
    public void getAll(Consumer<T> consumer) {
        boolean[] used = used();
        for (int i = 0; i < paletteSize; i++) if (used[i]) consumer.accept((T) palette[i]);
    }

    /** Whether some palette entry (possibly no longer used) matches. */
    @SuppressWarnings("unchecked")
    public boolean maybeHas(Predicate<T> predicate) {
        for (int i = 0; i < paletteSize; i++) if (predicate.test((T) palette[i])) return true;
        return false;
    }

    /** Number of cells whose value matches. */
    @SuppressWarnings("unchecked")
    public int count(Predicate<T> predicate) {
        boolean[] match = new boolean[paletteSize];
        for (int i = 0; i < paletteSize; i++) match[i] = predicate.test((T) palette[i]);
        if (data == null) return match[0] ? cells() : 0;
        int count = 0;
        for (byte b : data) if (match[b & 0xFF]) count++;
        return count;
    }

    /**
     * The bytes follow this stub's own layout. Minecraft writes a bits-per-entry byte, then the
     * palette, then the indices packed into longs, so the two encodings cannot read each other.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void write(FriendlyByteBuf buf) {
        boolean[] used = used();
        int[] remap = new int[paletteSize];
        int n = 0;
        for (int i = 0; i < paletteSize; i++) if (used[i]) remap[i] = n++;
        buf.writeVarInt(n);
        for (int i = 0; i < paletteSize; i++) {
            if (!used[i]) continue;
            int id = toId.applyAsInt((T) palette[i]);
            if (id < 0) throw new IllegalStateException("Value without an id: " + palette[i]);
            buf.writeVarInt(id);
        }
        if (n > 1) {
            byte[] out = new byte[data.length];
            for (int i = 0; i < data.length; i++) out[i] = (byte) remap[data[i] & 0xFF];
            buf.writeBytes(out);
        }
    }

    /** Replaces the whole content with what write wrote. */
    public void read(FriendlyByteBuf buf) {
        int n = buf.readVarInt();
        if (n < 1 || n > MAX_PALETTE) throw new IllegalStateException("Bad palette size " + n);
        Object[] values = new Object[Math.max(n, 2)];
        for (int i = 0; i < n; i++) {
            int id = buf.readVarInt();
            T value = fromId.apply(id);
            if (value == null) throw new IllegalStateException("Unknown id " + id);
            values[i] = value;
        }
        byte[] cells = null;
        if (n > 1) {
            cells = new byte[cells()];
            buf.readBytes(cells);
            for (byte b : cells) if ((b & 0xFF) >= n) throw new IllegalStateException("Palette index " + (b & 0xFF) + " out of " + n);
        }
        palette = values;
        paletteSize = n;
        data = cells;
    }
}
