/*
 * Holds one part set of Attributes slots whose count its kind fixes: 7, 11, 4, 7, 3 and 3 for
 * kinds 0 to 5. Any other kind leaves slots null. getSlotValue reads a code from the sets that
 * DataLoader parsed.
 */
package app.ui;

import game.entity.GameCharacter;

public class SlotSet {

    public static final byte KIND_0 = 0;
    public static final byte KIND_1 = 1;
    public static final byte KIND_2 = 2;
    public static final byte KIND_3 = 3;
    public static final byte KIND_4 = 4;
    public static final byte KIND_5 = 5;
    public Attributes[] slots;
    public int kind;


    public SlotSet(int kindIn) {
       this.kind = kindIn;
       if(kindIn == 0) {
          this.slots = new Attributes[7];
       }

       if(kindIn == 1) {
          this.slots = new Attributes[11];
       }

       if(kindIn == 2) {
          this.slots = new Attributes[4];
       }

       if(kindIn == 3) {
          this.slots = new Attributes[7];
       }

       if(kindIn == 4) {
          this.slots = new Attributes[3];
       }

       if(kindIn == 5) {
          this.slots = new Attributes[3];
       }

    }

    public static int getSlotValue(int typeIn, int kindIn, int paramId) {
        // DataLoader.slots must be filled first. The method maps kindIn and paramId through
        // GameCharacter.partOffsets to a slot index and returns that slot's code, or -1 for an
        // empty set.
        SlotSet set = DataLoader.slots[typeIn];
        if(set != null) {
           int index = GameCharacter.partOffsets[kindIn][paramId][0];
           return set.slots[index].code;
        } else {
           return -1;
        }
    }
}
