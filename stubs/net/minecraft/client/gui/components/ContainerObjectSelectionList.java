// Stand-in for Minecraft's ContainerObjectSelectionList: a scrolling column of rows whose widgets take input.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Has no mouseScrolled override, so the wheel does not scroll this list, unlike Minecraft's lists,
 * which scroll with it.
 */
public abstract class ContainerObjectSelectionList<E extends ContainerObjectSelectionList.Entry<E>> extends AbstractWidget {
    private static final int PAD = 4;

    protected final Minecraft minecraft;
    protected final int itemHeight;
    protected boolean centerListVertically = true;
    private final List<E> entries = new ArrayList<>();
    private double scrollAmount;
    private boolean draggingScrollbar;
    private E clicked;

    public ContainerObjectSelectionList(Minecraft minecraft, int width, int height, int y, int itemHeight) {
        super(0, y, width, height, Component.empty());
        this.minecraft = minecraft;
        this.itemHeight = itemHeight;
    }

    protected int addEntry(E entry) {
        entries.add(entry);
        return entries.size() - 1;
    }

    protected void addEntryToTop(E entry) {
        entries.addFirst(entry);
    }

    public List<E> children() {
        return entries;
    }

    public abstract int getRowWidth();

    public int getRowLeft() {
        return getX() + (getWidth() - getRowWidth()) / 2;
    }

    public int getRowRight() {
        return getRowLeft() + getRowWidth();
    }

    private int contentHeight() {
        return entries.size() * itemHeight + 2 * PAD;
    }

    /** Lays out every row for the current scroll: row i at the list top + padding + i rows - scroll. */
    private void layoutRows() {
        int top = getY() + PAD - (int) scrollAmount;
        if (centerListVertically && contentHeight() < height) top = getY() + (height - contentHeight()) / 2 + PAD;
        for (int i = 0; i < entries.size(); i++) {
            Entry<E> e = entries.get(i);
            e.x = getRowLeft();
            e.y = top + i * itemHeight;
            e.width = getRowWidth();
            e.height = itemHeight;
        }
    }

    private E entryAt(double mouseX, double mouseY) {
        if (!isMouseOver(mouseX, mouseY)) return null;
        layoutRows();
        for (E e : entries) {
            if (e.isMouseOver(mouseX, mouseY)) return e;
        }
        return null;
    }

    public double scrollAmount() {
        return scrollAmount;
    }

    public int maxScrollAmount() {
        return Math.max(0, contentHeight() - height);
    }

    public void setScrollAmount(double amount) {
        scrollAmount = Math.clamp(amount, 0.0, maxScrollAmount());
    }

    public void updateSizeAndPosition(int width, int height, int y) {
        setWidth(width);
        setHeight(height);
        setX(0);
        setY(y);
        setScrollAmount(scrollAmount);
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractListBackground(graphics);
        layoutRows();
        graphics.enableScissor(getX(), getY(), getRight(), getBottom());
        E hovered = entryAt(mouseX, mouseY);
        for (E e : entries) {
            if (e.getY() + e.getHeight() > getY() && e.getY() < getBottom()) {
                e.extractContent(graphics, mouseX, mouseY, e == hovered, partialTick);
            }
        }
        graphics.disableScissor();
        extractListSeparators(graphics);
        extractScrollbar(graphics, mouseX, mouseY);
    }

    /**
     * Draws nothing here, unlike Minecraft, which draws a background behind the list.
     */
    protected void extractListBackground(GuiGraphicsExtractor graphics) {
    }

    protected void extractListSeparators(GuiGraphicsExtractor graphics) {
        graphics.fill(getX(), getY(), getRight(), getY() + 1, 0x40FFFFFF);
        graphics.fill(getX(), getBottom() - 1, getRight(), getBottom(), 0x40FFFFFF);
    }

    protected abstract void extractScrollbar(GuiGraphicsExtractor graphics, int mouseX, int mouseY);

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
    }

    protected boolean scrollable() {
        return maxScrollAmount() > 0;
    }

    protected int scrollBarX() {
        return getRowRight() + 6;
    }

    protected int scrollbarWidth() {
        return 6;
    }

    /** The scroller's top: it travels the track as the scroll goes from 0 to the maximum. */
    protected int scrollBarY() {
        int max = maxScrollAmount();
        return max == 0 ? getY() : getY() + (int) (scrollAmount * (height - scrollerHeight()) / max);
    }

    /** The scroller's length is the visible share of the content, at least 32 px. */
    protected int scrollerHeight() {
        return Math.clamp((long) height * height / contentHeight(), Math.min(32, height), height);
    }

    protected boolean isOverScrollbar(double mouseX, double mouseY) {
        return scrollable() && mouseX >= scrollBarX() && mouseX < scrollBarX() + scrollbarWidth()
                && mouseY >= getY() && mouseY < getBottom();
    }

    private void scrollToMouse(double mouseY) {
        int track = height - scrollerHeight();
        if (track > 0) setScrollAmount((mouseY - getY() - scrollerHeight() / 2.0) / track * maxScrollAmount());
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        draggingScrollbar = false;
        clicked = null;
        if (!active || !isMouseOver(event.x(), event.y())) return false;
        if (isOverScrollbar(event.x(), event.y())) {
            draggingScrollbar = true;
            scrollToMouse(event.y());
            return true;
        }
        E e = entryAt(event.x(), event.y());
        if (e != null && e.mouseClicked(event, doubleClick)) clicked = e;
        return true;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        if (!active || !visible) return false;
        if (draggingScrollbar) {
            scrollToMouse(event.y());
            return true;
        }
        return clicked != null && clicked.mouseDragged(event, dragX, dragY);
    }

    /** One row: its bounds are set by the list on each layout pass; content is inset by 2 px. */
    public abstract static class Entry<E extends ContainerObjectSelectionList.Entry<E>> implements GuiEventListener {
        private int x;
        private int y;
        private int width;
        private int height;
        private GuiEventListener clicked;

        public Entry() {
        }

        public abstract List<? extends GuiEventListener> children();

        public abstract List<? extends NarratableEntry> narratables();

        public abstract void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float partialTick);

        public int getX() { return x; }

        public int getY() { return y; }

        public int getWidth() { return width; }

        public int getHeight() { return height; }

        public int getContentX() { return x + 2; }

        public int getContentY() { return y + 2; }

        public int getContentRight() { return x + width - 2; }

        public int getContentBottom() { return y + height - 2; }

        public int getContentYMiddle() { return (getContentY() + getContentBottom()) / 2; }

        @Override
        public boolean isMouseOver(double mouseX, double mouseY) {
            return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
        }

        @Override
        public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
            clicked = null;
            for (GuiEventListener child : children()) {
                // The child that takes the click gets no focus here, unlike Minecraft, where an
                // entry focuses the child that takes a click.
                if (child.mouseClicked(event, doubleClick)) {
                    clicked = child;
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
            return clicked != null && clicked.mouseDragged(event, dragX, dragY);
        }
    }
}
