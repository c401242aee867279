package com.team.sttt;

import app.util.Graphics;

/** scratch: logs clip changes */
class ProbeGraphics extends Graphics {
	static boolean on;
	@Override
	public void setClip(int x, int y, int w, int h) {
		if (on) {
			StackTraceElement[] st = new Throwable().getStackTrace();
			System.out.println("SETCLIP " + x + "," + y + " " + w + "x" + h + " tr=" + getTranslateX() + "," + getTranslateY() + " at " + st[1] + " < " + st[2] + " < " + st[3]);
		}
		super.setClip(x, y, w, h);
	}
	@Override
	public void clipRect(int x, int y, int w, int h) {
		if (on) {
			StackTraceElement[] st = new Throwable().getStackTrace();
			System.out.println("CLIPRECT " + x + "," + y + " " + w + "x" + h + " at " + st[1] + " < " + st[2]);
		}
		super.clipRect(x, y, w, h);
	}
}
