/*
 * Static byte tables of small codes, from 0 to 5, with tableFor choosing the table for a kind
 * byte. Each table has three rows of differing lengths, so callers must keep their index within
 * the chosen row's length.
 */
package game.entity;

public class SpriteTable {
    public static final byte KIND_1 = 1;
    public static final byte KIND_2 = 2;
    public static final byte KIND_3 = 3;
    public static final byte KIND_4 = 4;
    public static final byte KIND_5 = 5;
    public static final byte KIND_6 = 6;
    public static final byte KIND_7 = 7;
    public static final byte KIND_8 = 8;
    public static final byte KIND_0 = 0;
    public static final byte ROW_SECOND = 1;
    public static final byte ROW_THIRD = 2;
    public static final byte ROW_LAST = 2;
    public static final byte ROW_FINAL = 2;
    public static final byte ROW_END = 2;
    public static final byte LEVEL_LOW = 1;
    public static final byte LEVEL_HIGH = 2;
    public static byte[][] typeTable1 = new byte[][]{
            {0, 0, 0, 0, 1, 1, 1, 1},
            {1, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2},
            {3, 3, 3, 3, 3, 3, 3, 3, 4, 4, 4, 4, 4, 4, 4, 4}
    };
    /**
     * Row 2 holds only four entries, fewer than the same row in typeTable1.
     */
    public static byte[][] typeTable2 = new byte[][]{
            {0, 0, 0, 0, 1, 1, 1, 1},
            {1, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2},
            {3, 3, 3, 3}
    };
    public static byte[][] typeTableDefault = new byte[][]{
            {0, 0, 0, 0, 1, 1, 1, 1},
            {1, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2},
            {0, 0, 0, 0, 1, 1, 1, 1}
    };
    public static byte[][] typeTable4 = new byte[][]{
            {0, 0, 0, 0, 1, 1, 1, 1},
            {1, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2},
            {3, 3, 3, 3, 3, 3, 3, 3, 4, 4, 4, 4, 4, 4, 4, 4}
    };
    public static byte[][] typeTable5 = new byte[][]{
            {0, 0, 0, 0, 1, 1, 1, 1},
            {1, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2},
            {3, 3, 3, 3, 3, 3, 3, 3, 4, 4, 4, 4, 4, 4, 4, 4}
    };
    /**
     * All three rows hold the same 16 entries.
     */
    public static byte[][] typeTable6 = new byte[][]{
            {0, 0, 0, 0, 1, 1, 1, 1, 3, 3, 3, 3, 4, 4, 4, 4},
            {0, 0, 0, 0, 1, 1, 1, 1, 3, 3, 3, 3, 4, 4, 4, 4},
            {0, 0, 0, 0, 1, 1, 1, 1, 3, 3, 3, 3, 4, 4, 4, 4}
    };
    /**
     * Rows have 8, 10 and 6 entries; row 1 rises to 2 and falls back to 0.
     */
    public static byte[][] typeTable7 = new byte[][]{
            {3, 3, 3, 3, 4, 4, 4, 4},
            {0, 0, 1, 1, 2, 2, 1, 1, 0, 0},
            {3, 3, 3, 5, 5, 5}
    };
    public static byte[][] typeTableExtra = new byte[][]{
            {3, 3, 3, 3, 4, 4, 4, 4},
            {0, 0, 1, 1, 2, 2, 1, 1, 0, 0},
            {3, 3, 3, 5, 5, 5}
    };

    /**
     * Kinds 1, 2, 4, 5, 6 and 7 get their own table; every other value, including 0, 3 and 8,
     * falls through to typeTableDefault, whose row 2 repeats row 0.
     */
    public static byte[][] tableFor(byte by) {
        return by == 1 ? typeTable1
                : by == 2 ? typeTable2
                : by == 4 ? typeTable4
                : by == 5 ? typeTable5
                : by == 6 ? typeTable6
                : by == 7 ? typeTable7
                : typeTableDefault;
    }
}
