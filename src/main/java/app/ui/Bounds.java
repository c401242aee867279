package app.ui;

/**
 * One boss part as the boss data lists it: the part image number (smallIndex), two sizes and the
 * width (srcX) and height (srcY) of the region drawn from the part image.
 */
public class Bounds {

   public int width;
   public int height;
   public int srcX;
   public int srcY;
   public int smallIndex;
}
