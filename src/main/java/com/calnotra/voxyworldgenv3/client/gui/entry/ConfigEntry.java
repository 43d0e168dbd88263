package com.calnotra.voxyworldgenv3.client.gui.entry;

import com.calnotra.voxyworldgenv3.client.gui.Style;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;

/** Base for one editable option row: the label, the editing widget and a
 * reset-to-default button. Each entry delegates its value plumbing (getter, setter,
 * original/default detection) to its subclass. */
public abstract class ConfigEntry extends ConfigRow {
    public static final int ROW_HEIGHT = 24;
    protected static final int CONTROL_WIDTH = 130;
    protected static final int GAP = 4;

    protected final Component label;
    private final Component tooltip;
    protected final Button reset;
    /**
     * Stays null until a subclass calls bind(). children() and narratables() use List.of, which
     * rejects null.
     */
    protected AbstractWidget control;

    private boolean editable = true;
    private float glow;
    private long lastNanos = System.nanoTime();

    protected ConfigEntry(Component label, Component tooltip) {
        this.label = label;
        this.tooltip = tooltip;
        Component resetText = Component.translatable("config.voxyworldgenv3.reset");
        this.reset = Button.builder(resetText, btn -> {
            resetToDefault();
            refresh();
        }).width(Minecraft.getInstance().font.width(resetText) + 12).build();
    }

    /** Subclasses construct their widget and bind it here. */
    protected final void bind(AbstractWidget widget) {
        this.control = widget;
        this.control.setWidth(CONTROL_WIDTH);
        refresh();
    }

    /** True when this edited option differs from when the screen opened. */
    public abstract boolean isChanged();

    /** True when the current value equals the default, disabling reset. */
    protected abstract boolean isDefault();

    /** Sets the value back to its default. */
    protected abstract void resetToDefault();

    /** Updates the editing widget's displayed value. */
    protected abstract void syncControl();

    @Override
    public final void setEditable(boolean value) {
        this.editable = value;
        refresh();
    }

    protected final void refresh() {
        syncControl();
        if (this.control != null) {
            this.control.active = this.editable;
        }
        // Reset is usable only while the row is editable and the value differs from the default.
        this.reset.active = this.editable && !isDefault();
    }

    @Override
    public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float partialTick) {
        Minecraft mc = Minecraft.getInstance();
        long now = System.nanoTime();
        // Caps the frame gap at 0.1 s so the hover glow never jumps after a stall.
        float dt = Math.min(0.1f, (now - this.lastNanos) / 1_000_000_000f);
        this.lastNanos = now;
        int right = getContentRight();
        int resetX = right - this.reset.getWidth();
        // Lays out from the right edge: reset, then a gap, then the control. For example, right
        // 300 with a 40 px reset gives resetX 260 and controlX 126.
        int controlX = resetX - GAP - CONTROL_WIDTH;
        int top = getContentY();
        boolean changed = isChanged();

        this.glow = Style.ease(this.glow, hovered ? 1f : 0f, dt, 14f);
        if (this.glow > 0.01f) {
            graphics.fill(getX(), getY() + 1, getX() + getWidth(), getY() + getHeight() - 1,
                    Style.withAlpha(0xFFFFFF, this.glow * 0.09f));
        }
        // Accent edge on the left flags a row whose value has changed.
        if (changed) {
            graphics.fill(getX(), getY() + 3, getX() + 2, getY() + getHeight() - 3, Style.ACCENT);
        }
        graphics.text(mc.font, this.label, getContentX() + 2, getContentYMiddle() - 4,
                changed ? Style.CHANGED : Style.TEXT);
        // Positions are reapplied every frame because the row moves as the list scrolls.
        this.control.setX(controlX);
        this.control.setY(top);
        this.control.extractRenderState(graphics, mouseX, mouseY, partialTick);
        this.reset.setX(resetX);
        this.reset.setY(top);
        this.reset.extractRenderState(graphics, mouseX, mouseY, partialTick);
        // Tooltip only over the label column.
        boolean overLabel = mouseX >= getContentX() && mouseX < controlX - GAP
                && mouseY >= top && mouseY < getContentBottom();
        if (overLabel && hovered && !this.tooltip.getString().isEmpty()) {
            // Wraps to the scaled screen width minus 24, kept within 80 to 240. For example, a 200
            // px screen gives 176.
            int wrap = Math.clamp(mc.getWindow().getGuiScaledWidth() - 24, 80, 240);
            graphics.setTooltipForNextFrame(mc.font.split(this.tooltip, wrap), mouseX, mouseY);
        }
    }

    @Override
    public List<? extends GuiEventListener> children() {
        return List.of(this.control, this.reset);
    }

    @Override
    public List<? extends NarratableEntry> narratables() {
        return List.of(this.control, this.reset);
    }
}
