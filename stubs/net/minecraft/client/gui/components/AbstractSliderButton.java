// Stand-in for Minecraft's AbstractSliderButton: a 0..1 value set by clicking or dragging along the widget.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Has no keyPressed override, so keys never change the value here, unlike Minecraft, where a
 * focused slider can be moved with the left and right arrow keys.
 */
public abstract class AbstractSliderButton extends AbstractWidget {
    private static final int HANDLE = 8;
    protected double value;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        setValueFromMouse(event.x());
    }

    @Override
    protected void onDrag(MouseButtonEvent event, double dragX, double dragY) {
        setValueFromMouse(event.x());
    }

    /** The handle's centre follows the mouse: value 0 at the left end, 1 at the right. */
    private void setValueFromMouse(double mouseX) {
        double v = Math.clamp((mouseX - (getX() + HANDLE / 2.0)) / (width - HANDLE), 0.0, 1.0);
        if (v != value) {
            value = v;
            applyValue();
        }
        updateMessage();
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int x = getX();
        int y = getY();
        graphics.fill(x, y, x + width, y + height, isFocused() ? 0xFFFFFFFF : 0xFF000000);
        graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF1E1E1E);
        int hx = x + (int) Math.round(value * (width - HANDLE));
        boolean hot = active && isMouseOver(mouseX, mouseY);
        graphics.fill(hx, y, hx + HANDLE, y + height, 0xFF000000);
        graphics.fill(hx + 1, y + 1, hx + HANDLE - 1, y + height - 1, !active ? 0xFF3A3A3A : hot ? 0xFFB0B0B0 : 0xFF8A8A8A);
        extractMessage(graphics);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        defaultButtonNarrationText(output);
    }
}
