/*
 * Contract for a packet link: sends packets, keeps a PacketSink and headers, reports whether it is
 * open, flushes.
 */
package app.packet;

public interface Channel {

	public void setSink(PacketSink sink);
	
	public void send(Packet packet);
	
	public void setHeader(String key, String value);
	
	public boolean isOpen();
	
	public void flush();
	
}
