// Stand-in for Minecraft's Font: fixed metrics (6 px per character, 9 px lines) and word wrapping.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        // Every character counts 6 px; the game measures each glyph, so narrow ones such as i take
        // less.
        return text.length() * CHAR_WIDTH;
    }

    public int width(FormattedText text) {
        return width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        return width(text.text());
    }

    /** Wraps at spaces (and newlines) so each line fits maxWidth; a word too long for a line is cut. */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        int max = Math.max(1, maxWidth / CHAR_WIDTH);
        // Each line keeps the text's single colour; the game's split keeps each span's own style.
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                while (word.length() > max) {
                    if (!line.isEmpty()) {
                        lines.add(FormattedCharSequence.of(line.toString(), text.color()));
                        line.setLength(0);
                    }
                    lines.add(FormattedCharSequence.of(word.substring(0, max), text.color()));
                    word = word.substring(max);
                }
                if (!line.isEmpty() && line.length() + 1 + word.length() > max) {
                    lines.add(FormattedCharSequence.of(line.toString(), text.color()));
                    line.setLength(0);
                }
                if (!line.isEmpty()) line.append(' ');
                line.append(word);
            }
            lines.add(FormattedCharSequence.of(line.toString(), text.color()));
        }
        return lines;
    }
}
