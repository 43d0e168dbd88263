// Stand-in for Minecraft's Layout: an element that places child elements.
package net.minecraft.client.gui.layouts;

public interface Layout extends LayoutElement {
    void arrangeElements();
}
