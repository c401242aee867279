/*
 * Holds the grid layout, labels and selection state for a HUD overlay, and passes its events
 * unchanged to the base overlay.
 */
package app.dialog;

import app.ui.HudOverlay;

public class ScrollSettings extends HudOverlay {


	int  marginLeft;
	int  marginTop;
	int  itemWidth;
	int  itemHeight;
	int  gap;
	int  columns;
	int  rows;
	int  maxItems;
	String labels[];


	public boolean enabled=true;
	public boolean keepOpen=false;
	public int selectedIndex = 0;



	@Override
	public void onEvent(int event)
	{
		super.onEvent(event); 
	}




}
