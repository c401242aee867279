/*
 * Abstract SurfaceView that runs the frame loop and turns touches into game pointer events.
 * surfaceCreated starts a DrawThread that locks the canvas about every 40 ms and calls onDraw.
 * onDraw renders GameMidlet.gameView, then updates it, ticks Account and updates dataReceiver, so
 * game logic runs on the draw thread once per frame. The constructor picks an integer zoom from
 * the display size and stores the screen size in game pixels in static fields. Touch coordinates
 * are divided by the same zoom before reaching the abstract pointer methods that subclasses
 * implement.
 */
package com.team.sttt;

import app.packet.Account;
import app.game.GameManager;
import app.util.Graphics;
import app.util.Log;
import app.util.ScreenBuffer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

@SuppressWarnings("deprecation")
public abstract class GameSurface extends SurfaceView implements SurfaceHolder.Callback {
	public static Resources resources;
	private DrawThread drawThread;
	public static Context context;
	public Display display;
	public static GameSurface instance;
	public static Activity activity;
	/**
	 * True while a second pointer is down; it makes ACTION_UP report pointer 1 instead of pointer
	 * 0.
	 */
	boolean secondPointerDown;
	/**
	 * Milliseconds the last frame took, which DrawThread uses to size its sleep.
	 */
	long frameTime;

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (drawThread.isAlive()) {
			drawThread.setRunning(false);
			try {
				drawThread.join();
			} catch (InterruptedException e) {
			}
		}
		drawThread = new DrawThread(this);
		drawThread.setRunning(true);
		drawThread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only clears the flag without waiting; the loop exits after its current frame.
		if (drawThread.isAlive()) {
			drawThread.setRunning(false);
		}
	}
	
	public boolean isReady(){
		return true;
	}
	protected abstract void pointerPressed(int x, int y, int pointerId);
	protected abstract void pointerDragged(int x, int y, int pointerId);
	protected abstract void pointerReleased(int x, int y, int pointerId);
	
	public void setCanvasAct(Activity act){
		activity = act;
	}
	/**
	 * activity must be set before getSize, which reads the window manager from it, so
	 * GameMidlet.instance must already be assigned. The draw thread is created here but started
	 * only in surfaceCreated.
	 */
	public GameSurface(Context context) {
		super(context);
		GameSurface.context = context;
		instance = this;
		setCanvasAct(GameMidlet.instance);
		
		drawThread = new DrawThread(this);

		resources = getResources();
		getSize();
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
		getHolder().addCallback(this);
	}

	public GameSurface() {
		super(GameMidlet.instance);
	}

	/**
	 * Screen size in game pixels, that is, device pixels divided by the zoom and rounded up, plus
	 * its halves and quarters.
	 */
	public static int screenWidth;
	public static int screenHeight;
	public static int halfWidth;
	public static int halfHeight;
	public static int quarterWidth;
	public static int quarterHeight;
	public static ScreenBuffer buffer = new ScreenBuffer();
	@Override
	protected void onDraw(Canvas canvas) {
		buffer.setCanvas(canvas);
		GameMidlet.gameView.render((buffer));
		GameMidlet.gameView.update();
		Account.tick();
		GameManager.dataReceiver.update();
		super.onDraw(canvas);
	}
	
	
	public void getSize() {
		display = activity.getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		computeZoom(screenWidth, screenHeight);
	}

	/**
	 * Picks the zoom from the pixel count, and a small screen forces 1. For 1280x720 (921600
	 * pixels, at least 1280*568), the zoom is 3, so screenWidth is (1280+2)/3 = 427 and
	 * screenHeight is (720+2)/3 = 240. For 1920x1080 the zoom is 4, giving 480x270.
	 */
	private void computeZoom(int width, int height) {
		if (width * height >= 2560 * 1440) {
			Graphics.zoomLevel = 6;
		} else if (width * height >= 1920 * 1080) {
			Graphics.zoomLevel = 4;
		} else if (width * height >= 1334 * 750) {
			Graphics.zoomLevel = 4;
		} else if (width * height >= 1280 * 568) {
			Graphics.zoomLevel = 3;
		} else if (width * height >= 800 * 480) {
			Graphics.zoomLevel = 2;
		} else {
			Graphics.zoomLevel = 1;
		}
		
		if (GameManager.isSmallScreen()){
			Graphics.zoomLevel = 1;
		}

		screenWidth = (width + Graphics.zoomLevel - 1) / Graphics.zoomLevel;
		screenHeight = (height + Graphics.zoomLevel - 1) / Graphics.zoomLevel;

		halfWidth = screenWidth / 2;
		halfHeight = screenHeight / 2;
		quarterWidth = screenWidth / 4;
		quarterHeight = screenHeight / 4;
		Log.info("mGraphics.zoomLevel " + Graphics.zoomLevel);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		
		switch (event.getAction()) {
		// First pressed :

		case MotionEvent.ACTION_DOWN:
			pointerPressed((int) event.getX(0) / Graphics.zoomLevel,
					(int) event.getY(0) / Graphics.zoomLevel, 0);
			break;
		case 261://MotionEvent.ACTION_POINTER_2_DOWN:
			secondPointerDown = true;
			pointerPressed((int) event.getX(1) / Graphics.zoomLevel,
					(int) event.getY(1) / Graphics.zoomLevel, 1);
			break;
		case 262://MotionEvent.ACTION_POINTER_2_UP:
			secondPointerDown = false;
			pointerReleased((int) event.getX(1) / Graphics.zoomLevel,
					(int) event.getY(1) / Graphics.zoomLevel, 1);
			break;
		case MotionEvent.ACTION_UP:
			// When the second pointer was still marked down, the final up is reported as pointer
			// 1.
			if (secondPointerDown) {
				secondPointerDown = false;
				pointerReleased((int) event.getX(0) / Graphics.zoomLevel,
						(int) event.getY(0) / Graphics.zoomLevel, 1);
				break;
			}
			pointerReleased((int) event.getX(0) / Graphics.zoomLevel,
					(int) event.getY(0) / Graphics.zoomLevel, 0);

			break;
		case MotionEvent.ACTION_MOVE:
			
			// Drag events are sent only for pointer ids 0 and 1.
			if (event.getPointerCount() == 2) {
				for (int size = 0; size < event.getPointerCount() && size < 2; size++) {
					if (event.getPointerId(size) < 2) {
						pointerDragged(
								(int) event.getX(event.getPointerId(size))
										/ Graphics.zoomLevel,
								(int) event.getY(event.getPointerId(size))
										/ Graphics.zoomLevel, event.getPointerId(size));
					}
				}
			} else if (event.getPointerCount() == 1
					&& event.getPointerId(0) < 2) {
				pointerDragged((int) event.getX(0) / Graphics.zoomLevel,
						(int) event.getY(0) / Graphics.zoomLevel, event.getPointerId(0));			
				
			}

			break;
		case 5://MotionEvent.ACTION_POINTER_1_DOWN:
			secondPointerDown = true;
			pointerPressed((int) event.getX(0) / Graphics.zoomLevel,
					(int) event.getY(0) / Graphics.zoomLevel, 0);
			break;
		case 6://MotionEvent.ACTION_POINTER_1_UP:
			pointerReleased((int) event.getX(0) / Graphics.zoomLevel,
					(int) event.getY(0) / Graphics.zoomLevel, 0);
			break;

		}

		return true;
	}

	@SuppressLint("WrongCall")
	public class DrawThread extends Thread {

		/**
		 * Volatile, so that setRunning called from the UI thread is seen by the loop on this
		 * thread.
		 */
		private volatile boolean running = false;
		private GameSurface gameSurface;
		private SurfaceHolder surfaceHolder;

		public DrawThread(GameSurface surface) {
			gameSurface = surface;
			surfaceHolder = gameSurface.getHolder();
		}

		public void setRunning(boolean run) {
			running = run;
		}

		@Override
		public void run() {
			long tickCount = 0L;
			Looper.prepare();
			while (running) {
				tickCount = System.currentTimeMillis();
				Canvas canvas = surfaceHolder.lockCanvas();

				// lockCanvas returns null while the surface is unavailable; the frame is then
				// skipped but the thread still sleeps.
				if (canvas != null) {
					gameSurface.onDraw(canvas);
					// after done drawing and updating, unlock the canvas
					surfaceHolder.unlockCanvasAndPost(canvas);
				}
				frameTime = System.currentTimeMillis() - tickCount;
				// aim for one frame every 40 ms
				try {
					// A 15 ms frame sleeps 25 ms. A 55 ms frame sleeps only 1 ms, so slow frames
					// are not made up.
					if (frameTime < 40) {
						Thread.sleep(40 - frameTime);
					} else
						Thread.sleep(1);
				} catch (InterruptedException e) {
				}
			}
		}

	}
}
