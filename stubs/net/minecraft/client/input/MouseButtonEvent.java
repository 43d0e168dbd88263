// Stand-in for Minecraft's MouseButtonEvent: a mouse button press at a GUI position.
package net.minecraft.client.input;

/**
 * Has no button info, unlike the game's record.
 */
public record MouseButtonEvent(double x, double y) {
}
