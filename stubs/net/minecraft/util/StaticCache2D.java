// Stand-in for Minecraft's StaticCache2D: a square of values around a center, filled eagerly.
package net.minecraft.util;


public final class StaticCache2D<T> {
    private final int minX, minZ, side;
    private final Object[] values;

    private StaticCache2D(int minX, int minZ, int side, Initializer<T> initializer) {
        this.minX = minX;
        this.minZ = minZ;
        this.side = side;
        this.values = new Object[side * side];
        for (int dz = 0; dz < side; dz++) {
            for (int dx = 0; dx < side; dx++) values[dz * side + dx] = initializer.get(minX + dx, minZ + dz);
        }
    }

    /** Values for (2 * range + 1)² positions around the center, absolute coordinates. */
    public static <T> StaticCache2D<T> create(int centerX, int centerZ, int range, Initializer<T> initializer) {
        return new StaticCache2D<>(centerX - range, centerZ - range, 2 * range + 1, initializer);
    }

    public boolean contains(int x, int z) {
        return x >= minX && x < minX + side && z >= minZ && z < minZ + side;
    }

    @SuppressWarnings("unchecked")
    public T get(int x, int z) {
        if (!contains(x, z)) throw new IllegalArgumentException("Requested (" + x + ", " + z + ") outside " + this);
        return (T) values[(z - minZ) * side + (x - minX)];
    }

    @Override
    public String toString() {
        return "StaticCache2D[" + minX + ", " + minZ + " to " + (minX + side - 1) + ", " + (minZ + side - 1) + "]";
    }

    public interface Initializer<T> {
        T get(int x, int z);
    }
}
