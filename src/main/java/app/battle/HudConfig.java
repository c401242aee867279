/*
 * One global switch, read by whatever screen checks it.
 */
package app.battle;

/**
 * HUD switches. While hideMainButton is set, GameHud keeps its main button hidden.
 */
public class HudConfig {
	public static boolean hideMainButton = false;
}
