// Stand-in for the game server (not the real one): part of a small test server that speaks the
// client's protocol on 127.0.0.1 so that the client can be run without the real server.
package stub.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One packet being written: its type byte and its payload, in the client's DataInput layout
 * (big-endian shorts and ints, writeUTF strings). Map (-3) and global (-2) packets start their
 * payload with the subcommand byte.
 */
public class Out {
	public byte type;
	ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	DataOutputStream data = new DataOutputStream(bytes);

	public Out(int type) {
		this.type = (byte) type;
	}

	/**
	 * A map subcommand (packet type -3).
	 */
	public static Out map(int sub) {
		return new Out(-3).b(sub);
	}

	/**
	 * A global subcommand (packet type -2).
	 */
	public static Out global(int sub) {
		return new Out(-2).b(sub);
	}

	public Out b(int v) {
		try {
			data.writeByte(v);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return this;
	}

	public Out bool(boolean v) {
		try {
			data.writeBoolean(v);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return this;
	}

	public Out s(int v) {
		try {
			data.writeShort(v);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return this;
	}

	public Out i(int v) {
		try {
			data.writeInt(v);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return this;
	}

	public Out utf(String v) {
		try {
			data.writeUTF(v);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return this;
	}

	public Out raw(byte[] v) {
		try {
			data.write(v);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return this;
	}

	/**
	 * An int length, then the bytes.
	 */
	public Out block(byte[] v) {
		i(v.length);
		return raw(v);
	}

	public byte[] toByteArray() {
		return bytes.toByteArray();
	}
}
