// Stand-in for Minecraft's StructureTemplateManager: structure templates; the stand-in has none.
package net.minecraft.world.level.levelgen.structure.templatesystem;

public class StructureTemplateManager {
}
