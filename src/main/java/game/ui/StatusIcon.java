/*
 * Holds one byte that says which buff an icon stands for.
 */
package game.ui;

/**
 * One buff icon of a character. GameCharacter.refreshBuffs adds one per active buff, in the
 * order attack (0), defence (1), speed (2), heal (3).
 */
public class StatusIcon {
	public byte type;
}
