// Stand-in for Minecraft's NoiseGeneratorSettings: a dimension's default block and fluid and its sea level.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Minecraft's record also carries noise router, surface rule and aquifer settings.
 */
public record NoiseGeneratorSettings(BlockState defaultBlock, BlockState defaultFluid, int seaLevel) {
    public static final NoiseGeneratorSettings OVERWORLD =
            new NoiseGeneratorSettings(Blocks.STONE.defaultBlockState(), Blocks.WATER.defaultBlockState(), 63);
    public static final NoiseGeneratorSettings NETHER =
            new NoiseGeneratorSettings(Blocks.NETHERRACK.defaultBlockState(), Blocks.LAVA.defaultBlockState(), 32);
    public static final NoiseGeneratorSettings END =
            new NoiseGeneratorSettings(Blocks.END_STONE.defaultBlockState(), Blocks.AIR.defaultBlockState(), 0);
}
