// Stand-in for Minecraft's PalettedContainerFactory: makes the block state and biome containers of a section.
package net.minecraft.world.level.chunk;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class PalettedContainerFactory {
    /** 16³ states, all air; ids from Block.getId. */
    public PalettedContainer<BlockState> createForBlockStates() {
        return new PalettedContainer<>(4, Block::getId, Block::stateById, Blocks.AIR.defaultBlockState());
    }

    /** 4³ biomes, all plains; ids from the biome registry. */
    public PalettedContainer<Holder<Biome>> createForBiomes() {
        return new PalettedContainer<>(2, h -> Biomes.REGISTRY.getId(h.value()), Biomes.REGISTRY::getHolder, Biomes.holder(Biomes.PLAINS));
    }
}
