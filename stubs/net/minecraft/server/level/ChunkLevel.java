// Stand-in for Minecraft's ChunkLevel: ticket levels; FULL is 33 and each earlier status one level higher.
package net.minecraft.server.level;

import java.util.List;
import net.minecraft.world.level.chunk.status.ChunkStatus;

public final class ChunkLevel {
    static final int FULL_LEVEL = 33;

    private ChunkLevel() {
    }

    public static int byStatus(ChunkStatus status) {
        return FULL_LEVEL + ChunkStatus.FULL.getIndex() - status.getIndex();
    }

    /** The status a chunk at this level is generated to (FULL at or below 33), or null when too high. */
    static ChunkStatus generationStatus(int level) {
        List<ChunkStatus> all = ChunkStatus.getStatusList();
        // Each level above 33 maps to the next earlier status here, while Minecraft maps those
        // levels through the generation pyramid's radii.
        int index = ChunkStatus.FULL.getIndex() - Math.max(0, level - FULL_LEVEL);
        return index < 0 ? null : all.get(index);
    }
}
