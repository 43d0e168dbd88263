// Stand-in for Minecraft's LevelChunk: a finished chunk of a level, sharing its proto chunk's sections.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.status.ChunkStatus;

public class LevelChunk extends ChunkAccess {
    public LevelChunk(Level level, ProtoChunk proto) {
        // Proto heightmaps are not copied but rebuilt on first use, unlike Minecraft's LevelChunk.
        super(proto.getPos(), level, level.palettedContainerFactory(), proto.getSections());
        setAllStarts(proto.getAllStarts());
        this.status = ChunkStatus.FULL;
    }

    public interface UnsavedListener {
        void setUnsaved(ChunkPos pos);
    }
}
