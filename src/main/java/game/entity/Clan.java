/*
 * Holds a character's clan data as plain public fields. roleName maps a role number to its title
 * in Strings.clanRoleNames.
 */
package game.entity;

import app.ui.Strings;

/**
 * A character's clan membership: the clan id, the character's role in it (0 is the highest; roles
 * below 3 carry a title shown above the name), the font colour index of the clan tag and the tag.
 */
public class Clan {
	public int id;
	public byte role;
	public int color;
	public String tag = "";

	/**
	 * Title of a clan role, or an empty string for a role without one.
	 */
	public static String roleName(int role) {
		// A role outside the table's bounds, such as -1 or a number past the end, gives the empty
		// string instead of throwing.
		if (role < 0 || role >= Strings.clanRoleNames.length) {
			return "";
		}
		return Strings.clanRoleNames[role];
	}
}
