// Stand-in for Minecraft's GenerationStep: the decoration steps features are listed under, in placement order.
package net.minecraft.world.level.levelgen;

public final class GenerationStep {
    private GenerationStep() {}

    /**
     * Minecraft has eleven decoration steps; only three exist here.
     */
    public enum Decoration {
        UNDERGROUND_DECORATION, VEGETAL_DECORATION, TOP_LAYER_MODIFICATION
    }
}
