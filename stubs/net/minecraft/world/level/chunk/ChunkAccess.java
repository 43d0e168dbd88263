// Stand-in for Minecraft's ChunkAccess: a chunk column of sections with heightmaps, structure starts and a status.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public abstract class ChunkAccess implements LevelHeightAccessor {
    private final ChunkPos pos;
    private final int minY, height;
    private final LevelChunkSection[] sections;
    private final PalettedContainerFactory factory;
    // Built lazily from the blocks; racing builders produce equal maps.
    private final Heightmap[] heightmaps = new Heightmap[Heightmap.Types.values().length];
    private volatile Map<Structure, StructureStart> starts = new HashMap<>();
    protected volatile ChunkStatus status = ChunkStatus.EMPTY;

    /** Every section starts all air. */
    public ChunkAccess(ChunkPos pos, LevelHeightAccessor level, PalettedContainerFactory factory) {
        this(pos, level, factory, null);
    }

    /** Uses sections as the live array when given. */
    protected ChunkAccess(ChunkPos pos, LevelHeightAccessor level, PalettedContainerFactory factory, LevelChunkSection[] sections) {
        this.pos = pos;
        this.minY = level.getMinY();
        this.height = level.getHeight();
        this.factory = factory;
        if (sections == null) {
            sections = new LevelChunkSection[getSectionsCount()];
            for (int i = 0; i < sections.length; i++) sections[i] = new LevelChunkSection(factory);
        }
        this.sections = sections;
    }

    @Override
    public int getMinY() { return minY; }

    @Override
    public int getHeight() { return height; }

    public ChunkPos getPos() { return pos; }

    public ChunkStatus getPersistedStatus() { return status; }

    /** The live array: callers may store sections into it. */
    public LevelChunkSection[] getSections() { return sections; }

    /** World coordinates; air outside the height range or in a missing section. */
    public BlockState getBlockState(BlockPos p) {
        int y = p.getY();
        if (isOutsideBuildHeight(y)) return Blocks.AIR.defaultBlockState();
        LevelChunkSection section = sections[getSectionIndex(y)];
        return section == null ? Blocks.AIR.defaultBlockState() : section.getBlockState(p.getX() & 15, y & 15, p.getZ() & 15);
    }

    /** World coordinates; updates the built heightmaps and returns the previous state. */
    public BlockState setBlockState(BlockPos p, BlockState state) {
        int y = p.getY();
        if (isOutsideBuildHeight(y)) return null;
        int index = getSectionIndex(y);
        LevelChunkSection section = sections[index];
        if (section == null) sections[index] = section = new LevelChunkSection(factory);
        int x = p.getX() & 15, z = p.getZ() & 15;
        BlockState old = section.setBlockState(x, y & 15, z, state);
        if (old != state) {
            for (Heightmap heightmap : heightmaps) if (heightmap != null) heightmap.update(x, y, z, state);
        }
        return old;
    }

    /** World quart coordinates; y is clamped into the chunk. */
    public Holder<Biome> getNoiseBiome(int qx, int qy, int qz) {
        int index = Math.clamp((qy >> 2) - getMinSectionY(), 0, sections.length - 1);
        LevelChunkSection section = sections[index];
        // Only the section index is clamped and the row inside it stays qy & 3, whereas Minecraft
        // clamps the quart y itself before taking the section and row.
        return section == null ? null : section.getNoiseBiome(qx & 3, qy & 3, qz & 3);
    }

    /** The heightmap of that type, built from the blocks on first use. */
    public Heightmap heightmap(Heightmap.Types type) {
        // Created on first request here, whereas Minecraft creates the heightmaps during
        // generation and keeps them from then on.
        Heightmap heightmap = heightmaps[type.ordinal()];
        if (heightmap == null) {
            heightmap = new Heightmap(this, type);
            heightmap.prime();
            heightmaps[type.ordinal()] = heightmap;
        }
        return heightmap;
    }

    /** First free y above the column's highest block of the type (minY when none); x and z local or world. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        // Returns the first free y itself, whereas Minecraft's ChunkAccess.getHeight returns one
        // less, the y of the highest counted block.
        return heightmap(type).getFirstAvailable(x & 15, z & 15);
    }

    public void setAllStarts(Map<Structure, StructureStart> starts) { this.starts = new HashMap<>(starts); }

    public Map<Structure, StructureStart> getAllStarts() { return starts; }
}
