// Stand-in for Voxy's WorldEngine: one world's sections per (level, x, y, z), kept in memory, and its mapper.
package me.cortex.voxy.common.world;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import me.cortex.voxy.common.world.other.Mapper;

public class WorldEngine {
    public static final int MAX_LEVEL = 4;

    private record Key(int level, int x, int y, int z) {}

    private final Map<Key, WorldSection> sections = new ConcurrentHashMap<>();
    private final Mapper mapper = new Mapper();
    private final AtomicInteger refs = new AtomicInteger();

    public void acquireRef() {
        refs.incrementAndGet();
    }

    public void releaseRef() {
        if (refs.decrementAndGet() < 0) {
            refs.incrementAndGet();
            throw new IllegalStateException("world engine released more often than acquired");
        }
    }

    public Mapper getMapper() {
        return mapper;
    }

    /** The one section at this position (made empty on first use), with a reference taken. */
    public WorldSection acquire(int level, int x, int y, int z) {
        if (level < 0 || level > MAX_LEVEL) {
            throw new IllegalArgumentException("no level " + level);
        }
        WorldSection section = sections.computeIfAbsent(new Key(level, x, y, z),
            k -> new WorldSection(this, level, x, y, z));
        section.acquire();
        return section;
    }

    /** Sections live in memory only, so there is nothing to save: just check the section is ours. */
    public void markDirty(WorldSection section) {
        if (section.engine != this) {
            throw new IllegalArgumentException(section + " is not of this world");
        }
    }

    /** "N sections holding data, M non-empty voxels", then the same per level that has any. */
    public String stats() {
        long[] held = new long[MAX_LEVEL + 1];
        long[] voxels = new long[MAX_LEVEL + 1];
        for (WorldSection section : sections.values()) {
            long n = 0;
            for (long v : section._unsafeGetRawDataArray()) {
                if (v != 0L) {
                    n++;
                }
            }
            if (n > 0) {
                held[section.level]++;
                voxels[section.level] += n;
            }
        }
        long heldAll = 0;
        long voxelsAll = 0;
        StringBuilder levels = new StringBuilder();
        for (int l = 0; l <= MAX_LEVEL; l++) {
            heldAll += held[l];
            voxelsAll += voxels[l];
            if (held[l] > 0) {
                levels.append(levels.isEmpty() ? " (" : ", ")
                    .append("level ").append(l).append(": ").append(held[l]).append('/').append(voxels[l]);
            }
        }
        if (!levels.isEmpty()) {
            levels.append(')');
        }
        return heldAll + " sections holding data, " + voxelsAll + " non-empty voxels" + levels;
    }
}
