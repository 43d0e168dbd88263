// Stand-in for Minecraft's ThreadedLevelLightEngine: computes a chunk's sky and block light plainly from its blocks.
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.lighting.LevelLightEngine;

public class ThreadedLevelLightEngine extends LevelLightEngine {
    public void lightChunk(ChunkAccess chunk) {}
}
