// Stand-in for Minecraft's NarratableEntry: marks a screen element (the stand-in has no narrator).
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
}
