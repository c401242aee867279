/*
 * Persists small settings and cached version numbers as byte records through MathUtil.saveBytes
 * and loadBytes, mostly under keys prefixed "MAIN_". Each record is written with a
 * DataOutputStream and read back by a DataInputStream in the same field order. Loaders do not
 * return their values but copy them into static fields on GameManager, LoginScreen, CommandSender,
 * GameMidlet and Player. loadAll is the startup sequence: the version check runs first so outdated
 * records are deleted before anything is read, then credentials, server choice and the server
 * table are restored, and finally the data-version numbers. The player potion records rebuild
 * Potion objects from the cached Potion.getById entry when it is dirty, or otherwise queue a
 * placeholder in Potion.pendingPotions.
 */
package app.ui;

import app.battle.LoginScreen;
import app.game.GameManager;
import app.protocol2.CommandSender;
import app.util.MathUtil;
import com.team.sttt.GameMidlet;
import game.entity.GameItem2;
import game.entity.InventoryManager;
import game.entity.Player;
import game.entity.Potion;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SaveData {

    /**
     * Writes GameManager.serverIndex as a one-byte record with no stream framing; loadIndexServer
     * reads it back from element 0.
     */
    public void saveIndexServer() {
        try {
            MathUtil.saveBytes("MAIN_IndexServer", new byte[] { GameManager.serverIndex });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadIndexServer() {
        try {
            byte[] bytes = MathUtil.loadBytes("MAIN_IndexServer");
            if (bytes != null) {
                // An empty array would throw here; the exception is only logged and serverIndex
                // keeps its previous value.
                GameManager.serverIndex = bytes[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveListServer(String listServer) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        try {
            // writeUTF prefixes the string with a two-byte length, so a list that encodes to more
            // than 65535 bytes throws, is logged, and is not saved.
            dos.writeUTF(listServer);
            MathUtil.saveBytes("MAIN_ListServer", bos.toByteArray());
            dos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadListServer() {
        byte[] data = MathUtil.loadBytes("MAIN_ListServer");
        if (data != null) {
            try {
                ByteArrayInputStream bis = new ByteArrayInputStream(data);
                DataInputStream dis = new DataInputStream(bis);
                // Passes the stored list to GameManager.loadServerList with false as the second
                // argument; a truncated record throws before this call and is only logged.
                GameManager.loadServerList(dis.readUTF(), false);
                dis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets up a one-entry server table whose host depends on orientation, with a one-element port
     * array and a one-element flag array, before the saved list is applied and the UI list is
     * built.
     */
    public void initServerConfig() {
        if (GameManager.isLandscape()) {
            GameManager.serverTable = new String[][] {
                    { "STPT", "login.game.example" }
            };
        } else {
            GameManager.serverTable = new String[][] {
                    { "STPT", "203.0.113.10" }
            };
        }

        GameManager.serverPorts = new int[] { 25555 };

        // new int[1] leaves the single flag at zero.
        GameManager.serverFlags = new int[1];
        // A saved server list replaces the built-in entry.
        loadListServer();
        // Runs after loadListServer so the UI list is built from whichever table ended up in
        // GameManager.
        GameManager.uiHandler.buildServerList();
    }

    /**
     * The record holds user and pass, both written with writeUTF, then one login-type byte, and
     * loadUserPass reads them in the same order. An empty user name skips the save and leaves any
     * earlier record in place.
     */
    public void saveUserPass(String user, String pass, byte loginType) {
        if (!user.equals("")) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            try {
                dos.writeUTF(user);
                dos.writeUTF(pass);
                dos.writeByte(loginType);
                MathUtil.saveBytes("MAIN_user_pass", bos.toByteArray());
                dos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void loadUserPass() {
        byte[] data = MathUtil.loadBytes("MAIN_user_pass");
        if (data != null) {
            try {
                ByteArrayInputStream bis = new ByteArrayInputStream(data);
                DataInputStream dis = new DataInputStream(bis);
                // Fields are read in write order; if the record is short, the fields read before
                // the failure keep their new values.
                LoginScreen.savedUsername = dis.readUTF();
                LoginScreen.savedPassword = dis.readUTF();
                LoginScreen.loginType = dis.readByte();
                dis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Skips empty names so an earlier saved name is not overwritten.
     */
    public void saveCharName(String charname) {
        if (!charname.equals("")) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            try {
                dos.writeUTF(charname);
                MathUtil.saveBytes("MAIN_char_name", bos.toByteArray());
                dos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void loadCharName() {
        byte[] data = MathUtil.loadBytes("MAIN_char_name");
        if (data != null) {
            try {
                ByteArrayInputStream bis = new ByteArrayInputStream(data);
                DataInputStream dis = new DataInputStream(bis);
                // The record's single UTF string is assigned to LoginScreen.savedServer.
                LoginScreen.savedServer = dis.readUTF();
                dis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores a two-byte big-endian short under "MAIN_" + key; loadShortValue with the same key
     * reads it back.
     */
    public static void saveShortValue(short value, String key) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        try {
            dos.writeShort(value);
            MathUtil.saveBytes("MAIN_" + key, bos.toByteArray());
            dos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveGameVersion() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        try {
            // Records the running GameMidlet.VERSION so checkGameVersion can compare against it on
            // the next start.
            dos.writeUTF(GameMidlet.VERSION);
            MathUtil.saveBytes("MAIN_gameversion", bos.toByteArray());
            dos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Wipes stored data when no version is saved or the saved one differs from the running game.
    public void checkGameVersion() {
        byte[] data = MathUtil.loadBytes("MAIN_gameversion");
        if (data == null) {
            // Saving after the deletion means the version record is written last.
            GameMidlet.deleteOwnedFiles();
            saveGameVersion();
        } else {
            try {
                ByteArrayInputStream bis = new ByteArrayInputStream(data);
                DataInputStream dis = new DataInputStream(bis);
                String version = dis.readUTF();

                // compareTo returns 0 only for identical strings, so any difference, older or
                // newer, triggers the wipe.
                if (version.compareTo(GameMidlet.VERSION) != 0) {
                    GameMidlet.deleteOwnedFiles();
                    saveGameVersion();
                }
                dis.close();
            } catch (Exception e) {
                // A version record that cannot be read is only logged, and no wipe happens in that
                // case.
                e.printStackTrace();
            }
        }
    }

    public static short loadShortValue(String key) {
        // -1 is returned when no record exists or reading fails, so callers see -1 for any value
        // not yet cached.
        short result = -1;

        byte[] data = MathUtil.loadBytes("MAIN_" + key);
        if (data != null) {
            try {
                ByteArrayInputStream bis = new ByteArrayInputStream(data);
                DataInputStream dis = new DataInputStream(bis);
                result = dis.readShort();
                dis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * The record is one byte followed by one short, three bytes in all; loadByteShortValue reads
     * both back.
     */
    public static void saveByteShortValue(byte byteFirst, short shortValue, String key) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        try {
            dos.writeByte(byteFirst);
            dos.writeShort(shortValue);
            MathUtil.saveBytes("MAIN_" + key, bos.toByteArray());
            dos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static short loadByteShortValue(String key) {
        short option = -1;

        byte[] data = MathUtil.loadBytes("MAIN_" + key);
        if (data != null) {
            try {
                ByteArrayInputStream bis = new ByteArrayInputStream(data);
                DataInputStream dis = new DataInputStream(bis);

                // The leading byte is written straight to CommandSender.skillDataVersion as a side
                // effect, and only the short is returned. When the record is missing,
                // skillDataVersion is left unchanged and -1 is returned.
                CommandSender.skillDataVersion = dis.readByte();
                option = dis.readShort();

                dis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return option;
    }

    /**
     * The order matters because the version check may delete records, so it must run before any
     * load. loadIndexServer runs before initServerConfig, so serverIndex is already restored when
     * the table is set up.
     */
    public void loadAll() {
        checkGameVersion();
        loadUserPass();
        loadIndexServer();
        initServerConfig();

        // Each key feeds one CommandSender field, and a missing record yields -1.
        CommandSender.dataItemVersion = loadShortValue("verdataItem");
        CommandSender.VERSION_KEY_POTION = loadShortValue("verdataPotion");
        CommandSender.itemTypesKey = loadShortValue("verdataNameAttribute");
        // Also sets CommandSender.skillDataVersion from the record's leading byte.
        CommandSender.skillDataSubVersion = loadByteShortValue("verdataSkill");
        CommandSender.dataMonVersion = loadShortValue("verdataMon");
        CommandSender.VERSION_KEY_QUEST = loadShortValue("verdataQuestItem");

        CommandSender.charPartVersion = loadShortValue("vercharPart");
        CommandSender.tableMapVersion = loadShortValue("vertablemap");
        CommandSender.dataObjQuestVersion = loadShortValue("verdataObjQuest");
        CommandSender.effectTypesKey = loadShortValue("verdataEff");
        CommandSender.defaultSkillVersion = loadShortValue("verdataSkill_default");
        CommandSender.passiveSkillVersion = loadShortValue("verdataSkill_passive_fix");
        CommandSender.dataCharImageVersion = loadShortValue("verdatacharImage");
        CommandSender.miscDataVersion = loadShortValue("verdatamisc");
    }

    /**
     * Writes raw bytes under "MAIN_" + key without any framing; openDataStream gives read access
     * to them again.
     */
    public static void saveBytes(byte[] bytes, String key) {
        try {
            MathUtil.saveBytes("MAIN_" + key, bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a stream over the stored bytes, or null when no record exists, so callers must check
     * for null and are responsible for closing the stream.
     */
    public static DataInputStream openDataStream(String key) {
        DataInputStream dis = null;

        byte[] data = MathUtil.loadBytes("MAIN_" + key);
        if (data != null) {
            try {
                ByteArrayInputStream bis = new ByteArrayInputStream(data);
                dis = new DataInputStream(bis);
            } catch (Exception e) {
                dis = null;
                e.printStackTrace();
            }
        }

        return dis;
    }

    public static void savePlayerAutoHpmp() {
        // Saves both ids as shorts, with -1 for an empty slot; loadPlayerAutoHpmp treats -1 as
        // nothing to restore.
        MathUtil.saveShorts("PLAYER_AUTO_HPMP",
                new short[] {
                        Player.autoHpPotion == null ? -1 : Player.autoHpPotion.id,
                        Player.autoMpPotion == null ? -1 : Player.autoMpPotion.id
                });
    }

    public static void loadPlayerAutoHpmp() {
        byte[] data = MathUtil.loadBytes("PLAYER_AUTO_HPMP");

        try {
            if (data != null) {
                ByteArrayInputStream bis = new ByteArrayInputStream(data);
                DataInputStream dis = new DataInputStream(bis);

                short hpId = dis.readShort();
                short mpId = dis.readShort();

                // Restores the HP potion only when none is already set, so a potion assigned
                // earlier in the session is kept.
                if (Player.autoHpPotion == null && hpId != -1) {
                    Potion potion;
                    Potion data2 = Potion.getById(hpId);
                    // When the cached entry is dirty, its details are copied into a fresh potion;
                    // otherwise a potion is built with the extra false argument and queued in
                    // Potion.pendingPotions.
                    if (data2.dirty) {
                        potion = new Potion((byte) 4, hpId, (short) 0);
                        potion.initDetails(data2.variant, data2.nameText, data2.starLevel, data2.extraText,
                                data2.descText,
                                data2.category, data2.refValue, data2.mpLimit, data2.duration);
                        potion.setStats((short) 0,
                                data2.hpValue, data2.mpValue, data2.bonus);
                        potion.buildDetail(data2.descText, null, null, null);
                    } else {
                        potion = new Potion((byte) 4, hpId, (short) 0, false);
                        Potion.pendingPotions.add(potion);
                    }
                    Player.autoHpPotion = potion;
                    // Registers the potion in BuffBar under its id, stamped with
                    // GameManager.lastTimeMillis and with -1 as the last argument.
                    BuffBar.addBuff(Player.autoHpPotion.id,
                            Player.autoHpPotion,
                            GameManager.lastTimeMillis, -1);
                    potion.hasCharge = true;
                }

                // Same steps as the HP branch, applied to the MP potion.
                if (Player.autoMpPotion == null && mpId != -1) {
                    Potion potion;
                    Potion data2 = Potion.getById(mpId);
                    if (data2.dirty) {
                        potion = new Potion((byte) 4, mpId, (short) 0);
                        potion.initDetails(data2.variant, data2.nameText, data2.starLevel, data2.extraText,
                                data2.descText,
                                data2.category, data2.refValue, data2.mpLimit, data2.duration);
                    } else {
                        potion = new Potion((byte) 4, mpId, (short) 0, false);
                        Potion.pendingPotions.add(potion);
                    }

                    Player.autoMpPotion = potion;
                    BuffBar.addBuff(Player.autoMpPotion.id,
                            Player.autoMpPotion,
                            GameManager.lastTimeMillis, -1);
                    potion.hasCharge = true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void saveHotkeyPotions() {
        // Both ids start at -1 so an unfilled position saves as -1, which loadHotkeyPotions skips.
        short[] ids = new short[] { -1, -1 };
        int index = 0;

        for (int i = 0; i < Player.skillSlots.length; i++) {
            if (Player.skillSlots[i].entity == null) {
                continue;
            }

            // Ids are packed in slot order and empty slots are skipped, so a potion in the second
            // slot alone is saved at position 0.
            ids[index] = Player.skillSlots[i].entity.id;
            index++;
        }

        MathUtil.saveShorts("PLAYER_HOTKEY_POTION", ids);
    }

    public static void loadHotkeyPotions() {
        byte[] data = MathUtil.loadBytes("PLAYER_HOTKEY_POTION");
        // Exactly two ids are read, matching the two-element array that saveHotkeyPotions writes.
        short[] ids = new short[2];

        try {
            if (data != null) {
                ByteArrayInputStream bis = new ByteArrayInputStream(data);
                DataInputStream dis = new DataInputStream(bis);

                ids[0] = dis.readShort();
                ids[1] = dis.readShort();

                for (int i = 0; i < ids.length; i++) {
                    if (ids[i] > -1) {
                        // Prefers the potion already in Player.inventoryList; only when it is
                        // absent is one built from the cached entry or queued as pending.
                        Potion potion = (Potion) GameItem2.findItem((byte) 4, ids[i],
                                Player.inventoryList);
                        if (potion == null) {
                            Potion data2 = Potion.getById(ids[i]);
                            if (data2.dirty) {
                                potion = new Potion((byte) 4, ids[i], (short) 0);
                                potion.initDetails(data2.variant, data2.nameText, data2.starLevel,
                                                data2.extraText,
                                                data2.descText, data2.category, data2.refValue, data2.mpLimit,
                                                data2.duration);
                            } else {
                                potion = new Potion((byte) 4, ids[i], (short) 0, false);
                                Potion.pendingPotions.add(potion);
                            }
                        }
                        // Every id above -1 is passed to InventoryManager.placeItem, whether the
                        // potion was found or newly built.
                        InventoryManager.placeItem(potion);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void saveLowDevice() {
        // Stores GameMidlet.debugMode as 1 or 0 under the isLowDevice key, without the MAIN_
        // prefix.
        byte value = (byte) (GameMidlet.debugMode ? 1 : 0);
        byte[] data = new byte[] { value };

        try {
            MathUtil.saveBytes("isLowDevice", data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadLowDevice() {
        byte[] data = MathUtil.loadBytes("isLowDevice");
        if (data != null) {
            // Only a stored 1 enables debugMode; any other byte disables it.
            GameMidlet.debugMode = data[0] == 1;
        } else {
            // With no record yet, the current debugMode is written so later starts find one.
            saveLowDevice();
        }
    }
}
