// Stand-in for Minecraft's DimensionType: sky light, ceiling and height range of a dimension.
package net.minecraft.world.level.dimension;

/**
 * Minecraft's record also holds logical height, coordinate scale, ambient light and more.
 */
public record DimensionType(boolean hasSkyLight, boolean hasCeiling, int minY, int height) {
    public static final DimensionType OVERWORLD = new DimensionType(true, false, -64, 384);
    public static final DimensionType NETHER_TYPE = new DimensionType(false, true, 0, 256);
    public static final DimensionType END_TYPE = new DimensionType(false, false, 0, 256);
}
