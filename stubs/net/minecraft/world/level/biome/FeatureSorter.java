// Stand-in for Minecraft's FeatureSorter: one global, ordered feature list per decoration step over many biomes.
package net.minecraft.world.level.biome;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.ToIntFunction;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public final class FeatureSorter {
    private FeatureSorter() {}

    /**
     * For each step, every feature of the sources in order of first appearance (sources in the given order,
     * each source's list in its order); indexMapping gives a feature's place in its step, -1 if absent.
     * The stand-in's biomes list their features in one consistent order, so there is no conflict to retry on.
     */
    public static <T> List<FeatureSorter.StepFeatureData> buildFeaturesPerStep(List<T> sources,
            Function<T, List<HolderSet<PlacedFeature>>> toFeatures, boolean canRetry) {
        // canRetry is never read, and the biomes' orders are never checked against each other,
        // whereas Minecraft's sorter builds a precedence graph over all biomes and throws when the
        // orders form a cycle.
        List<Set<PlacedFeature>> perStep = new ArrayList<>();
        for (T source : sources) {
            List<HolderSet<PlacedFeature>> steps = toFeatures.apply(source);
            for (int step = 0; step < steps.size(); step++) {
                while (perStep.size() <= step) perStep.add(new LinkedHashSet<>());
                Set<PlacedFeature> into = perStep.get(step);
                steps.get(step).stream().map(Holder::value).forEach(into::add);
            }
        }
        List<StepFeatureData> out = new ArrayList<>();
        for (Set<PlacedFeature> features : perStep) {
            List<PlacedFeature> list = List.copyOf(features);
            Map<PlacedFeature, Integer> index = new HashMap<>();
            for (int i = 0; i < list.size(); i++) index.put(list.get(i), i);
            out.add(new StepFeatureData(list, f -> index.getOrDefault(f, -1)));
        }
        return out;
    }

    public record StepFeatureData(List<PlacedFeature> features, ToIntFunction<PlacedFeature> indexMapping) {
    }
}
