// Stand-in for Minecraft's DataLayer: 16³ light levels as 2048 nibble bytes (index y<<8|z<<4|x, even index in the low nibble).
package net.minecraft.world.level.chunk;

import java.util.Arrays;

public class DataLayer {
    public static final int SIZE = 2048;
    private byte[] data;
    private int fill;

    /** All zero, with no array until written. */
    public DataLayer() {}

    /** Every cell holds fill, with no array until written. */
    public DataLayer(int fill) {
        this.fill = fill & 15;
    }

    /** Uses the array as is (not copied). */
    public DataLayer(byte[] data) {
        if (data.length != SIZE) throw new IllegalArgumentException("DataLayer needs " + SIZE + " bytes, got " + data.length);
        this.data = data;
    }

    private static int index(int x, int y, int z) { return y << 8 | z << 4 | x; }

    public int get(int x, int y, int z) {
        if (data == null) return fill;
        int i = index(x, y, z);
        return data[i >> 1] >> ((i & 1) << 2) & 15;
    }

    public void set(int x, int y, int z, int value) {
        byte[] bytes = getData();
        int i = index(x, y, z);
        int shift = (i & 1) << 2;
        bytes[i >> 1] = (byte) (bytes[i >> 1] & ~(15 << shift) | (value & 15) << shift);
    }

    /** No array allocated yet. */
    public boolean isEmpty() { return data == null; }

    /** Whether every cell holds value. */
    public boolean isDefinitelyFilledWith(int value) {
        if (data == null) return value == fill;
        byte both = (byte) ((value & 15) * 0x11);
        // Scans the allocated array, whereas Minecraft's isDefinitelyFilledWith answers false
        // whenever an array exists.
        for (byte b : data) if (b != both) return false;
        return true;
    }

    /** The backing array, allocated (filled) if needed. */
    public byte[] getData() {
        if (data == null) {
            data = new byte[SIZE];
            Arrays.fill(data, (byte) (fill * 0x11));
        }
        return data;
    }
}
