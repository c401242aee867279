/*
 * Builds outgoing packets and hands them to a Channel. A caller starts a packet with startPacket,
 * fills it through the write helpers, then calls send, which passes it to the listener and logs
 * its type unless the type is filtered. The static mapCommand and globalCommand wrap one command
 * byte in a packet of type -3 or -2 and return it unsent.
 */
package app.protocol;

import app.packet.Account;
import app.packet.Channel;
import app.packet.Packet;
import app.util.Log;

import java.io.IOException;

public class Protocol {
	
	/**
	 * Several constants share a value, for example CMD_7_A, CMD_7_H and CMD_7_AC are all 7, so a
	 * received byte cannot tell these names apart.
	 */
	public static final byte CMD_7_A = 7;

	public static final byte CMD_1_B = 1;
	public static final byte CMD_2_C = 2;
	public static final byte CMD_3_D = 3;
	public static final byte CMD_4_E = 4;
	public static final byte CMD_5_F = 5;
	public static final byte CMD_6_G = 6;
	public static final byte CMD_7_H = 7;
	public static final byte CMD_8_I = 8;
	
	public static final byte CMD_12_J = 12;
	
	public static final byte CMD_21_K = 21;
	public static final byte CMD_22_L = 22;
	public static final byte CMD_23_M = 23;
	public static final byte CMD_25_N = 25;
	public static final byte CMD_26_O = 26;
	public static final byte CMD_27_P = 27;
	public static final byte CMD_28_Q = 28;
	public static final byte CMD_29_R = 29;
	public static final byte CMD_30_S = 30;
	public static final byte CMD_31_T = 31;
	public static final byte CMD_32_U = 32;
	public static final byte CMD_33_V = 33;
	public static final byte CMD_34_W = 34;
	public static final byte CMD_35_X = 35;

	public static final byte CMD_1_Y = 1;

	public static final byte CMD_2_Z = 2;

	public static final byte CMD_3_AA = 3;

	public static final byte CMD_4_AB = 4;

	public static final byte CMD_7_AC = 7;

	public static final byte CMD_8_AD = 8;

	public static final byte CMD_11_AE = 11;

	public static final byte CMD_12_AF = 12;

	public static final byte CMD_13_AG = 13;

	public static final byte CMD_14_AH = 14;

	public static final byte CMD_17_AI = 17;

	public static final byte CMD_20_AJ = 20;

	public static final byte CMD_21_AK = 21;

	public static final byte CMD_22_AL = 22;

	public static final byte CMD_23_AM = 23;

	public static final byte CMD_24_AN = 24;

	public static final byte CMD_25_AO = 25;

	public static final byte CMD_26_AP = 26;

	public static final byte CMD_27_AQ = 27;

	public static final byte CMD_28_AR = 28;

	public static final byte CMD_29_AS = 29;

	public static final byte CMD_30_AT = 30;

	public static final byte CMD_31_AU = 31;

	public static final byte CMD_32_AV = 32;

	public static final byte CMD_33_AW = 33;

	public static final byte CMD_34_AX = 34;

	public static final byte CMD_35_AY = 35;

	public static final byte CMD_36_AZ = 36;

	public static final byte CMD_NEG_27 = -27;

	public static final byte CMD_NEG_127 = -127;
	
	public static final byte CMD_NEG_126 = -126;
	public static final byte CMD_NEG_125 = -125;
	public static final byte CMD_NEG_124 = -124;
	public static final byte CMD_NEG_123 = -123;
	public static final byte CMD_NEG_122 = -122;
	public static final byte CMD_NEG_121 = -121;
	public static final byte CMD_NEG_120 = -120;
	public static final byte CMD_NEG_119 = -119;
	public static final byte CMD_NEG_118 = -118;
	public static final byte CMD_NEG_117 = -117;
	public static final byte CMD_NEG_116 = -116;
	public static final byte CMD_NEG_115 = -115;
	public static final byte CMD_NEG_114 = -114;

	public static final byte CMD_NEG_12 = -12;
	public static final byte CMD_NEG_11 = -11;
	public static final byte CMD_NEG_10 = -10;

	public static final byte CMD_NEG_9 = -9;

	public static final byte CMD_NEG_3 = -3;

	public static final byte CMD_NEG_2 = -2;

	public static final byte CMD_NEG_1 = -1;

	public static final byte CMD_0 = 0;

	public static final byte CMD_6_Z = 6;

	
	
	/**
	 * Shared by startPacket, every write helper and send; writing before the first startPacket has
	 * no packet to write to.
	 */
	protected Packet packet;
	/**
	 * Set from Account.getChannel() by the instance initializer, and replaceable through
	 * setListener.
	 */
	public Channel listener;
	
	
	/**
	 * Appends four bytes, high byte first; an IOException is printed and swallowed, so callers
	 * never see a failed write.
	 */
	protected void writeInt2(int i) {
		try {
			packet.getOutput().writeInt(i);
		}
		catch (IOException e) {
			e.printStackTrace();
		}		
	}

	
	
	
	/**
	 * Only the low eight bits are written: 300 goes out as 44.
	 */
	protected void writeByte2(int i) {
		try {
			packet.getOutput().writeByte(i);
		}
		catch (IOException e) {
			e.printStackTrace();
		}		
	}	
	/**
	 * Writes the low sixteen bits, high byte first: 70000 goes out as 4464.
	 */
	protected void writeShort2(int i) {
		try {
			packet.getOutput().writeShort(i);
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}	
	
	
	
	
	
	/**
	 * Writes a two-byte length and then modified UTF-8; an encoding over 65535 bytes makes
	 * writeUTF throw, which is only printed here.
	 */
	public void writeUTF2(String s) {
		try {
			packet.getOutput().writeUTF(s);
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}
	protected void writeBoolean2(boolean b) {
		try {
			packet.getOutput().writeBoolean(b);
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	
	{
		// Runs before any constructor body, so each instance starts with whatever channel Account
		// returns at that moment.
		listener = Account.getChannel();
	}
	
	public void setListener(Channel l) {
		listener = null;
		listener = l;
	}
	
	// Commands that are not logged when sent
	public static boolean isValidCommand(byte cmd) {
		// Five types are filtered (3, -119, -3, 23, -2): isValidCommand(3) is false,
		// isValidCommand(4) is true.
		if (cmd==Protocol.CMD_3_D) {
			return false;
		} 
		else if (cmd==Protocol.CMD_NEG_119) {
			return false;
		} 
		else if (cmd==Protocol.CMD_NEG_3) {
			return false;
		} 
		else if (cmd==Protocol.CMD_23_M) {
			return false;
		} 
		else if (cmd==Protocol.CMD_NEG_2) {
			return false;
		} 
		else {
			return true;
		}
	}
	
	public void send() {
		
		// Delivery happens first, so if it throws, neither the log line nor clear runs.
		listener.send(packet);
		
		if (isValidCommand(packet.type)) {
			Log.debug("    cmd ---> "+packet.type);
		}
		
		packet.clear();
	}

	public void startPacket(byte cmd) {

		// Any unsent earlier packet is dropped; the new one starts with an empty buffer.
		packet = new Packet(cmd);
	}
	
	public static Packet mapCommand(byte cmd) throws IOException {
		// Example: mapCommand(5) returns type -3 with the single payload byte 5 and logs "cmd --->
		// 5  (map)"; mapCommand(23) builds the same shape but logs nothing.
		Packet p = new Packet(Protocol.CMD_NEG_3);
		p.getOutput().writeByte(cmd);
		if (isValidCommand(cmd)) {
			Log.debug("    cmd ---> "+cmd+"  (map)");
		}
		return p;
	}
	
	public static Packet globalCommand(byte cmd) throws IOException {
		// Same shape as mapCommand with wrapper type -2; globalCommand(-3) logs nothing because -3
		// is filtered.
		Packet p = new Packet(Protocol.CMD_NEG_2);
		p.getOutput().writeByte(cmd);
		if (isValidCommand(cmd)) {
			Log.debug("    cmd ---> "+cmd+"  (global)");
		}
		return p;
	}	

}
