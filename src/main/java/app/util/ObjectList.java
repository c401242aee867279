/*
 * Keeps the elements in an array with a live count, so slots from count onward always hold null.
 * Every method locks the instance, and the aliases call one another while holding that lock, which
 * Java's reentrant monitors allow. Adding appends through insert, and removing shifts the tail
 * down through remove(int). The array only grows, doubling when full. Removal and clear null out
 * the freed slots rather than shrinking the array.
 */
package app.util;

/**
 * Growable list of objects in the manner of the J2ME Vector, with both the Vector names and the
 * short ones. Every method is synchronized, as Vector's were: lists are filled from the network
 * and save threads and drained on the draw thread. Index and element arguments come in Vector's
 * order: set, insert and setElementAt take the element first and the index second.
 */
public class ObjectList {
	/** Label given by the creator, e.g. "GameScr Vecplayers", to tell lists apart in a debugger. */
	String name;
	private Object[] elements;
	/**
	 * Number of live elements. Slots 0 to count - 1 hold them in order.
	 */
	private int count;

	public ObjectList() {
		elements = new Object[10];
	}

	public ObjectList(String name) {
		this();
		this.name = name;
	}

	public synchronized int size() {
		return count;
	}

	/**
	 * null for an index outside 0 to size() - 1: the callers read a selection of -1 or past the
	 * end as "no item" (ShopPanel, ShopTab, InventoryPanel, ChatMessage).
	 */
	public synchronized Object get(int index) {
		if (index < 0 || index >= count) {
			return null;
		}
		return elements[index];
	}

	/** Throws ArrayIndexOutOfBoundsException for an index outside 0 to size() - 1, as Vector did. */
	public synchronized Object elementAt(int index) {
		if (index < 0 || index >= count) {
			throw new ArrayIndexOutOfBoundsException(index + " >= " + count);
		}
		return elements[index];
	}

	public synchronized Object firstElement() {
		return get(0);
	}

	public synchronized void add(Object o) {
		insert(o, count);
	}

	public synchronized void addElement(Object o) {
		insert(o, count);
	}

	/** Places o at index and moves the elements from index on one place up. */
	public synchronized void insert(Object o, int index) {
		if (index > count) {
			throw new ArrayIndexOutOfBoundsException(index + " > " + count);
		}
		if (count == elements.length) {
			// count equals the capacity here and is at least 10, so doubling never gives zero: the
			// eleventh add grows 10 slots to 20.
			Object[] grown = new Object[count * 2];
			System.arraycopy(elements, 0, grown, 0, count);
			elements = grown;
		}
		// Shifts the tail up one place. Inserting at count copies nothing, so appending needs no
		// shift. Example: inserting x at 1 into [a, b, c] copies b and c to 2 and 3, giving [a, x,
		// b, c].
		System.arraycopy(elements, index, elements, index + 1, count - index);
		elements[index] = o;
		count++;
	}

	public synchronized void set(Object o, int index) {
		if (index >= count) {
			throw new ArrayIndexOutOfBoundsException(index + " >= " + count);
		}
		elements[index] = o;
	}

	public synchronized void setElementAt(Object o, int index) {
		set(o, index);
	}

	public synchronized void remove(int index) {
		if (index >= count) {
			throw new ArrayIndexOutOfBoundsException(index + " >= " + count);
		}
		count--;
		// Closes the gap by moving the count - index elements after it down one place: removing
		// index 1 of [a, b, c] leaves [a, c].
		System.arraycopy(elements, index + 1, elements, index, count - index);
		// Empties the freed last slot so the list holds no reference to the removed object.
		elements[count] = null;
	}

	public synchronized void removeAt(int index) {
		remove(index);
	}

	public synchronized void removeElementAt(int index) {
		remove(index);
	}

	/** Removes the first element that equals o; nothing happens when there is none. */
	public synchronized void remove(Object o) {
		for (int i = 0; i < count; i++) {
			// Matches with equals, so a different object that is equal, such as an equal String,
			// is removed too. A null o matches the first null element.
			if (o == null ? elements[i] == null : o.equals(elements[i])) {
				remove(i);
				return;
			}
		}
	}

	public synchronized void removeElement(Object o) {
		remove(o);
	}

	public synchronized void clear() {
		for (int i = 0; i < count; i++) {
			elements[i] = null;
		}
		count = 0;
	}

	public synchronized void removeAllElements() {
		clear();
	}
}
