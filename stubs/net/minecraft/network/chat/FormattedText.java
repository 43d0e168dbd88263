// Stand-in for Minecraft's FormattedText: text the font can measure, split and draw.
package net.minecraft.network.chat;

public interface FormattedText {
    String getString();

    /** Style colour as 0xRRGGBB, or -1 for none. */
    default int color() {
        return -1;
    }
}
