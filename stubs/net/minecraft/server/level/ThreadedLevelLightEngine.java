// Stand-in for Minecraft's ThreadedLevelLightEngine: computes a chunk's sky and block light plainly from its blocks.
package net.minecraft.server.level;

import it.unimi.dsi.fastutil.ints.IntArrayFIFOQueue;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.DataLayer;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.lighting.LevelLightEngine;

public class ThreadedLevelLightEngine extends LevelLightEngine {
    private final boolean hasSkyLight;

    public ThreadedLevelLightEngine(boolean hasSkyLight) {
        this.hasSkyLight = hasSkyLight;
    }

    /**
     * Lights the chunk on its own (no light from neighbours) and stores a block layer, and a sky layer
     * where the dimension has sky light, for every section. Cells are indexed y << 8 | z << 4 | x.
     */
    public void lightChunk(ChunkAccess chunk) {
        // This runs at once on the calling thread, whereas Minecraft's engine queues light tasks
        // to a separate executor and completes them later.
        LevelChunkSection[] sections = chunk.getSections();
        int height = sections.length * 16;
        int[] opacity = new int[height << 8]; // 15 = blocks light
        byte[] block = new byte[height << 8];
        int top = -1; // highest cell that is not clear air
        for (int i = 0; i < sections.length; i++) {
            LevelChunkSection section = sections[i];
            if (section == null || section.hasOnlyAir()) {
                continue;
            }
            for (int j = 0; j < 4096; j++) {
                BlockState state = section.getBlockState(j & 15, j >> 8, (j >> 4) & 15);
                int idx = (i << 12) | j;
                opacity[idx] = state.canOcclude() ? 15 : Math.min(15, state.getLightDampening());
                block[idx] = (byte) Math.min(15, state.getLightEmission());
                if (opacity[idx] > 0 || block[idx] > 0) {
                    top = Math.max(top, idx >> 8);
                }
            }
        }
        spread(block, opacity, height);

        byte[] sky = null;
        if (hasSkyLight) {
            sky = new byte[height << 8];
            for (int col = 0; col < 256; col++) {
                int level = 15;
                for (int y = height - 1; y >= 0; y--) {
                    int op = opacity[(y << 8) | col];
                    level = op >= 15 ? 0 : Math.max(0, level - op);
                    sky[(y << 8) | col] = (byte) level;
                }
            }
            // Above the highest non-air cell everything is 15 already, so only the band below spreads.
            spread(sky, opacity, Math.min(height, top + 2));
        }

        ChunkPos pos = chunk.getPos();
        int minSection = chunk.getMinSectionY();
        for (int i = 0; i < sections.length; i++) {
            SectionPos sp = SectionPos.of(pos, minSection + i);
            setLayer(LightLayer.BLOCK, sp, layer(block, i));
            if (sky != null) {
                setLayer(LightLayer.SKY, sp, layer(sky, i));
            }
        }
    }

    /** Breadth-first spread inside the chunk: each step loses max(1, dampening), opaque cells stay dark. */
    private static void spread(byte[] light, int[] opacity, int seedHeight) {
        int height = light.length >> 8;
        IntArrayFIFOQueue queue = new IntArrayFIFOQueue();
        for (int idx = 0; idx < seedHeight << 8; idx++) {
            if (light[idx] > 1) {
                queue.enqueue(idx);
            }
        }
        while (!queue.isEmpty()) {
            int idx = queue.dequeueInt();
            int x = idx & 15, z = (idx >> 4) & 15, y = idx >> 8;
            int level = light[idx];
            if (x > 0) visit(light, opacity, queue, idx - 1, level);
            if (x < 15) visit(light, opacity, queue, idx + 1, level);
            if (z > 0) visit(light, opacity, queue, idx - 16, level);
            if (z < 15) visit(light, opacity, queue, idx + 16, level);
            if (y > 0) visit(light, opacity, queue, idx - 256, level);
            if (y < height - 1) visit(light, opacity, queue, idx + 256, level);
        }
    }

    private static void visit(byte[] light, int[] opacity, IntArrayFIFOQueue queue, int n, int from) {
        int op = opacity[n];
        if (op >= 15) {
            return;
        }
        int level = from - Math.max(1, op);
        if (level > light[n]) {
            light[n] = (byte) level;
            if (level > 1) {
                queue.enqueue(n);
            }
        }
    }

    /** Section i of the light array as a nibble layer (even index in the low nibble). */
    private static DataLayer layer(byte[] light, int section) {
        int base = section << 12;
        int first = light[base];
        boolean uniform = true;
        byte[] data = new byte[2048];
        for (int j = 0; j < 4096; j++) {
            int v = light[base + j];
            uniform &= v == first;
            data[j >> 1] |= (byte) (v << ((j & 1) * 4));
        }
        if (uniform) {
            return first == 0 ? new DataLayer() : new DataLayer(first);
        }
        return new DataLayer(data);
    }
}
