package game.entity;

/**
 * A value with a maximum and a secondary value clamped to the maximum,
 * plus a display text that depends on the type.
 */
public class StatusIndicator {

    public static final byte TYPE_NONE  = 0;
    public static final byte TYPE_ICON  = 1;
    public static final byte TYPE_BAR   = 2;
    public static final byte TYPE_LABEL = 3;
  
    public short    value;
    public short    max;
    public short    min;

    /** Type flag (TYPE_ICON, TYPE_BAR, TYPE_LABEL) */
    public byte     type;

    public String   text;

    public StatusIndicator(byte type) {
        this.type = type;
    }

    /**
     * Set numbers and adjust for min/max.
     */
    public void update(short newValue, short newMax, short newMin) {
        
        // min is clamped down to max, so update(5, 10, 12) stores min 10. For TYPE_BAR, value
        // indexes LABELS and must be 0 to 8. TYPE_ICON looks up a monster template by value.
        this.value = newValue;
        this.max = newMax;
        this.min = newMin;
        // Clamp min to max
        if (this.min > this.max) {
            this.min = this.max;
        }

        if (this.type == TYPE_ICON) {
           MonsterInfo m = Monster.findTemplate(newValue);
            this.text = m.name;
        } else if (this.type == TYPE_BAR) {
            
            this.text = LABELS[(int) value];
        }
    }

     
    public static String[] LABELS ={
        "aa","bb","cc","dd","ee","ff","gg","hh","jj"
    };


}
