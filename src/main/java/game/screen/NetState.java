/*
 * A single global switch that marks the local character as offline.
 */
package game.screen;

/**
 * While offline is true the local character sends no skill, menu or talk request to the server.
 */
public class NetState {
	public static boolean offline = false;
}
