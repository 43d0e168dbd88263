// Stand-in for Minecraft's ClientPacketListener: a marker for the client's connection, set by the launcher.
package net.minecraft.client.multiplayer;

/**
 * Empty, whereas the game's class handles every packet the client receives.
 */
public class ClientPacketListener {
}
