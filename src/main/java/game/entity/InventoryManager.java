package game.entity;

import app.battle.GameHud;
import app.skill.Skill;
import app.ui.SaveData;

/**
 * A quick-bar slot holding either an item or a skill.
 */
public class InventoryManager {

    /** Quick-bar slot counter. */
    public static int slotCount;

    /** Stays true while no compatible slot has been found for an item. */
    static boolean pending;

    /** The item stored in this slot (null if slot holds a skill instead). */
    public GameItem2 entity;

    /** The skill stored in this slot (null if slot holds an item). */
    public Skill slot;

    /**
     * A slot is either empty, holds an item entity, or holds a skill object
     * — never both. Clear the other side so later reads stay unambiguous.
     */
    public void setEntity(GameItem2 entity) {
        this.entity = entity;
        this.slot = null;
    }

    /**
     * Writes skillId into the given skill's skillId, so the caller's Skill object is changed.
     */
    public void setSlot(Skill skill, short skillId) {
        this.slot = skill;
        this.slot.skillId = skillId;
        this.entity = null;
    }

    public void clear() {
        entity = null;
        slot = null;
    }

    /**
     * A skill takes precedence over an item. -1 means the slot is empty.
     */
    public int getId() {
        if (slot != null) {
            return slot.skillId;
        }
        if (entity != null) {
            return entity.id;
        }
        return -1;
    }

    /**
     * Returns 0 for an item, 1 for a skill and -1 for an empty slot.
     */
    public byte getSourceType() {
        if (entity != null) {
            return 0;
        }
        if (slot != null) {
            return 1;
        }
        return -1;
    }

    /**
     * Scan every quick-bar slot and refresh those that reference this item.
     */
    public static void refreshItem(GameItem2 item) {
        // Matches on both type and id. skillSlots and GameHud.touchButtons share the index, so the
        // same i rebinds the matching button.
        for (int i = 0; i < Player.skillSlots.length; i++) {
            if (Player.skillSlots[i].entity != null
                && Player.skillSlots[i].entity.type == item.type
                && Player.skillSlots[i].entity.id == item.id) {
                Player.skillSlots[i].setEntity(item);
                GameHud.touchButtons[i].bindSource(Player.skillSlots[i]);
                item.inQuickBar = true; 
            }
        }
    }

    public static void resetStack(GameItem2 item) {
        if (item != null) {
            for (int i = 0; i < Player.skillSlots.length; i++) {
                if (Player.skillSlots[i].entity != null
                    && Player.skillSlots[i].entity.type == item.type
                    && Player.skillSlots[i].entity.id == item.id) {
                    // Zeroes upgradeLevel on the item stored in the slot, not on the argument.
                    Player.skillSlots[i].entity.upgradeLevel = 0;
                    GameHud.touchButtons[i].bindSource(Player.skillSlots[i]);
                    item.inQuickBar = true; 
                }
            }
        }
    }

    /**
     * Put an item into the first quick-bar slot holding a potion of the same
     * kind; if no such slot exists, hand it to Player.setSkill.
     */
    public static void placeItem(GameItem2 item) {
        // pending stays true unless a slot already holding an HP potion takes an HP item, or an MP
        // slot takes an MP item. The replaced item loses its inQuickBar flag first. With no match,
        // the item goes to Player.setSkill at index slotCount. Hotkeys are saved either way.
        pending = true;
        for (int i = 0; i < Player.skillSlots.length; i++) {
            if (Player.skillSlots[i].entity == null) {
                continue;
            }

            boolean compatible = Potion.isTypeHp(Player.skillSlots[i].entity.category)
                                 && Potion.isTypeHp(item.category);
            if (Potion.isTypeMp(Player.skillSlots[i].entity.category)
                && Potion.isTypeMp(item.category)) {
                compatible = true;
            }
            if (compatible) {
                Player.skillSlots[i].entity.inQuickBar = false; 
                Player.skillSlots[i].setEntity(item);
                GameHud.touchButtons[i].bindSource(Player.skillSlots[i]);
                pending = false;
                item.inQuickBar = true;
                break;
            }
        }
        // No compatible slot found
        if (pending) {
            Player.setSkill(slotCount, null, item);
        }
        SaveData.saveHotkeyPotions();
    }

    /**
     * Remove an item from the first quick-bar slot that displays it.
     */
    public static void removeItem(GameItem2 item) {
        pending = true;
        for (int i = 0; i < Player.skillSlots.length; i++) {
            // Matches on id only and stops at the first hit. slotCount drops by one, and the
            // potions' hotkeys are saved and then reloaded; the skills keep their slots.
            if (Player.skillSlots[i].entity != null && Player.skillSlots[i].entity.id == item.id) {
                Player.skillSlots[i].entity.inQuickBar = false; 
                Player.skillSlots[i].clear();
                GameHud.touchButtons[i].clearTarget();
                SaveData.saveHotkeyPotions();
                for (int j = 0; j < Player.skillSlots.length; j++) {
                    if (Player.skillSlots[j].entity != null) {
                        Player.setSkill(j, null, null);
                    }
                }
                slotCount--;
                SaveData.loadHotkeyPotions();
                return;
            }
        }
    }
}
