/*
 * Declares a single refresh method with no arguments or result.
 */
package app.dialog;

public interface Refreshable {
   public void refresh();
}
