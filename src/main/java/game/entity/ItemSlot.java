/*
 * Describes one item slot that can be attached to a chat header; ChatMessage.drawWithSlot draws
 * the slot's stats as a preview icon. It needs GameScreen.player to be set when built, because the
 * constructor compares owner with that player's id.
 */
package game.entity;

import app.battle.GameScreen;

public class ItemSlot {

    public String label;

    public int owner;

    int slotX;
    int slotY;

    public int offsetX;
    public int offsetY;

    public short extra;

    public int count;

    public int index;

    public byte level;

    public byte mode;

    public boolean selected;

    public short strength;
    public short agility;
    public short intellect;
    public short spirit;
    public short endurance;

    public int hp;

    public GameCharacter stats;

    /**
     * Level and extra start at -1 as "not set" values, and the label starts empty rather than
     * null.
     */
    public ItemSlot(int owner) {
        this.label = "";
        this.level = -1;
        this.extra = -1;
        this.selected = false;
        this.owner = owner;
        // Slot owned by player starts selected
        if (owner == GameScreen.player.id) {
            this.selected = true;
        }
    }

    /**
     * Also overwrites extra, which setPosition writes too, so whichever of the two runs last
     * decides its value.
     */
    public void setLabel(String labelText, short extra, byte mode, int hp, int index) {
        this.label    = labelText;
        this.extra   = extra;
        this.mode     = mode;
        this.hp       = hp;
        this.index    = index;
    }

    /**
     * Moves the slot's offset and replaces extra; the label, mode and hp are left unchanged.
     */
    public void setPosition(int offsetX, int offsetY, short extra) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.extra   = extra;
    }

    /**
     * Each call replaces stats with a new GameCharacter whose six look slots (0..5, in argument
     * order) are set, which drawWithSlot draws as the item icon.
     */
    public void setStats(short hp, short mp, short attack, short defense, short speed, short luck) {
        this.stats = new GameCharacter();
        this.stats.slot0   = hp;
        this.stats.slot1   = mp;
        this.stats.slot2   = attack;
        this.stats.slot3   = defense;
        this.stats.slot4   = speed;
        this.stats.slot5   = luck;
    }

}
