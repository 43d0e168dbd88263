// Stand-in for Minecraft's WorldOptions: the world seed and whether structures generate.
package net.minecraft.world.level.levelgen;

public record WorldOptions(long seed, boolean generateStructures) {
}
