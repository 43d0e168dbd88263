// Stand-in for Minecraft's BiomeGenerationSettings: a biome's placed features, listed per decoration step.
package net.minecraft.world.level.biome;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.feature.Features;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

/**
 * Holds placed features only; Minecraft's BiomeGenerationSettings also holds the biome's carvers.
 */
public final class BiomeGenerationSettings {
    private static final GenerationStep.Decoration UNDERGROUND = GenerationStep.Decoration.UNDERGROUND_DECORATION;
    private static final GenerationStep.Decoration VEGETAL = GenerationStep.Decoration.VEGETAL_DECORATION;
    private static final GenerationStep.Decoration TOP = GenerationStep.Decoration.TOP_LAYER_MODIFICATION;
    public static final BiomeGenerationSettings EMPTY = new Builder().build();
    private static final Map<ResourceKey<Biome>, BiomeGenerationSettings> BY_BIOME = Map.of(
            Biomes.PLAINS, new Builder().add(UNDERGROUND, Features.GRAVEL).add(VEGETAL, Features.TREE).add(VEGETAL, Features.GRASS).build(),
            Biomes.DESERT, new Builder().add(UNDERGROUND, Features.GRAVEL).add(VEGETAL, Features.CACTUS).build(),
            Biomes.SNOWY_PLAINS, new Builder().add(UNDERGROUND, Features.GRAVEL).add(VEGETAL, Features.TREE).add(TOP, Features.FREEZE).build(),
            Biomes.JAGGED_PEAKS, new Builder().add(UNDERGROUND, Features.GRAVEL).add(TOP, Features.FREEZE).build(),
            Biomes.OCEAN, new Builder().add(UNDERGROUND, Features.GRAVEL).build(),
            Biomes.BEACH, new Builder().add(UNDERGROUND, Features.GRAVEL).build(),
            Biomes.NETHER_WASTES, new Builder().add(UNDERGROUND, Features.GLOWSTONE).build());

    private final List<HolderSet<PlacedFeature>> features;

    public BiomeGenerationSettings(List<HolderSet<PlacedFeature>> features) {
        this.features = List.copyOf(features);
    }

    /** Indexed by GenerationStep.Decoration ordinal. */
    public List<HolderSet<PlacedFeature>> features() { return features; }

    /** The features of a registered biome; none for others. */
    public static BiomeGenerationSettings forBiome(Holder<Biome> biome) {
        // Settings come from the fixed map by biome key, so a biome with no entry, or a holder
        // with no key, gets EMPTY; in Minecraft each Biome carries its own generation settings,
        // loaded with the biome's data.
        return biome.unwrapKey().map(BY_BIOME::get).orElse(EMPTY);
    }

    private static final class Builder {
        private final List<List<Holder<PlacedFeature>>> steps = new ArrayList<>();

        Builder() {
            for (int i = 0; i < GenerationStep.Decoration.values().length; i++) steps.add(new ArrayList<>());
        }

        Builder add(GenerationStep.Decoration step, PlacedFeature feature) {
            steps.get(step.ordinal()).add(Holder.direct(feature));
            return this;
        }

        BiomeGenerationSettings build() {
            return new BiomeGenerationSettings(steps.stream().map(HolderSet::direct).toList());
        }
    }
}
