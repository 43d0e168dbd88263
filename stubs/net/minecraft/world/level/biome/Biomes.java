// Stand-in for Minecraft's Biomes: the biome keys, their registry (ids for encoding), holders and tags.
package net.minecraft.world.level.biome;

import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.TagKey;

public final class Biomes {
    /**
     * Holds a registry of biome values; Minecraft's Biomes holds only resource keys, and the biome
     * values come from the registry loaded with world data.
     */
    public static final Registry<Biome> REGISTRY = new MappedRegistry<>(Registries.BIOME);

    public static final ResourceKey<Biome> PLAINS = register("plains", 0.8f);
    public static final ResourceKey<Biome> DESERT = register("desert", 2.0f);
    public static final ResourceKey<Biome> OCEAN = register("ocean", 0.5f, BiomeTags.IS_OCEAN);
    public static final ResourceKey<Biome> SNOWY_PLAINS = register("snowy_plains", 0.0f);
    public static final ResourceKey<Biome> JAGGED_PEAKS = register("jagged_peaks", -0.7f, BiomeTags.IS_MOUNTAIN);
    public static final ResourceKey<Biome> BEACH = register("beach", 0.8f, BiomeTags.IS_BEACH);
    public static final ResourceKey<Biome> BADLANDS = register("badlands", 2.0f, BiomeTags.IS_BADLANDS);
    public static final ResourceKey<Biome> MANGROVE_SWAMP = register("mangrove_swamp", 0.8f);
    public static final ResourceKey<Biome> MUSHROOM_FIELDS = register("mushroom_fields", 0.9f);
    public static final ResourceKey<Biome> NETHER_WASTES = register("nether_wastes", 2.0f);
    public static final ResourceKey<Biome> THE_END = register("the_end", 0.5f);

    private Biomes() {}

    @SafeVarargs
    private static ResourceKey<Biome> register(String name, float temperature, TagKey<Biome>... tags) {
        Holder.Reference<Biome> holder = REGISTRY.add(Identifier.fromNamespaceAndPath("minecraft", name), new Biome(temperature));
        // Tags are fixed here when the biome is registered, whereas Minecraft binds biome tags
        // from tag data.
        holder.bindTags(List.of(tags));
        return holder.key();
    }

    /** The one holder registered under key. */
    public static Holder<Biome> holder(ResourceKey<Biome> key) {
        Holder<Biome> holder = REGISTRY.getHolder(key);
        if (holder == null) throw new IllegalArgumentException("Unknown biome " + key);
        return holder;
    }
}
