/*
 * Holds a one-byte type plus either a write buffer or a read stream over given bytes; the
 * constructor used decides which side exists, and the accessor for the other side returns null.
 */
package app.packet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class Packet {
	
	private ByteArrayOutputStream baos = null;
	private DataOutputStream output = null;
	
	private ByteArrayInputStream bais = null;
	private DataInputStream input = null;
	
	public byte type;
	
	public Packet() {
	}
	
	public Packet(byte type) {
		
		this.type = type;
		baos = new ByteArrayOutputStream();
		output = new DataOutputStream(baos);
	}
	
	public Packet(byte type, byte[] response) {
		
		this.type = type;
		bais = new ByteArrayInputStream(response);
		input = new DataInputStream(bais);
	}

	/**
	 * The int is narrowed to a byte, so values over 127 wrap: 200 becomes -56.
	 */
	public Packet(int kmDocumentType) {
		
		this.type = (byte)kmDocumentType;
		baos = new ByteArrayOutputStream();
		output = new DataOutputStream(baos);
	}
	
	/**
	 * @return Returns the bytes written so far.
	 */
	public byte[] toByteArray() {
		// Works only on packets built for writing; read-mode and no-arg packets have no buffer.
		return baos.toByteArray();
	}
	/**
	 * @return Returns the input.
	 */
	public DataInputStream getInput() {
		return input;
	}
	/**
	 * @return Returns the output.
	 */
	public DataOutputStream getOutput() {
		return output;
	}

	public void clear() {

	}

}
