// Stand-in for Minecraft's LayoutSettings: how a layout places one child.
package net.minecraft.client.gui.layouts;

public interface LayoutSettings {
    LayoutSettings alignHorizontallyCenter();
}
