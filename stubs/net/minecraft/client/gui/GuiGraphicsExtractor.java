// Stand-in for Minecraft's GuiGraphicsExtractor: draws fills, gradients and text into an AWT image of the GUI.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class GuiGraphicsExtractor {
    static {
        System.setProperty("java.awt.headless", "true"); // drawing only into images, never a display
    }

    private static final java.awt.Font GLYPHS = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 10);

    private final BufferedImage image;
    private final Graphics2D g;
    private List<FormattedCharSequence> tooltip;
    private int tooltipX;
    private int tooltipY;

    public GuiGraphicsExtractor(BufferedImage image) {
        this.image = image;
        this.g = image.createGraphics();
        g.setFont(GLYPHS);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    }

    public void fill(int x0, int y0, int x1, int y1, int argb) {
        g.setPaint(new Color(argb, true));
        g.fillRect(Math.min(x0, x1), Math.min(y0, y1), Math.abs(x1 - x0), Math.abs(y1 - y0));
    }

    public void fillGradient(int x0, int y0, int x1, int y1, int argbTop, int argbBottom) {
        g.setPaint(new GradientPaint(0, y0, new Color(argbTop, true), 0, y1, new Color(argbBottom, true)));
        g.fillRect(Math.min(x0, x1), Math.min(y0, y1), Math.abs(x1 - x0), Math.abs(y1 - y0));
    }

    /** Draws text with its top-left corner at x, y; each character takes Font.CHAR_WIDTH pixels. */
    public void text(Font font, String text, int x, int y, int argb) {
        g.setPaint(new Color(argb, true));
        for (int i = 0; i < text.length(); i++) {
            g.drawString(String.valueOf(text.charAt(i)), x + i * Font.CHAR_WIDTH, y + 8);
        }
    }

    public void text(Font font, Component text, int x, int y, int argb) {
        text(font, text.getString(), x, y, styled(argb, text.color()));
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int argb) {
        text(font, text.text(), x, y, styled(argb, text.color()));
    }

    private static int styled(int argb, int color) {
        return color < 0 ? argb : (argb & 0xFF000000) | color;
    }

    /** Only pixels inside the box are drawn until disableScissor. */
    public void enableScissor(int x0, int y0, int x1, int y1) {
        // Replaces any clip already set, while Minecraft keeps a stack of scissor boxes, so a
        // nested box there stays inside the outer one.
        g.setClip(x0, y0, x1 - x0, y1 - y0);
    }

    public void disableScissor() {
        g.setClip(null);
    }

    /** The tooltip is drawn over everything else by extractTooltip at the end of the frame. */
    public void setTooltipForNextFrame(List<FormattedCharSequence> lines, int x, int y) {
        this.tooltip = lines;
        this.tooltipX = x;
        this.tooltipY = y;
    }

    public void extractTooltip(Font font) {
        if (tooltip == null || tooltip.isEmpty()) return;
        disableScissor();
        int w = 0;
        for (FormattedCharSequence line : tooltip) w = Math.max(w, font.width(line));
        int h = tooltip.size() * font.lineHeight;
        // Right of and above the mouse, kept inside the image.
        int x = Math.max(4, Math.min(tooltipX + 12, image.getWidth() - w - 4));
        int y = Math.max(4, Math.min(tooltipY - 12, image.getHeight() - h - 4));
        fill(x - 3, y - 3, x + w + 3, y + h + 3, 0xF0100010);
        fill(x - 3, y - 3, x + w + 3, y - 2, 0xFF5000FF);
        fill(x - 3, y + h + 2, x + w + 3, y + h + 3, 0xFF28007F);
        for (int i = 0; i < tooltip.size(); i++) {
            text(font, tooltip.get(i), x, y + i * font.lineHeight, 0xFFFFFFFF);
        }
        tooltip = null;
    }

    public void dispose() {
        g.dispose();
    }
}
