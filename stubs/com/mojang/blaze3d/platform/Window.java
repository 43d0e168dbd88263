// Stand-in for Minecraft's Window: the fixed GUI-scaled width of the stand-in's screen.
package com.mojang.blaze3d.platform;

public class Window {
    private final int width;

    public Window(int guiScaledWidth) {
        this.width = guiScaledWidth;
    }

    public int getGuiScaledWidth() {
        // Fixed at construction; Minecraft's Window derives it from the framebuffer size and the
        // GUI scale.
        return width;
    }
}
