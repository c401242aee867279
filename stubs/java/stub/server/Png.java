// Stand-in for the game server (not the real one): part of a small test server that speaks the
// client's protocol on 127.0.0.1 so that the client can be run without the real server.
package stub.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Writes tiny PNG images (8-bit RGB, no alpha) made of horizontal bands of one colour, one band
 * per animation frame, each a shade darker than the one above, so that frames of a sheet can be
 * told apart.
 */
public class Png {

	/**
	 * A w x h image split into frames equal bands of the colour rgb (0xRRGGBB).
	 */
	public static byte[] sheet(int w, int h, int rgb, int frames) {
		if (frames < 1) {
			frames = 1;
		}
		int band = h / frames;
		if (band < 1) {
			band = 1;
		}
		byte[] raw = new byte[h * (1 + w * 3)];
		int p = 0;
		for (int y = 0; y < h; y++) {
			int frame = y / band;
			int shade = 100 - (frame % 4) * 15;
			int r = ((rgb >> 16) & 0xFF) * shade / 100;
			int g = ((rgb >> 8) & 0xFF) * shade / 100;
			int b = (rgb & 0xFF) * shade / 100;
			raw[p++] = 0;
			for (int x = 0; x < w; x++) {
				raw[p++] = (byte) r;
				raw[p++] = (byte) g;
				raw[p++] = (byte) b;
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		while (!deflater.finished()) {
			int n = deflater.deflate(buffer);
			zipped.write(buffer, 0, n);
		}
		deflater.end();

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
			ByteArrayOutputStream header = new ByteArrayOutputStream();
			DataOutputStream h2 = new DataOutputStream(header);
			h2.writeInt(w);
			h2.writeInt(h);
			h2.writeByte(8);
			h2.writeByte(2);
			h2.writeByte(0);
			h2.writeByte(0);
			h2.writeByte(0);
			chunk(out, "IHDR", header.toByteArray());
			chunk(out, "IDAT", zipped.toByteArray());
			chunk(out, "IEND", new byte[0]);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return out.toByteArray();
	}

	static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		d.writeInt(data.length);
		byte[] name = type.getBytes("US-ASCII");
		d.write(name);
		d.write(data);
		CRC32 crc = new CRC32();
		crc.update(name);
		crc.update(data);
		d.writeInt((int) crc.getValue());
	}

	/**
	 * A bright colour picked from a and b, so that different images get different colours.
	 */
	public static int colour(int a, int b) {
		int[] palette = { 0xE04040, 0x40B040, 0x4060E0, 0xE0C040, 0xC040C0, 0x40C0C0, 0xE08030, 0x9060E0, 0x80C060, 0xE06090 };
		int i = (a * 7 + b * 3) % palette.length;
		if (i < 0) {
			i = -i;
		}
		return palette[i];
	}
}
