/*
 * Static helpers the game calls from everywhere: console output by level, requests for garbage
 * collection, the wall clock, device facts read from android.os.Build, and zero-filled int tables.
 * Every output method goes through out, which writes the level letter and the message to
 * System.out. The methods that share a level differ only in name. All the table makers pass to
 * newGrid, so a change there applies to every one of them.
 */
package app.util;

import android.os.Build;

import com.team.sttt.DebugConfig;

/**
 * Console logging, the wall clock, the device facts sent in the device-info packet, and the
 * int[rows][cols] tables that screens allocate for their slot positions. Messages go to the
 * console; debug lines only when DebugConfig.DEBUG is set.
 */
public class Log {

	private static void out(String level, String s) {
		// Writes to standard output, not to android.util.Log, so a line carries only this
		// one-letter level and no tag. error writes E, debug writes D, and every other output
		// method writes I.
		System.out.println(level + " " + s);
	}

	public static void error(String s) {
		out("E", s);
	}

	public static void debug(String s) {
		if (DebugConfig.DEBUG) {
			out("D", s);
		}
	}

	public static void info(String s) {
		out("I", s);
	}

	public static void write(String s) {
		out("I", s);
	}

	public static void log(String s) {
		out("I", s);
	}

	public static void print(String s) {
		out("I", s);
	}

	public static void println(String s) {
		out("I", s);
	}

	/** Asks for a garbage collection after large images were dropped. */
	public static void flush() {
		// System.gc only asks the runtime to collect. freeMemory makes the same request.
		System.gc();
	}

	public static void freeMemory() {
		System.gc();
	}

	/** Wall-clock milliseconds, comparable with times the server sends. */
	public static long currentTime() {
		return System.currentTimeMillis();
	}

	public static long currentTimeMillis() {
		return System.currentTimeMillis();
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	public static String getDeviceOs() {
		return "Android " + Build.VERSION.RELEASE;
	}

	/** Stable for one device and system build. */
	public static int getDeviceId() {
		// String.hashCode of the joined text can be negative, and two devices can share a value.
		// The id changes whenever a system update changes the fingerprint.
		return (Build.MANUFACTURER + Build.MODEL + Build.FINGERPRINT).hashCode();
	}

	public static int[][] newGrid(int rows, int cols) {
		// Java fills every cell with 0. A negative size throws NegativeArraySizeException.
		return new int[rows][cols];
	}

	public static int[][] createArray(int rows, int cols) {
		return newGrid(rows, cols);
	}

	public static int[][] createGrid(int rows, int cols) {
		return newGrid(rows, cols);
	}

	public static int[][] newIntMatrix(int rows, int cols) {
		return newGrid(rows, cols);
	}

	public static int[][] newIntTable(int rows, int cols) {
		return newGrid(rows, cols);
	}

	public static int[][] newTable(int rows, int cols) {
		return newGrid(rows, cols);
	}
}
