// Stand-in for Minecraft's ServerLevel: one dimension of the server with its chunk cache and spawn.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.storage.LevelData;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final long seed;
    private final ServerChunkCache chunkSource;
    private final StructureManager structureManager = new StructureManager();
    private LevelData.RespawnData respawnData;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionType type, long seed) {
        super(dimension, type);
        this.server = server;
        this.seed = seed;
        this.chunkSource = new ServerChunkCache(this, ChunkGenerator.forDimension(dimension, seed), seed);
    }

    public MinecraftServer getServer() {
        return server;
    }

    public long getSeed() {
        return seed;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public StructureManager structureManager() {
        return structureManager;
    }

    public LevelLightEngine getLightEngine() {
        return chunkSource.getLightEngine();
    }

    /** Spawn: set, or by default the generator's surface at block 0,0. */
    public LevelData.RespawnData getRespawnData() {
        // Minecraft keeps the respawn point in the level's saved data; this stub instead computes
        // it on the first call and caches it.
        if (respawnData == null) {
            int y = chunkSource.getGenerator().getBaseHeight(0, 0, Heightmap.Types.WORLD_SURFACE_WG, this,
                chunkSource.randomState());
            respawnData = new LevelData.RespawnData(new BlockPos(0, y, 0));
        }
        return respawnData;
    }
}
