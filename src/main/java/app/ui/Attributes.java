/*
 * Plain holder for a short code, a byte level and a byte of flags.
 */
package app.ui;

public class Attributes {
    public short code;
    public byte level;
    public byte flags;
}
