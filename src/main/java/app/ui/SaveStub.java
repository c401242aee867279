/*
 * Declares the class SaveStub in app.ui with no fields or methods.
 */
package app.ui;

public class SaveStub {
}
