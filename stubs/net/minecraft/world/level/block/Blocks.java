// Stand-in for Minecraft's Blocks: the named blocks, registered in order (air is id 0).
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class Blocks {
    // name, light emission, light dampening, occluding cube, blocks motion, fluid
    public static final Block AIR = register("air", 0, 0, false, false, false);
    public static final Block STONE = register("stone", 0, 15, true, true, false);
    public static final Block GRASS_BLOCK = register("grass_block", 0, 15, true, true, false);
    public static final Block DIRT = register("dirt", 0, 15, true, true, false);
    public static final Block SAND = register("sand", 0, 15, true, true, false);
    public static final Block SANDSTONE = register("sandstone", 0, 15, true, true, false);
    public static final Block RED_SAND = register("red_sand", 0, 15, true, true, false);
    public static final Block TERRACOTTA = register("terracotta", 0, 15, true, true, false);
    public static final Block SNOW_BLOCK = register("snow_block", 0, 15, true, true, false);
    public static final Block MUD = register("mud", 0, 15, true, true, false);
    public static final Block MYCELIUM = register("mycelium", 0, 15, true, true, false);
    public static final Block END_STONE = register("end_stone", 0, 15, true, true, false);
    public static final Block BEDROCK = register("bedrock", 0, 15, true, true, false);
    public static final Block GRAVEL = register("gravel", 0, 15, true, true, false);
    public static final Block NETHERRACK = register("netherrack", 0, 15, true, true, false);
    public static final Block OAK_LOG = register("oak_log", 0, 15, true, true, false);
    public static final Block GLOWSTONE = register("glowstone", 15, 15, true, true, false);
    public static final Block WATER = register("water", 0, 1, false, false, true);
    public static final Block LAVA = register("lava", 15, 1, false, false, true);
    public static final Block ICE = register("ice", 0, 1, false, true, false);
    public static final Block OAK_LEAVES = register("oak_leaves", 0, 1, false, true, false);
    public static final Block CACTUS = register("cactus", 0, 0, false, true, false);
    public static final Block SHORT_GRASS = register("short_grass", 0, 0, false, false, false);
    public static final Block SNOW = register("snow", 0, 0, false, false, false);

    private Blocks() {}

    /**
     * Properties are passed as plain values and each block gets a single state, whereas
     * Minecraft's blocks take a BlockBehaviour.Properties and can have many states.
     */
    private static Block register(String name, int emission, int dampening, boolean occludes, boolean solid, boolean fluid) {
        Block block = new Block(emission, dampening, occludes, solid, fluid);
        return Registry.register(BuiltInRegistries.BLOCK, Identifier.fromNamespaceAndPath("minecraft", name), block);
    }
}
