/*
 * One static flag, written by key handling and read by other code through the class.
 */
package core;

/**
 * System key state. backPressed is true from the system back key's press until its release.
 */
public class SystemEvents {
	public static boolean backPressed = false;
}
