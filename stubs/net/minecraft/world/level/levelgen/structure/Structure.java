// Stand-in for Minecraft's Structure: a structure type; the stand-in generates none.
package net.minecraft.world.level.levelgen.structure;

public abstract class Structure {
}
