/*
 * Shows a text row that wraps the message to the row's content width each frame and draws at most
 * the first two lines, each centred across the row and the pair centred on the row's middle. It
 * has no children, so it takes no input, is never focused and leaves config values alone.
 */
package com.calnotra.voxyworldgenv3.client.gui.entry;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Centred, word-wrapped text row of at most two lines. Display-only: it has no
 * children and touches no config value.
 */
public final class NoteEntry extends ConfigRow {
    private final Component text;
    private final int color;

    public NoteEntry(Component text, int color) {
        this.text = text;
        this.color = color;
    }

    @Override
    public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float partialTick) {
        Minecraft mc = Minecraft.getInstance();
        int width = getContentRight() - getContentX();
        // Wrapping happens every frame, so the lines follow any change in row width.
        List<FormattedCharSequence> lines = mc.font.split(this.text, width);
        // Centre the block vertically; each line centres horizontally.
        int shown = Math.min(lines.size(), 2);
        int lineHeight = mc.font.lineHeight;
        // Lifts the block by half its height: two 9-pixel lines start 9 pixels above the middle.
        // Lines past the second are dropped.
        int y = getContentYMiddle() - (shown * lineHeight) / 2;
        for (int i = 0; i < shown; i++) {
            FormattedCharSequence line = lines.get(i);
            // Each line is centred on its own measured width.
            int x = getContentX() + (width - mc.font.width(line)) / 2;
            graphics.text(mc.font, line, x, y + i * lineHeight, this.color);
        }
    }

    @Override
    public List<? extends GuiEventListener> children() {
        // No children, so the list gives this row nothing to focus or click.
        return List.of();
    }

    @Override
    public List<? extends NarratableEntry> narratables() {
        return List.of();
    }
}
