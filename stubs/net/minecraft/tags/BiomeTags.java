// Stand-in for Minecraft's BiomeTags: the biome tags the mod tests (members are bound in Biomes).
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.biome.Biome;

public final class BiomeTags {
    public static final TagKey<Biome> IS_OCEAN = tag("is_ocean");
    public static final TagKey<Biome> IS_RIVER = tag("is_river");
    public static final TagKey<Biome> IS_BEACH = tag("is_beach");
    public static final TagKey<Biome> IS_BADLANDS = tag("is_badlands");
    public static final TagKey<Biome> IS_MOUNTAIN = tag("is_mountain");

    private BiomeTags() {}

    private static TagKey<Biome> tag(String name) {
        return new TagKey<>(Registries.BIOME, Identifier.fromNamespaceAndPath("minecraft", name));
    }
}
