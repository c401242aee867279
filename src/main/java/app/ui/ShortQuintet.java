/*
 * Stores a kind and four values, each cast to short, so ints outside -32768..32767 wrap around.
 */
package app.ui;

public class ShortQuintet {
    public short kind;
    public short valueA;
    public short valueB;
    public short valueC;
    public short valueD;

    public ShortQuintet(int kind, int valueA, int valueB, int valueC, int valueD) {
        this.kind = (short) kind;
        this.valueA = (short) valueA;
        this.valueB = (short) valueB;
        this.valueC = (short) valueC;
        this.valueD = (short) valueD;
    }
}
