// Stand-in for Minecraft's Screen: a full-window GUI page holding widgets, drawing them and routing input to them.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class Screen implements Renderable {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();
    private GuiEventListener focused;
    private GuiEventListener dragging;

    protected Screen(Component title) {
        this.title = title;
    }

    /** Called when the screen is shown: takes the window size and builds the widgets. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        clearWidgets();
        init();
    }

    protected void init() {
    }

    /** Places the widgets for the current size; by default rebuilds them. */
    protected void repositionElements() {
        clearWidgets();
        init();
    }

    protected void clearWidgets() {
        children.clear();
        renderables.clear();
        setFocused(null);
        dragging = null;
    }

    public void onClose() {
        minecraft.setScreen(null);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // A flat fill stands in for the background, where Minecraft's Screen draws its own menu
        // background.
        graphics.fill(0, 0, width, height, 0xFF26262B);
        for (Renderable r : renderables) r.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    protected <T extends GuiEventListener & Renderable & NarratableEntry> T addRenderableWidget(T widget) {
        children.add(widget);
        renderables.add(widget);
        return widget;
    }

    public List<? extends GuiEventListener> children() {
        return children;
    }

    public void setFocused(GuiEventListener listener) {
        if (focused != null) focused.setFocused(false);
        focused = listener;
        if (listener != null) listener.setFocused(true);
    }

    /** The first child (in the order added) that takes the click gets the focus and later drags. */
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        dragging = null;
        for (GuiEventListener child : List.copyOf(children)) {
            if (child.mouseClicked(event, doubleClick)) {
                setFocused(child);
                dragging = child;
                return true;
            }
        }
        return false;
    }

    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        return dragging != null && dragging.mouseDragged(event, dragX, dragY);
    }

    /** The wheel goes to the first child under the mouse that takes it. */
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        for (GuiEventListener child : List.copyOf(children)) {
            if (child.isMouseOver(mouseX, mouseY) && child.mouseScrolled(mouseX, mouseY, scrollX, scrollY)) return true;
        }
        return false;
    }

    /** Escape closes; Tab moves the focus to the next active, visible widget; other keys go to the focused child. */
    public boolean keyPressed(KeyEvent event) {
        switch (event.key()) {
            case ESCAPE -> {
                // Closes every time, unlike Minecraft, which first asks shouldCloseOnEsc and keeps
                // the screen open when that is false.
                onClose();
                return true;
            }
            case TAB -> {
                List<GuiEventListener> focusable = new ArrayList<>();
                for (GuiEventListener c : children) {
                    if (c instanceof AbstractWidget w && w.active && w.visible) focusable.add(c);
                }
                if (focusable.isEmpty()) return false;
                // Always steps forward, unlike Minecraft, where Shift+Tab moves the focus
                // backward.
                setFocused(focusable.get((focusable.indexOf(focused) + 1) % focusable.size()));
                return true;
            }
            default -> {
                return focused != null && focused.keyPressed(event);
            }
        }
    }
}
