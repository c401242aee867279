/*
 * Loads two kinds of character data: part sets (kind 7), parsed here into the static slots table
 * that SlotSet reads, and frame data (kind 13), passed whole to ImageBank.readFrameData. Both
 * arrive as an int length followed by that many bytes, which readBytes gathers. When given no
 * stream, the read*Chunk methods ask the server with sendGetData; otherwise they parse, mark the
 * kind in loadedFlags and, when flag is set, save CommandSender's bytes through SaveData. Read
 * errors are caught and dropped, leaving whatever was parsed.
 */
package app.ui;

import app.protocol2.CommandSender;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class DataLoader {

    public static SlotSet[] slots;
    public long timestampA = 0L;
    public long timestampB = 0L;


    /**
     * Layout: a short set count, then for each set a kind byte and, for each slot, a short code, a
     * byte level and a byte flags. The kind fixes the slot count, so one set of kind 2 takes 2 + 1
     * + 4 × 4 = 19 bytes.
     */
    public static void parseBundle(byte[] bundleBytes) {
        DataInputStream is = null;
        try {
           is = new DataInputStream(new ByteArrayInputStream(bundleBytes));
           short slotCount = is.readShort();
           // slots is replaced before parsing, so data cut short leaves the later sets null, and
           // getSlotValue then returns -1 for them.
           slots = new SlotSet[slotCount];

           for(int i = 0; i < slotCount; ++i) {
              byte kind = is.readByte();
              // A kind outside 0 to 5 leaves the set's array null, so the loop below throws and
              // parsing stops there.
              slots[i] = new SlotSet(kind);
              
              for(int j = 0; j < slots[i].slots.length; ++j) {
                 slots[i].slots[j] = new Attributes();
                 slots[i].slots[j].code = is.readShort();
                 slots[i].slots[j].level = is.readByte();
                 slots[i].slots[j].flags = is.readByte();
              }
           }
        } catch (Exception e) {
           e.printStackTrace();
        } finally {
           try {
              // A zero or negative length passes null bytes, so is stays null and this close
              // throws; the inner catch prints it.
              is.close();
           } catch (Exception closeError) {
              closeError.printStackTrace();
           }

        }

    }

    public static void readVersionChunk(DataInputStream stream, boolean flag) {
        if(stream == null) {
           CommandSender.getInstance().sendGetData((byte)7);
        } else {
           try {
              readBundleBlock(stream, stream.readInt());
              // parseBundle catches its own errors, so the kind is marked loaded even when the
              // bytes did not parse.
              CommandSender.getInstance().loadedFlags[7] = true;
              if(flag) {
                 // Saves CommandSender.charBytes, not the bytes just read from stream.
                 SaveData.saveBytes(CommandSender.charBytes, "vercharPart");
              }
           } catch (Exception e) {
              ;
           }
        }

    }

    public static void readDataChunk(DataInputStream stream, boolean flag) {
        if(stream == null) {
           CommandSender.getInstance().sendGetData((byte)13);
        } else {
           try {
              readBlock(stream, stream.readInt());
              CommandSender.getInstance().loadedFlags[13] = true;
              if(flag) {
                 SaveData.saveBytes(CommandSender.imageBytes, "verdatacharImage");
              }
           } catch (Exception e) {
              ;
           }
        }

    }

    public static void readBlock(DataInputStream stream, int length) {
        byte[] frameData = null;

        try {
           if(length > 0) {
              frameData = readBytes(stream, length);
           }

           ImageBank.readFrameData(frameData);
        } catch (Exception e) {
           ;
        }

    }

    public static void readBundleBlock(DataInputStream stream, int length) {
        byte[] bundle = null;

        try {
           if(length > 0) {
              bundle = readBytes(stream, length);
           }

           parseBundle(bundle);
        } catch (Exception e) {
           ;
        }

    }

    public static void clearNothing() {
    }

    /**
     * Reads the part sets (7) and the frame data (13) that an earlier session stored, so
     * characters can be drawn before the server sends the sets again. A set not stored yet is
     * left for the server to send.
     */
    public static void load() {
        DataInputStream parts = SaveData.openDataStream(CommandSender.CHAR_PART);
        if(parts != null) {
           try {
              readBundleBlock(parts, parts.readInt());
           } catch (Exception e) {
              ;
           }
        }

        DataInputStream frames = SaveData.openDataStream(CommandSender.DATA_CHAR_IMAGE);
        if(frames != null) {
           try {
              readBlock(frames, frames.readInt());
           } catch (Exception e) {
              ;
           }
        }
    }

    /**
     * Reads in pieces of at most 8192 bytes and stops at end of stream, so it can return fewer
     * than length bytes; a length of 20000 asks for 8192, 8192 and then 3616.
     */
    private static byte[] readBytes(DataInputStream stream, int length) throws IOException {
        byte[] buffer = new byte[Math.min(length, 8192)];
        ByteArrayOutputStream out = new ByteArrayOutputStream(buffer.length);
        int remaining = length;
        while(remaining > 0) {
           int n = stream.read(buffer, 0, Math.min(buffer.length, remaining));
           if(n < 0) {
              break;
           }
           out.write(buffer, 0, n);
           remaining -= n;
        }
        return out.toByteArray();
    }
}
