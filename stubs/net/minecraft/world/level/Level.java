// Stand-in for Minecraft's Level: a dimension with its key, type and height range.
package net.minecraft.world.level;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.chunk.PalettedContainerFactory;
import net.minecraft.world.level.dimension.DimensionType;

public abstract class Level implements LevelHeightAccessor {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");
    private static final PalettedContainerFactory FACTORY = new PalettedContainerFactory();

    private final ResourceKey<Level> dimension;
    private final DimensionType type;

    protected Level(ResourceKey<Level> dimension, DimensionType type) {
        this.dimension = dimension;
        this.type = type;
    }

    private static ResourceKey<Level> key(String name) {
        return ResourceKey.create(Registries.DIMENSION, Identifier.fromNamespaceAndPath("minecraft", name));
    }

    public ResourceKey<Level> dimension() { return dimension; }

    public DimensionType dimensionType() { return type; }

    /**
     * This is always empty here, while Minecraft's level returns the registries the server loaded.
     */
    public RegistryAccess registryAccess() { return RegistryAccess.EMPTY; }

    public PalettedContainerFactory palettedContainerFactory() { return FACTORY; }

    @Override
    public int getMinY() { return type.minY(); }

    @Override
    public int getHeight() { return type.height(); }
}
