// Stand-in for Minecraft's LayoutElement: a positioned box a layout can place.
package net.minecraft.client.gui.layouts;

import java.util.function.Consumer;
import net.minecraft.client.gui.components.AbstractWidget;

public interface LayoutElement {
    void setX(int x);

    void setY(int y);

    int getWidth();

    int getHeight();

    /** Hands every widget in this element (itself, for a widget) to the visitor. */
    void visitWidgets(Consumer<AbstractWidget> visitor);
}
