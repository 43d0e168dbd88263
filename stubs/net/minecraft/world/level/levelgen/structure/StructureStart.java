// Stand-in for Minecraft's StructureStart: a placed structure; the stand-in generates none.
package net.minecraft.world.level.levelgen.structure;

public final class StructureStart {
    private StructureStart() {}
}
