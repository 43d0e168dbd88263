// Stand-in for Minecraft's BiomeSource: which biome lies where, as a seeded function of position.
package net.minecraft.world.level.biome;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.levelgen.RandomState;

public abstract class BiomeSource {
    private final Set<Holder<Biome>> possible;

    /** The biomes are kept in the given order, so iteration (and the feature order built from it) is stable. */
    protected BiomeSource(List<Holder<Biome>> biomes) {
        this.possible = Collections.unmodifiableSet(new LinkedHashSet<>(biomes));
    }

    public Set<Holder<Biome>> possibleBiomes() { return possible; }

    public abstract BiomeResolver createUncachedResolver(RandomState random);

    /** One biome everywhere. */
    public static BiomeSource fixed(ResourceKey<Biome> key) {
        Holder<Biome> biome = Biomes.holder(key);
        return new BiomeSource(List.of(biome)) {
            @Override
            public BiomeResolver createUncachedResolver(RandomState random) {
                return (x, y, z) -> biome;
            }
        };
    }

    /**
     * The overworld's biomes from the random state's noise at the quart's centre column: ocean and beach by
     * continentalness (where the terrain sinks below sea level), peaks where mountains rise, then desert,
     * plains or snowy plains by temperature. Biomes do not vary with height.
     */
    public static BiomeSource overworld() {
        Holder<Biome> ocean = Biomes.holder(Biomes.OCEAN), beach = Biomes.holder(Biomes.BEACH);
        Holder<Biome> peaks = Biomes.holder(Biomes.JAGGED_PEAKS), desert = Biomes.holder(Biomes.DESERT);
        Holder<Biome> plains = Biomes.holder(Biomes.PLAINS), snowy = Biomes.holder(Biomes.SNOWY_PLAINS);
        return new BiomeSource(List.of(plains, desert, snowy, ocean, beach, peaks)) {
            @Override
            public BiomeResolver createUncachedResolver(RandomState random) {
                // Picks among six biomes by fixed thresholds on three noises, where Minecraft's
                // overworld source matches a climate sample against many parameter points, also
                // using humidity, erosion, weirdness and depth.
                return (qx, qy, qz) -> {
                    int x = (qx << 2) + 2, z = (qz << 2) + 2;
                    double c = random.continents(x, z);
                    if (c < -0.3) return ocean;
                    if (c < -0.25) return beach;
                    if (random.mountains(x, z) > 0.45) return peaks;
                    double t = random.temperature(x, z);
                    return t > 0.5 ? desert : t < -0.5 ? snowy : plains;
                };
            }
        };
    }
}
