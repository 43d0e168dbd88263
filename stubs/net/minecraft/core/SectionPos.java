// Stand-in for Minecraft's SectionPos: the coordinates of a 16³ section.
package net.minecraft.core;

import net.minecraft.world.level.ChunkPos;

public record SectionPos(int x, int y, int z) {
    public static SectionPos of(ChunkPos pos, int sectionY) {
        return new SectionPos(pos.x(), sectionY, pos.z());
    }

    public static SectionPos of(int x, int y, int z) {
        return new SectionPos(x, y, z);
    }

    /** x and z in 22 bits each, y in the low 20 bits. */
    public long asLong() {
        return (x & 0x3FFFFFL) << 42 | (z & 0x3FFFFFL) << 20 | (y & 0xFFFFFL);
    }

    public BlockPos origin() {
        return new BlockPos(x << 4, y << 4, z << 4);
    }
}
