package com.calnotra.voxyworldgenv3.engine.pipeline;

import com.calnotra.voxyworldgenv3.engine.Target;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.GenerationChunkHolder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.chunk.UpgradeData;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.chunk.status.WorldGenContext;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/**
 * Per-dimension pipeline state: the node table, the structure start cache
 * and the seed failure counts.
 */
final class DimPipeline {

    /** Per-dimension start-cache ceiling; cleared wholesale at this size. */
    private static final int MAX_START_CACHE = 10000;
    /** Node count above which sweeps also drop nodes that have not reached FEATURES. */
    private static final int MAX_NODES = 16000;

    final ServerLevel level;
    final WorldGenContext context;
    /**
     * Keyed by ChunkPos.pack. Unlike startsCache, this is a plain map, as is seedFailures.
     */
    final Long2ObjectOpenHashMap<Node> nodes = new Long2ObjectOpenHashMap<>();
    /** key -> structure starts. */
    final Map<Long, Map<Structure, StructureStart>> startsCache = new ConcurrentHashMap<>();
    /** Failure counts by key. */
    final Long2IntOpenHashMap seedFailures = new Long2IntOpenHashMap();
    /**
     * One shared holder with no node, at (0, 0), returned for every missing position.
     */
    private final PrivateHolder emptyHolder =
            new PrivateHolder(new ChunkPos(0, 0), null);

    DimPipeline(MinecraftServer server, ServerLevel level) {
        this.level = level;
        // The chunk-position callback is a no-op.
        this.context = new WorldGenContext(level, level.getChunkSource().getGenerator(),
                server.getStructureTemplateManager(),
                level.getChunkSource().getLightEngine(),
                server, chunkPos -> {});
    }

    Node get(int x, int z) {
        return nodes.get(ChunkPos.pack(x, z));
    }

    Node getOrCreate(int x, int z) {
        long key = ChunkPos.pack(x, z);
        Node node = nodes.get(key);
        if (node == null) {
            // A fresh ProtoChunk with empty upgrade data and no blending data.
            ProtoChunk chunk = new ProtoChunk(new ChunkPos(x, z),
                    UpgradeData.EMPTY, level, level.palettedContainerFactory(), null);
            node = new Node(x, z, chunk);
            nodes.put(key, node);
        }
        return node;
    }

    void remove(int x, int z) {
        nodes.remove(ChunkPos.pack(x, z));
    }

    /** The node's holder, or a shared empty holder where no node exists. */
    GenerationChunkHolder holderAt(int x, int z) {
        Node node = nodes.get(ChunkPos.pack(x, z));
        // Never null: missing positions get the shared empty holder.
        return node != null ? node.holder : emptyHolder;
    }

    /** Remember starts under a key, clearing the cache when it is full. */
    void rememberStarts(long key, Map<Structure, StructureStart> starts) {
        // Cleared at the ceiling instead of evicted, so size never exceeds 10000; a hot key may be
        // dropped along with the rest.
        if (startsCache.size() >= MAX_START_CACHE) {
            startsCache.clear();
        }
        // The stored map is an unmodifiable copy; Map.copyOf rejects null keys and values.
        startsCache.put(key, Map.copyOf(starts));
    }

    /**
     * Release nodes: those before BIOMES always, those before FEATURES when
     * over the node cap, and the rest unless a target in this level is within
     * {@code keepRadius} chunks.
     */
    void sweep(List<Target> targets, int keepRadius) {
        // Long, so squaring a large radius does not overflow int; radius 100 gives a limit of
        // 10000.
        long limit = (long) keepRadius * keepRadius;
        // Checked once before removal, so the cap rule applies to the whole sweep even as the
        // count falls.
        boolean overCap = nodes.size() > MAX_NODES;
        nodes.values().removeIf(node -> {
            if (node.status().isBefore(ChunkStatus.BIOMES)) {
                return true;
            }
            if (overCap && node.status().isBefore(ChunkStatus.FEATURES)) {
                return true;
            }
            for (Target t : targets) {
                // Levels are compared by identity; a target in another dimension never keeps a
                // node.
                if (t.level() == level && t.chunkDistSq(node.x, node.z) <= limit) {
                    return false;
                }
            }
            return true; // no target nearby
        });
        // startsCache is bounded in rememberStarts instead.
    }

    void clear() {
        nodes.clear();
        startsCache.clear();
        seedFailures.clear();
    }
}
