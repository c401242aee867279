/*
 * Keeps one shared list of projectiles. spawn adds one in the flying state, tickAll advances each
 * one and drops those marked finished, and paintAll draws them. setStateFor changes the state of
 * every projectile with a given sprite ID. The first time it reaches a projectile, it marks that
 * projectile finished and passes a skill built from that ID and its effectId to
 * GameScreen.spawnItemAt at the projectile's origin. The projectile then leaves the list on the
 * next tickAll.
 */
package game.entity;

import app.battle.GameScreen;
import app.skill.Skill;
import app.ui.HudOverlay;
import app.util.Graphics;
import app.util.ObjectList;

public class Projectile extends HudOverlay {
	public static final byte STATE_NONE = (byte) -1;
	public static final byte STATE_FLYING = 0;
	public static final byte STATE_HIT = 1;

	/**
	 * Shared by every static method here; clearAll empties it without spawning anything.
	 */
	public static ObjectList active = new ObjectList();

	public byte state;
	public int posX;
	public int age;
	public GameCharacter owner;
	public int originX;
	public int originY;
	public int lifeFrames;
	public short spriteId;
	public short effectId;
	boolean finished;

	public Projectile(short spriteId, short effectId, GameCharacter owner, int originX, int originY, int lifespan) {
		this.spriteId = spriteId;
		this.effectId = effectId;
		this.owner = owner;
		this.originX = originX;
		this.originY = originY;
		this.lifeFrames = lifespan;
		this.finished = false;
		this.state = STATE_FLYING;
	}

	@Override
	public void update() {
		// Counts ticks and wraps: the tick that reaches 2001 sets it back to 0.
		age++;
		if (age > 2000)
			age = 0;
	}

	@Override
	public void paint(Graphics g) {
        // A projectile whose state setStateFor has changed is no longer drawn, though it stays in
        // the list until tickAll removes it.
        if(state == STATE_FLYING)
            drawTileRow(g, originX, originY, lifeFrames);
	}

	public static void spawn(short spriteId, short effectId, GameCharacter owner, int originX, int originY, int lifespan) {
		Projectile projectile = new Projectile(spriteId, effectId, owner, originX, originY, lifespan);
		active.add(projectile);
	}

	public static void tickAll() {
		for (int i = 0; i < active.size(); i++) {
			Projectile projectile = (Projectile) active.get(i);
			if (projectile != null) {
				projectile.update();
				if (projectile.finished)
					active.remove(projectile);
			}
		}
	}

	public static void paintAll(Graphics g) {
		for (int i = 0; i < active.size(); i++) {
			Projectile projectile = (Projectile) active.get(i);
			if (projectile != null)
				projectile.paint(g);
		}
	}

	public static void setStateFor(short spriteId, byte state) {
		for (int i = 0; i < active.size(); i++) {
			Projectile projectile = (Projectile) active.get(i);
			if (projectile != null && projectile.spriteId == spriteId) {
                projectile.state = state;

                // The finished flag limits the spawnItemAt call to one per projectile, even if
                // setStateFor runs again for the same sprite ID.
                if(!projectile.finished) {
                		projectile.finished = true;
                		Skill skill = new Skill(spriteId);  
						skill.linkedId = projectile.effectId;
    
						ObjectList temp = new ObjectList();	
		    			GameScreen.spawnItemAt(spriteId, skill, projectile.owner, temp, projectile.originX, projectile.originY, projectile.lifeFrames );

                }
			}
		}
	}

	public static void clearAll() {
		active.clear();
	}

}
