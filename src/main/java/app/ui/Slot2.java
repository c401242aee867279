package app.ui;

/**
 * Holds a column and row with a byte kind; the empty constructor leaves all three at zero.
 */
public class Slot2 {
    public int column;
    public int row;
    public byte kind;

    public Slot2() {
    }

    public Slot2(int column, int row, byte kind) {
        this.column = column;
        this.row = row;
        this.kind = kind;
    }
}
