// Stand-in for Minecraft's LevelChunkSection: 16³ block states and 4³ biomes, with a count of non-air blocks.
package net.minecraft.world.level.chunk;

import java.util.function.Predicate;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
    private final PalettedContainer<BlockState> states;
    private final PalettedContainer<Holder<Biome>> biomes;
    // Kept by setBlockState and recalcBlockCounts only: filling the containers directly (read) leaves it as it was.
    private int nonEmptyBlockCount;

    /** All air, all plains. */
    public LevelChunkSection(PalettedContainerFactory factory) {
        this.states = factory.createForBlockStates();
        this.biomes = factory.createForBiomes();
    }

    public PalettedContainer<BlockState> getStates() { return states; }

    public PalettedContainerRO<Holder<Biome>> getBiomes() { return biomes; }

    public boolean hasOnlyAir() { return nonEmptyBlockCount == 0; }

    public BlockState getBlockState(int x, int y, int z) { return states.get(x, y, z); }

    /** Section-local coordinates; returns the previous state. The stand-in takes no locks. */
    public BlockState setBlockState(int x, int y, int z, BlockState state, boolean useLocks) {
        BlockState old = states.get(x, y, z);
        if (old == state) return old;
        states.set(x, y, z, state);
        if (!old.isAir()) nonEmptyBlockCount--;
        if (!state.isAir()) nonEmptyBlockCount++;
        return old;
    }

    public BlockState setBlockState(int x, int y, int z, BlockState state) {
        return setBlockState(x, y, z, state, true);
    }

    /**
     * Only the non-air count is kept here; Minecraft's recalcBlockCounts also recounts randomly
     * ticking blocks and fluids.
     */
    public void recalcBlockCounts() {
        nonEmptyBlockCount = states.count(s -> !s.isAir());
    }

    public boolean maybeHas(Predicate<BlockState> predicate) { return states.maybeHas(predicate); }

    /** Section-local quart coordinates 0..3. */
    public Holder<Biome> getNoiseBiome(int qx, int qy, int qz) { return biomes.get(qx, qy, qz); }

    public void setBiome(int qx, int qy, int qz, Holder<Biome> biome) { biomes.set(qx, qy, qz, biome); }
}
