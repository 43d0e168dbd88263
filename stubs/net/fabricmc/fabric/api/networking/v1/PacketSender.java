// Stand-in for Fabric API's PacketSender: something that sends payloads down a connection.
package net.fabricmc.fabric.api.networking.v1;

/**
 * No methods here; Fabric's declares sendPacket.
 */
public interface PacketSender {
}
