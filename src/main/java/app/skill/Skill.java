/*
 * Describes one castable skill on the caster's side: its ids, costs and the linked id that chooses
 * its animation and effects. copyFrom builds one from a Skill2 record. updateUsable derives the
 * usable flag from the Skill2 kind, looking up the parent skill in Player.activeSkillList for
 * kinds 5 and 6.
 */
package app.skill;

import app.util.Graphics;
import app.util.ObjectList;
import game.entity.Player;

public class Skill {
	public short kind;
	public short skillId;
	public short targetKind;
	public short subKind;
	public short level;
	public short range;
	public short linkedId;
	public int power;
	public int hits;
	public int damage;
	public int cost;
	public int cooldown;
	public long castTime;
	public ObjectList vecPos;
	public boolean usable;
	// Set for a skill cast without a target, so no target is picked for it.
	public boolean noTarget;

	public Skill(short spellId) {
		this.vecPos = new ObjectList("MainSkill vecpos");
		this.power = 0;
		this.hits = 0;
		this.usable = false;
		this.skillId = spellId;
		// The linked id is looked up from the skill id through Skill2.mapIconId rather than passed
		// in.
		this.linkedId = Skill2.mapIconId(this.skillId);
	}

	public Skill(short spellRef, int unused) {
		this.vecPos = new ObjectList("MainSkill vecpos");
		this.power = 0;
		this.hits = 0;
		this.usable = false;
		this.linkedId = spellRef;
		this.power = unused;
	}

	public Skill(short spellId, short linkedSkill) {
		this.vecPos = new ObjectList("MainSkill vecpos");
		this.power = 0;
		this.hits = 0;
		this.usable = false;
		this.skillId = spellId;
		this.linkedId = linkedSkill;
	}

	/**
	 * Returns null for null input. Otherwise it copies Skill2 values into differently named
	 * fields: variant into range, mana cost into power, max level into hits, cost time into level
	 * and gold cost into cooldown. Only kinds 5 and 6 take targetKind and subKind from the parent
	 * found by parentId. Every other kind sets both to -1.
	 */
	public static Skill copyFrom(Skill2 src) {
		Skill dst;
		if (src == null) {
			dst = null;
		} else {
			dst = new Skill(src.id, src.iconKey);
			dst.kind = src.groupId;
			dst.range = src.getVariant();
			dst.power = src.getCostMana();
			dst.hits = src.getMaxLevel();
			dst.level = src.getCostTime();
			dst.cooldown = src.getCostGold();
			if (src.kind != 5 && src.kind != 6) {
				dst.targetKind = -1;
				dst.subKind = -1;
			} else {
				Skill2 parent = Skill2.findSkillByGroup(src.parentId, Player.activeSkillList);
				dst.targetKind = parent.id;
				dst.subKind = parent.groupId;
			}
		}
		return dst;
	}

	public void playEffect(Graphics g, int screenX, int screenY, int frameIndex) {
		// Draws the skill's icon at the screen position with mode 4, passing the frame index and
		// the range field through.
		Skill2.drawIconById(g, (byte) 4, screenX, screenY, frameIndex, this.range);
	}

	/**
	 * Usable when the kind is 2, or when it is 5 or 6 and its parent in Player.activeSkillList
	 * exists with kind 2. For example, kind 5 with a kind-3 parent, or with no parent found, gives
	 * false.
	 */
	public void updateUsable(Skill2 data) {
		boolean ok = true;
		if (data.kind != 2) {
			if (data.kind == 5 || data.kind == 6) {
				Skill2 parent = Skill2.findSkillByGroup(data.parentId, Player.activeSkillList);
				if (parent == null || parent.kind != 2) {
					ok = false;
				}
			} else {
				ok = false;
			}
		}
		this.usable = ok;
	}

	public void setActive(boolean active) {
		this.usable = active;
	}
}
