/*
 * A one-method callback that takes no argument and returns nothing.
 */
package app.dialog;

/**
 * Action of a widget. When a widget that carries one is activated, run is called before any other
 * dispatch.
 */
public interface Bitmap {
	void run();
}
