/*
 * Holds a text with an index and a style byte, all set once by the constructor.
 */
package app.ui;

public class TextEntry {
   public String text;
   public int index;
   public byte style;

   public TextEntry(int indexIn, String textIn, byte styleIn) {
      this.text = textIn;
      this.index = indexIn;
      this.style = styleIn;
   }
}
