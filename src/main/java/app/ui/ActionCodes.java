/*
 * Byte constants with no behaviour, in three groups whose values overlap: ACTION_11 to ACTION_43
 * hold 11 to 43, CODE_0 to CODE_14 hold 0 to 14, and SUB_0 to SUB_10 hold 0 to 10. Every name ends
 * in its own value, so a value alone does not tell which group it came from.
 */
package app.ui;

/**
 * Each field is static final with a constant value, so Java inlines it into callers at compile
 * time, and changing a value needs every user to be recompiled.
 */
public class ActionCodes {

   public static final byte ACTION_11 = 11;
   public static final byte ACTION_12 = 12;
   public static final byte ACTION_13 = 13;
   public static final byte ACTION_14 = 14;
   public static final byte ACTION_15 = 15;
   public static final byte ACTION_16 = 16;
   public static final byte ACTION_17 = 17;
   public static final byte ACTION_18 = 18;
   public static final byte ACTION_19 = 19;
   public static final byte ACTION_20 = 20;
   public static final byte ACTION_21 = 21;
   public static final byte ACTION_22 = 22;
   public static final byte ACTION_23 = 23;
   public static final byte ACTION_24 = 24;
   public static final byte ACTION_25 = 25;
   public static final byte ACTION_26 = 26;
   public static final byte ACTION_27 = 27;
   public static final byte ACTION_28 = 28;
   public static final byte ACTION_29 = 29;
   public static final byte ACTION_30 = 30;
   public static final byte ACTION_31 = 31;
   public static final byte ACTION_32 = 32;
   public static final byte ACTION_33 = 33;
   public static final byte ACTION_34 = 34;
   public static final byte ACTION_35 = 35;
   public static final byte ACTION_36 = 36;
   /**
    * CODE_0 sits among the ACTION constants but starts the CODE group by value; declaration order
    * has no effect on any value.
    */
   public static final byte CODE_0 = 0;
   public static final byte ACTION_37 = 37;
   public static final byte ACTION_38 = 38;
   public static final byte ACTION_39 = 39;
   public static final byte ACTION_40 = 40;
   public static final byte ACTION_41 = 41;
   public static final byte ACTION_42 = 42;
   public static final byte ACTION_43 = 43;
   public static final byte CODE_1 = 1;
   public static final byte CODE_2 = 2;
   public static final byte CODE_3 = 3;
   public static final byte CODE_4 = 4;
   public static final byte CODE_5 = 5;
   public static final byte CODE_6 = 6;
   public static final byte CODE_7 = 7;
   public static final byte CODE_8 = 8;
   public static final byte CODE_9 = 9;
   public static final byte CODE_10 = 10;
   public static final byte CODE_11 = 11;
   public static final byte CODE_12 = 12;
   public static final byte CODE_13 = 13;
   public static final byte CODE_14 = 14;
   /**
    * The SUB values 0 to 10 equal CODE_0 to CODE_10 one for one.
    */
   public static final byte SUB_0 = 0;
   public static final byte SUB_1 = 1;
   public static final byte SUB_2 = 2;
   public static final byte SUB_3 = 3;
   public static final byte SUB_4 = 4;
   public static final byte SUB_5 = 5;
   public static final byte SUB_6 = 6;
   public static final byte SUB_7 = 7;
   public static final byte SUB_8 = 8;
   public static final byte SUB_9 = 9;
   public static final byte SUB_10 = 10;

}
