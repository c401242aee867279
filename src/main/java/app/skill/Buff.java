/*
 * Holds the state of one buff: its effect id, kind, level, delay and the character it is tied to.
 * The constructor starts it in state 2 with index -1.
 */
package app.skill;

import app.game.GameManager;
import app.ui.SpriteSheet;
import app.util.Graphics;
import app.util.ObjectList;
import game.entity.GameCharacter;

public class Buff {
	public static final short MAX_KIND = 1003;
	public short kind;
	public int delay;
	public int level;
	public int count;
	long startTime;
	SpriteSheet owner;
	public short effectId;
	public byte slot;
	int power;
	int range;
	int cost;
	int duration;
	int stage;
	int ticks;
	byte state = 1;
	int index;
	public boolean active = false;
	public ObjectList effectBuff = new ObjectList("MainBuff vecEffBuff");
	GameCharacter mainBuff = new GameCharacter();
	boolean done = false;
	boolean flag = false;

	public Buff(short effectId) {
		this.effectId = effectId;
		this.slot = 0;
		this.state = 2;
		this.index = -1;
		short kind = this.effectId;
	}

	public void setDelay(int delay) {
		// The start time is taken from the game's last frame time, so the delay counts from the
		// moment it is set, not from construction.
		this.startTime = GameManager.lastTimeMillis;
		this.delay = delay;
	}

	public void setKind(short kind) {
		this.kind = kind;
	}

	public void attachTo(GameCharacter target) {
	}

	/**
	 * Replaces the placeholder character created with the field, so later uses see the given
	 * character.
	 */
	public void setMainBuff(GameCharacter main) {
		this.mainBuff = main;
	}

	public void applyEffect(Graphics g, int clipX, int clipY) {
		if (!active && owner == null) {
		}
	}
}
