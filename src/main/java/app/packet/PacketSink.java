/*
 * Receiver of packets, with open, accept, close and reset calls.
 */
package app.packet;

public interface PacketSink {

	public void open();
	
	public void accept(Packet packet);
	
	public void close();
	
	public void reset();
	
}
