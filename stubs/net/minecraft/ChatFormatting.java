// Stand-in for Minecraft's ChatFormatting: the text colours the mod styles components with.
package net.minecraft;

/**
 * Only two of the game's values.
 */
public enum ChatFormatting {
    GREEN(0x55FF55),
    RED(0xFF5555);

    private final int color;

    ChatFormatting(int color) {
        this.color = color;
    }

    /** The colour as 0xRRGGBB. */
    public int getColor() {
        return color;
    }
}
