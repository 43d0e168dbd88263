// Stand-in for Minecraft's NarrationElementOutput: where narration would go (the stand-in has no narrator).
package net.minecraft.client.gui.narration;

public interface NarrationElementOutput {
}
