/*
 * Draws a centred strip of tab labels and turns clicks and Left/Right keys into an index passed to
 * onSelect, without changing its own selection; the owner must call setSelected for the highlight
 * and underline to move. Tab layout is recomputed from font widths on every call, so it follows
 * the current widget width. Each render measures the time since the previous frame and uses it to
 * move the per-tab glow values and the underline's position and width toward their targets through
 * Style.ease.
 */
package com.calnotra.voxyworldgenv3.client.gui;

import java.util.List;
import java.util.function.IntConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** Top category tabs as one compact widget: padded labels, a sliding underline and
 * a soft hover glow, all eased with the frame delta. Left/Right arrow keys switch
 * tabs while the bar is focused. */
final class TabBar extends AbstractWidget {
    private static final int HEIGHT = 24;
    private static final int PADDING = 14;

    private final List<Component> names;
    private final IntConsumer onSelect;
    private int selected;
    /**
     * Negative means the underline has not been placed yet; the first render snaps it onto the
     * selected tab instead of sliding in from the left.
     */
    private float underlineX = -1;
    private float underlineWidth;
    private final float[] glow;
    /**
     * Set at construction, so the first frame's delta counts from then; the 0.1 s cap limits it.
     */
    private long lastNanos = System.nanoTime();

    TabBar(List<Component> names, IntConsumer onSelect) {
        // Tabs are centred inside the current width, so the initial size only matters until the
        // widget is resized.
        super(0, 0, 100, HEIGHT, Component.empty());
        this.names = names;
        this.onSelect = onSelect;
        // One glow value per tab, sized once; the names list must not grow afterwards or glow[i]
        // goes out of bounds.
        this.glow = new float[names.size()];
    }

    /**
     * No range check: index must be a valid tab, because rendering reads names.get(selected). The
     * underline then slides to the new tab over the next frames.
     */
    void setSelected(int index) {
        this.selected = index;
    }

    private int tabWidth(Font font, int index) {
        return font.width(this.names.get(index)) + PADDING * 2;
    }

    /**
     * Centres the whole run of tabs, then adds the widths of the tabs before index. Example:
     * widths 40 and 60 in a 200-wide bar at x=10 give 10 + (200-100)/2 = 60 for tab 0 and 100 for
     * tab 1.
     */
    private int tabStart(Font font, int index) {
        int total = 0;
        for (int i = 0; i < this.names.size(); i++) {
            total += tabWidth(font, i);
        }
        int x = getX() + (getWidth() - total) / 2;
        for (int i = 0; i < index; i++) {
            x += tabWidth(font, i);
        }
        return x;
    }

    /**
     * Checks only x against each half-open span; gaps at either side of the centred block return
     * -1, and vertical bounds are left to the caller.
     */
    private int tabAt(double mouseX) {
        Font font = Minecraft.getInstance().font;
        for (int i = 0; i < this.names.size(); i++) {
            int start = tabStart(font, i);
            if (mouseX >= start && mouseX < start + tabWidth(font, i)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        Font font = Minecraft.getInstance().font;
        long now = System.nanoTime();
        // A long gap between frames counts as at most 0.1 s, so the animated values take a bounded
        // step after a stall.
        float dt = Math.min(0.1f, (now - this.lastNanos) / 1_000_000_000f);
        this.lastNanos = now;

        graphics.fill(getX(), getY(), getRight(), getBottom(), 0x70000000);
        graphics.fill(getX(), getBottom() - 1, getRight(), getBottom(), 0x30FFFFFF);

        boolean overBar = isMouseOver(mouseX, mouseY);
        // Hover is only looked up while the pointer is inside the bar, since tabAt ignores y.
        int hovered = overBar ? tabAt(mouseX) : -1;
        for (int i = 0; i < this.names.size(); i++) {
            int start = tabStart(font, i);
            int width = tabWidth(font, i);
            // Only a hovered tab that is not selected targets full glow; every other tab fades
            // toward zero.
            this.glow[i] = Style.ease(this.glow[i], i == hovered && i != this.selected ? 1f : 0f, dt, 14f);
            if (this.glow[i] > 0.01f) {
                graphics.fill(start, getY() + 2, start + width, getBottom() - 2,
                        Style.withAlpha(0xFFFFFF, this.glow[i] * 0.1f));
            }
            // Selected beats hovered, which beats the dim default.
            int color = i == this.selected ? Style.TEXT : i == hovered ? Style.TEXT_HOVER : Style.TEXT_DIM;
            Component component = this.names.get(i);
            // Vertically centres one text line in HEIGHT, plus one pixel: with a 9-pixel line, (24
            // - 9) / 2 + 1 = 8.
            graphics.text(font, component, start + PADDING,
                    getY() + (HEIGHT - font.lineHeight) / 2 + 1, color);
        }

        float targetX = tabStart(font, this.selected);
        float targetWidth = tabWidth(font, this.selected);
        if (this.underlineX < 0) {
            this.underlineX = targetX;
            this.underlineWidth = targetWidth;
        }
        // Position and width use the same rate, so the underline slides and resizes together when
        // the selection changes.
        this.underlineX = Style.ease(this.underlineX, targetX, dt, 16f);
        this.underlineWidth = Style.ease(this.underlineWidth, targetWidth, dt, 16f);
        graphics.fill(Math.round(this.underlineX), getBottom() - 2,
                Math.round(this.underlineX + this.underlineWidth), getBottom(), Style.ACCENT);
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        // Reports only a different tab; clicking the current one or a gap does nothing.
        int index = tabAt(event.x());
        if (index >= 0 && index != this.selected) {
            this.onSelect.accept(index);
        }
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Arrows act only while focused and never wrap past the first or last tab; returning false
        // leaves the key for other handlers.
        if (!isFocused()) {
            return false;
        }
        if (event.isLeft() && this.selected > 0) {
            this.onSelect.accept(this.selected - 1);
            return true;
        }
        if (event.isRight() && this.selected < this.names.size() - 1) {
            this.onSelect.accept(this.selected + 1);
            return true;
        }
        return false;
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        // Narrates the widget message, which the constructor sets to empty.
        defaultButtonNarrationText(output);
    }
}
