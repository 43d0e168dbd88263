// Stand-in for Minecraft's HeaderAndFooterLayout: a screen split into header, contents and footer bands.
package net.minecraft.client.gui.layouts;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;

/**
 * Unlike Minecraft's, this stub has no contents band: no addToContents, and only header and footer
 * elements get placed.
 */
public class HeaderAndFooterLayout implements Layout {
    private final Screen screen;
    private final int headerHeight;
    private final int footerHeight;
    private final List<LayoutElement> header = new ArrayList<>();
    private final List<LayoutElement> footer = new ArrayList<>();

    /**
     * Unlike Minecraft's, heights are fixed here: no other constructors or height setters.
     */
    public HeaderAndFooterLayout(Screen screen, int headerHeight, int footerHeight) {
        this.screen = screen;
        this.headerHeight = headerHeight;
        this.footerHeight = footerHeight;
    }

    public <T extends LayoutElement> T addToHeader(T child) {
        header.add(child);
        return child;
    }

    public <T extends LayoutElement> T addToFooter(T child) {
        footer.add(child);
        return child;
    }

    /** Centres header and footer elements in their bands across the screen's width. */
    @Override
    public void arrangeElements() {
        for (LayoutElement e : header) place(e, 0, headerHeight);
        for (LayoutElement e : footer) place(e, screen.height - footerHeight, footerHeight);
    }

    private void place(LayoutElement e, int top, int band) {
        e.setX((screen.width - e.getWidth()) / 2);
        e.setY(top + (band - e.getHeight()) / 2);
    }

    public int getContentHeight() {
        return screen.height - headerHeight - footerHeight;
    }

    public int getHeaderHeight() {
        return headerHeight;
    }

    @Override
    public void visitWidgets(Consumer<AbstractWidget> visitor) {
        for (LayoutElement e : header) e.visitWidgets(visitor);
        for (LayoutElement e : footer) e.visitWidgets(visitor);
    }

    @Override
    public void setX(int x) {
    }

    @Override
    public void setY(int y) {
    }

    @Override
    public int getWidth() {
        return screen.width;
    }

    @Override
    public int getHeight() {
        return screen.height;
    }
}
