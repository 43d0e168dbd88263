// Stand-in for Minecraft's BlendingData: blending with old chunks; the stand-in never blends, so it holds nothing.
package net.minecraft.world.level.levelgen.blending;

public final class BlendingData {
    private BlendingData() {}
}
