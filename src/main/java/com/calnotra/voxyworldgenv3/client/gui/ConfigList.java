/*
 * A scrolling list of settings rows with a fixed row width and smooth wheel scrolling. The wheel
 * only moves a target offset. Each render pass first eases the real scroll amount toward that
 * target and then draws. Any other change to the scroll amount resets the target to the new
 * position. The list also reports whether any row has unsaved changes, switches editing on or off
 * for every row, and draws its own tinted background, edge fades and scrollbar.
 */
package com.calnotra.voxyworldgenv3.client.gui;

import com.calnotra.voxyworldgenv3.client.gui.entry.ConfigEntry;
import com.calnotra.voxyworldgenv3.client.gui.entry.ConfigRow;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.ContainerObjectSelectionList;
import net.minecraft.util.Mth;

final class ConfigList extends ContainerObjectSelectionList<ConfigRow> {

    /**
     * Rows use this fixed pixel width whatever the list's own width is.
     */
    private static final int ROW_WIDTH = 330;
    /**
     * Height in pixels of the dark gradients at the top and bottom edges.
     */
    private static final int FADE = 8;

    // Smooth-scroll feel.
    private static final double WHEEL_STEP = 28.0;
    /**
     * Exponential rate per second. Each frame covers 1 - e^(-dt*16) of the remaining gap; at 60
     * fps, dt is about 0.0167 and the step is about 23%.
     */
    private static final float SCROLL_SPEED = 16.0f;

    /**
     * Offset the view eases toward. stepScroll keeps it within 0..maxScrollAmount().
     */
    private double target;
    /**
     * Time of the previous stepScroll call, used to get the frame delta.
     */
    private long lastNanos = System.nanoTime();

    ConfigList(Minecraft minecraft, int width, int height, int top) {
        super(minecraft, width, height, top, ConfigEntry.ROW_HEIGHT);
        this.centerListVertically = false; // rows start at the top, not floating in the middle
    }

    void add(ConfigRow row) {
        addEntry(row);
    }

    void addTop(ConfigRow row) {
        addEntryToTop(row);
    }

    /**
     * Returns true at the first changed row. An empty list gives false.
     */
    boolean hasChanges() {
        for (ConfigRow row : children()) {
            if (row.isChanged()) return true;
        }
        return false;
    }

    void setEditable(boolean editable) {
        for (ConfigRow row : children()) row.setEditable(editable);
    }

    @Override
    public int getRowWidth() {
        return ROW_WIDTH;
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double scrollX, double scrollY) {
        if (!this.visible) return false;
        // Walk a target instead of jumping; stepScroll chases it in extractWidgetRenderState.
        this.target = Mth.clamp(this.target - scrollY * WHEEL_STEP, 0, maxScrollAmount());
        return true; // always consume the wheel while visible
    }

    @Override
    public void setScrollAmount(double amount) {
        super.setScrollAmount(amount);
        // Reading back scrollAmount() rather than amount picks up the base class clamp, so
        // stepScroll finds no gap and does not pull the view back.
        this.target = scrollAmount(); // anything but the wheel snaps
    }

    @Override
    public void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float a) {
        // Easing runs once per frame before the base draw, so rows render at the updated offset.
        stepScroll();
        super.extractWidgetRenderState(graphics, mouseX, mouseY, a);
    }

    private void stepScroll() {
        long now = System.nanoTime();
        float dt = Math.min(0.1f, (now - lastNanos) / 1e9f); // cap so a hitch can't teleport the view
        lastNanos = now;
        this.target = Mth.clamp(this.target, 0, maxScrollAmount()); // keep the target in range
        double current = scrollAmount();
        if (current == this.target) return;
        // These calls go to super because the override would reset target to the current amount
        // and stop the animation.
        if (Math.abs(this.target - current) < 0.4) {
            super.setScrollAmount(this.target); // settle instead of chasing the tail forever
        } else {
            // With dt capped at 0.1 s, one step covers at most 1 - e^-1.6, about 80% of the gap.
            super.setScrollAmount(current + (this.target - current) * (1.0 - Math.exp(-dt * SCROLL_SPEED)));
        }
    }

    @Override
    protected void extractListBackground(GuiGraphicsExtractor graphics) {
        // Tint just enough for legible text.
        super.extractListBackground(graphics);
        // Black at alpha 0x58 laid over the base background.
        graphics.fill(getX(), getY(), getRight(), getBottom(), 0x58000000);
    }

    @Override
    protected void extractListSeparators(GuiGraphicsExtractor graphics) {
        // Fades from dark at the top edge to clear over FADE pixels; the next line mirrors this at
        // the bottom. Both are drawn before the base separators.
        graphics.fillGradient(getX(), getY(), getRight(), getY() + FADE, 0xB0000000, 0);
        graphics.fillGradient(getX(), getBottom() - FADE, getRight(), getBottom(), 0, 0xB0000000);
        super.extractListSeparators(graphics);
    }

    @Override
    protected void extractScrollbar(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // Neither track nor thumb is drawn when the content fits.
        if (!scrollable()) return;
        int x = scrollBarX();
        int w = scrollbarWidth();
        graphics.fill(x, getY(), x + w, getBottom(), 0x90000000); // track
        int sy = scrollBarY();
        int sh = scrollerHeight();
        // Hovering brightens both the highlight edge and the body.
        boolean hot = isOverScrollbar(mouseX, mouseY);
        int body = hot ? 0xFFA8A8A8 : 0xFF808080;
        graphics.fill(x, sy, x + w, sy + sh, 0xFF404040); // 1px frame, then the body over the track
        // This fill stops one pixel short on the right and bottom, and the body is inset one pixel
        // on the left and top. The thumb is left with a light top-left edge over the dark
        // bottom-right frame.
        graphics.fill(x, sy, x + w - 1, sy + sh - 1, hot ? 0xFFE0E0E0 : 0xFFC0C0C0);
        graphics.fill(x + 1, sy + 1, x + w - 1, sy + sh - 1, body);
    }
}
