/*
 * Turns touch drags and page-key presses into a scroll offset, keeping a current position that
 * eases toward a target clamped to 0..maxPosition. Each update call first runs the animation step
 * and then key and vertical-drag input, so input made during one frame takes effect on the next.
 * Drag handlers record recent touch coordinates, move target and position together, and on release
 * may start a fling velocity that the animation step decays. Setting page to -1 marks free
 * scrolling that is tied to no page.
 */
package app.dialog;

import app.game.GameManager;
import app.util.MathUtil;
import app.util.ObjectList;

public class ScrollController {

	public int position;
	public int maxPosition;  
	public int left;
	public int top;
	public int width;
	public int viewSize;

	public int page;
	public int pageSize;

	public int target;
	private int velocity;

	public boolean dragging;
	private int frameCount;
	/**
	 * Last three touch coordinates, with the newest at index 0, used to measure per-frame motion
	 * and the fling speed on release.
	 */
	private int[] samples = new int[3];
	/**
	 * Touch coordinate at drag start; -1000 marks that the touch was held still, so the release
	 * test against it fails for any coordinate above -980.
	 */
	private int lastSample;
	public boolean wasFlinging;

	public int pageCount;

	public int padding;
	
	public int margin;
	
	public int overscroll;
	
	ObjectList owner;

	/**
	 * springVelocity carries the fractional remainder, in sixteenths, of the easing step between
	 * frames.
	 */
	int springDelta;
	int springVelocity;

	public ScrollController() {
		super();
	}

	public ScrollController(int left, int top, int width, int viewSize, int pageSize,
			int pageCount, int maxPosition, boolean clampMin) {
		super();
		this.left = left;
		this.top = top;
		this.width = width;
		this.viewSize = viewSize;
		this.pageSize = pageSize;
		this.pageCount = pageCount;
		this.maxPosition = maxPosition;
		// With clampMin set, a content size smaller than the view gives 0 instead of a negative
		// range.
		if (clampMin && this.maxPosition < 0)
		{
			this.maxPosition = 0;
		}
	}

	public void setMaxPosition(int max)
	{
		// Position and target are pulled down as well, so neither stays beyond a range that has
		// shrunk.
		this.maxPosition = max < 0 ? 0 : max;
		if (this.position > this.maxPosition)
		{
			this.position = this.maxPosition;
		}
		if (this.target > this.maxPosition)
		{
			this.target = this.maxPosition;
		}
	}

	public void moveByKeys() {
		boolean moved = false;
		if (GameManager.keyPressedState[0x02])
		{
			page--;
			// Paging up from the first page wraps to the last one, while paging down stops at the
			// last page.
			if (page < 0)
			{
				page = pageCount - 1;
			}
			GameManager.resetKeyPressed(0x02);
			GameManager.resetKeyPressed(0x04);
			moved = true;
		}
		else if (GameManager.keyPressedState[0x08])
		{
			page++;
			if (page > pageCount - 1)
			{
				page = pageCount - 1;
			}
			GameManager.resetKeyPressed(0x06);
			GameManager.resetKeyPressed(0x08);
			moved = true;
		}
		if (moved)
		{
			// Aims so the end of the chosen page sits mid-view, e.g. pageSize 100, viewSize 80,
			// page 2 gives 300 - 40 = 260 before clamping.
			target = ((page + 1) * pageSize) - (viewSize/2);
			if (target > maxPosition)
			{
				target = maxPosition;
			}
			if (target < 0)
			{
				target = 0;
			}
			// The first and last pages jump there at once rather than easing.
			if (page == pageCount - 1 || page == 0)
			{
				this.position = this.target;
			}
		}
		handleVerticalDrag();
	}

	public void handleVerticalDrag() {
		if (maxPosition <= 0) {
			return;
		}
		if (GameManager.touchDown[0])
		{
			if (!dragging && GameManager.isTouchInside(left, top, width, viewSize, 0))
			{
				for (int i = 0; i < samples.length;i++)
				{
					samples[i] = GameManager.touchY[0];
				}
				lastSample = GameManager.touchY[0];
				dragging = true;
				wasFlinging = (velocity != 0);
				velocity = 0;
			}
			else if (dragging)
			{
				frameCount++;
				if (frameCount > 5 && lastSample == GameManager.touchY[0] && !wasFlinging)
				{
					// After more than five frames with no motion, the release is no longer treated
					// as a short drag.
					lastSample = -1000;
				}
				int delta = GameManager.touchY[0] - samples[0];
				// Any real movement drops the page selection, which enables the fling branch on
				// release.
				if (delta != 0 && page != -1)
				{
					page = -1;
				}
				for (int i = samples.length - 1; i > 0;i--)
				{
					samples[i] = samples[i-1];
				}
				samples[0] = GameManager.touchY[0];
				target -= delta;
				if (target < 0)
				{
					target = 0;
				}
				if (target > maxPosition)
				{
					target = maxPosition;
				}
				// Drag at half speed while outside the allowed range
				if (position < 0 || position > maxPosition)
				{
					delta /= 2;
				}
				position -= delta;
			}
		}
		if (GameManager.touchClicked[0] && dragging)
		{
			int delta = GameManager.touchY[0] - samples[0];
			GameManager.touchClicked[0] = false;
			// A small move that started with no fling running just stops where it is.
			if (MathUtil.abs(delta) < 20 && MathUtil.abs(GameManager.touchY[0] - lastSample) < 20 && !wasFlinging && GameManager.touchDragged[0])
			{
				velocity = 0;
				target = position;
				lastSample = -1000;
				frameCount = 0;
			}
			else if (page != -1 && frameCount > 5)
			{
				frameCount = 0;
			}
			else if (page == -1 && !wasFlinging)
			{
				if (position < 0)
				{
					target = 0;
				}
				else if (position > maxPosition)
				{
					target = maxPosition;
				}
				else
				{
					int delta0 = GameManager.touchY[0] - samples[0];
					int delta1 = samples[0] - samples[1];
					int delta2 = samples[1] - samples[2];
					delta = delta0 + delta1 + delta2;
					
					// Only a summed move beyond 10 over the last frames flings, always at full
					// strength, e.g. a sum of 25 gives delta 10 and velocity -1000.
					delta = delta > 10? 10 : delta < -10? -10 : 0;
					velocity = -delta * 100;
				}
			}
			dragging = false;
			frameCount = 0;
			GameManager.touchClicked[0] = false;
		}
		// Position is clamped at the end of every call, so the half-speed overscroll never carries
		// over to the next frame.
		if (position <= 0) {
			position = 0;
		}
		if (position >= maxPosition) {
			position = maxPosition;
		}
	}

	/**
	 * Same scheme along the x axis, but unlike the vertical version it neither skips an empty
	 * range nor clamps position afterwards.
	 */
	public void handleHorizontalDrag() {
		if (GameManager.touchDown[0])
		{
			if (!dragging && GameManager.isTouchInside(left, top, width, viewSize, 0))
			{
				for (int i = 0; i < samples.length;i++)
				{
					samples[i] = GameManager.touchX[0];
				}
				lastSample = GameManager.touchX[0];
				dragging = true;
				wasFlinging = (velocity != 0);
				velocity = 0;
			}
			else if (dragging)
			{
				frameCount++;
				if (frameCount > 5 && lastSample == GameManager.touchX[0] && !wasFlinging)
				{
					lastSample = -1000;
				}
				int delta = GameManager.touchX[0] - samples[0];
				if (delta != 0 && page != -1)
				{
					page = -1;
				}
				for (int i = samples.length - 1; i > 0;i--)
				{
					samples[i] = samples[i-1];
				}
				samples[0] = GameManager.touchX[0];
				target -= delta;
				if (target < 0)
				{
					target = 0;
				}
				if (target > maxPosition)
				{
					target = maxPosition;
				}
				// Drag at half speed while outside the allowed range
				if (position < 0 || position > maxPosition)
				{
					delta /= 2;
				}
				position -= delta;
			}
		}
		if (GameManager.touchClicked[0] && dragging)
		{
			int delta = GameManager.touchX[0] - samples[0];
			GameManager.touchClicked[0] = false;
			if (MathUtil.abs(delta) < 20 && MathUtil.abs(GameManager.touchX[0] - lastSample) < 20 && !wasFlinging && GameManager.touchDragged[0])
			{
				velocity = 0;
				target = position;
				lastSample = -1000;
				frameCount = 0;
			}
			else if (page != -1 && frameCount > 5)
			{
				frameCount = 0;
			}
			else if (page == -1 && !wasFlinging)
			{
				if (position < 0)
				{
					target = 0;
				}
				else if (position > maxPosition)
				{
					target = maxPosition;
				}
				else
				{
					int delta0 = GameManager.touchX[0] - samples[0];
					int delta1 = samples[0] - samples[1];
					int delta2 = samples[1] - samples[2];
					delta = delta0 + delta1 + delta2;
					
					delta = delta > 10? 10 : delta < -10? -10 : 0;
					velocity = -delta * 100;
				}
			}
			dragging = false;
			frameCount = 0;
			GameManager.touchClicked[0] = false;
		}
	}

	public void updateAnimation()
	{
		if (velocity != 0 && !dragging)
		{
			// Velocity is scaled by 100, so -1000 moves 10 per frame and shrinks by a tenth each
			// frame, stopping once under 100 in size.
			target += velocity / 100;
			if (target < 0) {
				target = 0;
			} else if (target > maxPosition) {
				target = maxPosition;
			} else {
				position = target;
			}
			velocity = velocity * 9/10;
			if (velocity < 100 && velocity > -100)
			{
				velocity = 0;
			}
		}
		if (position != target && !dragging)
		{
			// Ease the position towards the target in 1/16 fixed-point steps
			springDelta = (target - position) << 2;
			springVelocity += springDelta;
			position += springVelocity >> 4;
			springVelocity &= 0x0F;
		}
	}

	public void update()
	{
		updateAnimation();
		moveByKeys();
	}
	
	public void setTargetPosition(int pos)
	{
		if (pos < 0)
		{
			pos = 0;
		}
		target = pos > maxPosition ? maxPosition : pos;
	}
	
	public void resetTarget()
	{
		target = 0;
	}

	/**
	 * Drops the fling momentum; the position still eases to the current target.
	 */
	public void stopScroll()
	{
		velocity = 0;
	}

	/**
	 * Pulls the position and the target back inside 0..maxPosition at once.
	 */
	public void snapToBounds()
	{
		if (position < 0)
		{
			position = 0;
		}
		if (position > maxPosition)
		{
			position = maxPosition;
		}
		setTargetPosition(target);
	}
	
	


}
