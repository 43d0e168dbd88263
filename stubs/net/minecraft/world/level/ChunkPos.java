// Stand-in for Minecraft's ChunkPos: chunk coordinates and their packing into a long.
package net.minecraft.world.level;

import java.util.stream.IntStream;
import java.util.stream.Stream;
import net.minecraft.core.BlockPos;

public record ChunkPos(int x, int z) {
    /** x in the low 32 bits, z in the high 32 bits. */
    public static long pack(int x, int z) {
        return (x & 0xFFFFFFFFL) | ((long) z << 32);
    }

    public long pack() { return pack(x, z); }

    public static int getX(long packed) { return (int) packed; }

    public static int getZ(long packed) { return (int) (packed >>> 32); }

    public static ChunkPos unpack(long packed) { return new ChunkPos(getX(packed), getZ(packed)); }

    public static ChunkPos containing(BlockPos pos) { return new ChunkPos(pos.getX() >> 4, pos.getZ() >> 4); }

    /** The (2 * radius + 1)² positions around center, row by row. */
    public static Stream<ChunkPos> rangeClosed(ChunkPos center, int radius) {
        int side = 2 * radius + 1;
        return IntStream.range(0, side * side).mapToObj(i -> new ChunkPos(center.x - radius + i % side, center.z - radius + i / side));
    }

    public int getMinBlockX() { return x << 4; }

    public int getMinBlockZ() { return z << 4; }
}
