package app.ui;

/**
 * Plain edge holder; nothing here keeps left at most right or top at most bottom.
 */
public class Bounds {

   public int left;
   public int top;
   public int right;
   public int bottom;
   public int padding;
}
