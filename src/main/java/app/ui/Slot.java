/*
 * Simple holder for an index and two flags. A new slot starts with index -1 and unlocked.
 */
package app.ui;

public class Slot
{
    public int index;
    public boolean locked;
    public boolean active;

    public Slot() {
        this.index = -1;
        this.locked = false;
    }
}
