// Stand-in for Minecraft's LevelLightEngine: a store of sky and block light layers per section.
package net.minecraft.world.level.lighting;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.chunk.DataLayer;

/**
 * Only stores layers passed to setLayer and computes no light, unlike Minecraft's engine, which
 * propagates light between sections.
 */
public class LevelLightEngine {
    // Per light layer: chunk (ChunkPos.pack) -> section y -> layer.
    private final List<Map<Long, Map<Integer, DataLayer>>> layers = List.of(new ConcurrentHashMap<>(), new ConcurrentHashMap<>());

    public LayerLightEventListener getLayerListener(LightLayer layer) {
        Map<Long, Map<Integer, DataLayer>> store = layers.get(layer.ordinal());
        return pos -> {
            Map<Integer, DataLayer> column = store.get(ChunkPos.pack(pos.x(), pos.z()));
            return column == null ? null : column.get(pos.y());
        };
    }

    /** Stores (or with null, removes) a section's layer. */
    public void setLayer(LightLayer layer, SectionPos pos, DataLayer data) {
        Map<Long, Map<Integer, DataLayer>> store = layers.get(layer.ordinal());
        long chunk = ChunkPos.pack(pos.x(), pos.z());
        if (data != null) {
            store.computeIfAbsent(chunk, k -> new ConcurrentHashMap<>()).put(pos.y(), data);
        } else {
            Map<Integer, DataLayer> column = store.get(chunk);
            if (column != null) column.remove(pos.y());
        }
    }

    public void clear(ChunkPos pos) {
        for (Map<Long, Map<Integer, DataLayer>> store : layers) store.remove(pos.pack());
    }
}
