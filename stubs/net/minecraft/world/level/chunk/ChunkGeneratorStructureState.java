// Stand-in for Minecraft's ChunkGeneratorStructureState: structure placement state; empty, as no structures generate.
package net.minecraft.world.level.chunk;

public class ChunkGeneratorStructureState {
}
