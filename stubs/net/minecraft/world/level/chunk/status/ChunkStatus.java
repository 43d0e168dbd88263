// Stand-in for Minecraft's ChunkStatus: the ordered generation statuses a chunk climbs through.
package net.minecraft.world.level.chunk.status;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import net.minecraft.world.level.levelgen.Heightmap;

public final class ChunkStatus {
    private static final List<ChunkStatus> LIST = new ArrayList<>();

    public static final EnumSet<Heightmap.Types> FINAL_HEIGHTMAPS = EnumSet.of(Heightmap.Types.WORLD_SURFACE,
            Heightmap.Types.OCEAN_FLOOR, Heightmap.Types.MOTION_BLOCKING, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES);

    public static final ChunkStatus EMPTY = register("empty");
    public static final ChunkStatus STRUCTURE_STARTS = register("structure_starts");
    public static final ChunkStatus STRUCTURE_REFERENCES = register("structure_references");
    public static final ChunkStatus BIOMES = register("biomes");
    public static final ChunkStatus NOISE = register("noise");
    public static final ChunkStatus SURFACE = register("surface");
    public static final ChunkStatus CARVERS = register("carvers");
    public static final ChunkStatus FEATURES = register("features");
    public static final ChunkStatus INITIALIZE_LIGHT = register("initialize_light");
    public static final ChunkStatus LIGHT = register("light");
    public static final ChunkStatus SPAWN = register("spawn");
    public static final ChunkStatus FULL = register("full");
    /** The stand-in lays the whole terrain (stone, soil, water) in the NOISE step; SURFACE and CARVERS add nothing. */
    public static final ChunkStatus TERRAIN = NOISE;

    private final String name;
    private final int index;

    private ChunkStatus(String name, int index) {
        this.name = name;
        this.index = index;
    }

    /**
     * The index is the registration order, and statuses live only in this list. Minecraft keeps
     * them in its chunk status registry, which also gives a byName lookup that this stub lacks.
     */
    private static ChunkStatus register(String name) {
        ChunkStatus status = new ChunkStatus(name, LIST.size());
        LIST.add(status);
        return status;
    }

    public static List<ChunkStatus> getStatusList() {
        return Collections.unmodifiableList(LIST);
    }

    public int getIndex() { return index; }

    public String getName() { return name; }

    public boolean isOrAfter(ChunkStatus other) { return index >= other.index; }

    public boolean isBefore(ChunkStatus other) { return index < other.index; }

    @Override
    public String toString() { return name; }
}
