// Stand-in for Minecraft's SectionPos: the coordinates of a 16³ section.
package net.minecraft.core;

import net.minecraft.world.level.ChunkPos;

public record SectionPos(int x, int y, int z) {
    public static SectionPos of(ChunkPos pos, int sectionY) {
        return new SectionPos(pos.x(), sectionY, pos.z());
    }

    public BlockPos origin() {
        return new BlockPos(x << 4, y << 4, z << 4);
    }
}
