// Stand-in for Minecraft's StructureManager: the stand-in places no structures, so it holds nothing.
package net.minecraft.world.level;

public class StructureManager {
}
