// Stand-in for Minecraft's BiomeResolver: the biome at a quart (4-block) position.
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;

@FunctionalInterface
public interface BiomeResolver {
    /**
     * Takes no Climate.Sampler, unlike Minecraft's getNoiseBiome, which takes one as a fourth
     * argument.
     */
    Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ);
}
