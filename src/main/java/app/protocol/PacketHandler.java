/*
 * Callback contract that takes one request packet to process.
 */
package app.protocol;

import app.packet.Packet;

public interface PacketHandler {
	void handle(Packet req);

}
