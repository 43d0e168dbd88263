// Stand-in for Minecraft's ProtoChunk: a chunk being generated, with a settable status.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.blending.BlendingData;

public class ProtoChunk extends ChunkAccess {
    public ProtoChunk(ChunkPos pos, UpgradeData upgradeData, LevelHeightAccessor level, PalettedContainerFactory factory, BlendingData blendingData) {
        // upgradeData and blendingData are dropped here; Minecraft's ProtoChunk keeps both.
        super(pos, level, factory);
    }

    public void setPersistedStatus(ChunkStatus status) { this.status = status; }
}
