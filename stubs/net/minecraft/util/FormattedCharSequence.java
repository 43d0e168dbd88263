// Stand-in for Minecraft's FormattedCharSequence: one wrapped line of text with its style colour.
package net.minecraft.util;

public interface FormattedCharSequence {
    String text();

    /** Style colour as 0xRRGGBB, or -1 to use the colour the caller draws with. */
    int color();

    static FormattedCharSequence of(String text, int color) {
        return new Line(text, color);
    }

    record Line(String text, int color) implements FormattedCharSequence {}
}
