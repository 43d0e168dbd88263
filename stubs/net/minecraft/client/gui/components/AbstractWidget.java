// Stand-in for Minecraft's AbstractWidget: a box on screen with a message that can be clicked and focused.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.layouts.LayoutElement;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements Renderable, GuiEventListener, LayoutElement, NarratableEntry {
    private int x;
    private int y;
    protected int width;
    protected int height;
    private Component message;
    private boolean focused;
    public boolean active = true;
    public boolean visible = true;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int getX() { return x; }

    public int getY() { return y; }

    public int getRight() { return x + width; }

    public int getBottom() { return y + height; }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    public void setX(int x) { this.x = x; }

    public void setY(int y) { this.y = y; }

    public void setWidth(int width) { this.width = width; }

    public void setHeight(int height) { this.height = height; }

    public Component getMessage() { return message; }

    public void setMessage(Component message) { this.message = message; }

    @Override
    public boolean isFocused() { return focused; }

    @Override
    public void setFocused(boolean focused) { this.focused = focused; }

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        return visible && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        if (visible) extractWidgetRenderState(graphics, mouseX, mouseY, partialTick);
    }

    protected abstract void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick);

    protected abstract void updateWidgetNarration(NarrationElementOutput output);

    /** The stand-in has no narrator: nothing to report. */
    protected void defaultButtonNarrationText(NarrationElementOutput output) {
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Any mouse button clicks here and no sound plays, unlike Minecraft, where only a valid
        // button (the left one by default) clicks and a click sound is played.
        if (!active || !isMouseOver(event.x(), event.y())) return false;
        onClick(event, doubleClick);
        return true;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        // Drags with any button reach onDrag here, while Minecraft passes on only drags made with
        // a valid button.
        if (!active || !visible) return false;
        onDrag(event, dragX, dragY);
        return true;
    }

    public void onClick(MouseButtonEvent event, boolean doubleClick) {
    }

    protected void onDrag(MouseButtonEvent event, double dragX, double dragY) {
    }

    @Override
    public void visitWidgets(Consumer<AbstractWidget> visitor) {
        visitor.accept(this);
    }

    /** A plain button-like box: grey, lighter when hovered, darker when inactive, white edge when focused. */
    protected void extractBox(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        int fill = !active ? 0xFF242424 : isMouseOver(mouseX, mouseY) ? 0xFF5C5C5C : 0xFF3C3C3C;
        graphics.fill(x, y, x + width, y + height, focused ? 0xFFFFFFFF : 0xFF000000);
        graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, fill);
    }

    /** The message centred in the box, cut to fit. */
    protected void extractMessage(GuiGraphicsExtractor graphics) {
        var font = Minecraft.getInstance().font;
        String text = message.getString();
        int max = Math.max(0, (width - 4) / 6);
        // Text that does not fit is cut with "..." here, whereas Minecraft scrolls a message that
        // is too long for its widget.
        if (text.length() > max) text = max > 3 ? text.substring(0, max - 3) + "..." : text.substring(0, max);
        int color = active ? 0xFFFFFFFF : 0xFF808080;
        if (active && message.color() >= 0) color = 0xFF000000 | message.color();
        graphics.text(font, text, x + (width - font.width(text)) / 2, y + (height - font.lineHeight) / 2 + 1, color);
    }
}
