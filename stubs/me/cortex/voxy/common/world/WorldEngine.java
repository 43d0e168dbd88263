// Stand-in for Voxy's WorldEngine: one world's sections per (level, x, y, z), kept in memory, and its mapper.
package me.cortex.voxy.common.world;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import me.cortex.voxy.common.world.other.Mapper;

public class WorldEngine {
    public static final int MAX_LEVEL = 4;

    private record Key(int level, int x, int y, int z) {}

    /** Sections nobody holds are kept raw up to this many (512 MB), the longest idle ones are packed. */
    private static final int RAW_IDLE = 2048;

    private final Map<Key, WorldSection> sections = new ConcurrentHashMap<>();
    private final LinkedHashSet<WorldSection> idle = new LinkedHashSet<>();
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
        synchronized (this) {
            idle.remove(section);
            section.acquire();
        }
        return section;
    }

    /** Lock held: the section was just released by its last holder. */
    void idle(WorldSection section) {
        idle.add(section);
        if (idle.size() > RAW_IDLE) {
            WorldSection oldest = idle.removeFirst();
            oldest.pack();
        }
    }

    /** Sections live in memory only, so there is nothing to save: just check the section is ours. */
    public void markDirty(WorldSection section) {
        if (section.engine != this) {
            throw new IllegalArgumentException(section + " is not of this world");
        }
    }

    /** "N sections holding data, M non-empty voxels", then the same per level that has any. */
    public synchronized String stats() {
        long[] held = new long[MAX_LEVEL + 1];
        long[] voxels = new long[MAX_LEVEL + 1];
        for (WorldSection section : sections.values()) {
            long n = section.nonEmpty();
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
