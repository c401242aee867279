package game.entity;

import app.battle.GameScreen;
import app.skill.Skill;
import app.ui.HudOverlay;
import app.util.Graphics;
import app.util.ObjectList;

/**
 * All projectiles live in the shared active list, which tickAll, paintAll and setStateFor walk.
 */
public class Projectile extends HudOverlay {
	public static final byte STATE_NONE = (byte) -1;
	public static final byte STATE_FLYING = 0;
	public static final byte STATE_HIT = 1;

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

	public Projectile(short gId, short rId, GameCharacter owner, int xo, int yo, int lifespan) {
		this.spriteId = gId;
		this.effectId = rId;
		this.owner = owner;
		this.originX = xo;
		this.originY = yo;
		this.lifeFrames = lifespan;
		this.finished = false;
		this.state = STATE_FLYING;
	}

	@Override
	public void update() {
		age++;
		// age wraps to 0 after 2000.
		if (age > 2000)
			age = 0;
	}

	@Override
	public void paint(Graphics g) {
        // Only flying projectiles are painted.
        if(state == STATE_FLYING)
            drawTileRow(g, originX, originY, lifeFrames);
	}

	public static void spawn(short gId, short rId, GameCharacter owner, int xo, int yo, int lifespan) {
		Projectile sef = new Projectile(gId, rId, owner, xo, yo, lifespan);
		active.add(sef);
	}

	public static void tickAll() {
		for (int i = 0; i < active.size(); i++) {
			Projectile sef = (Projectile) active.get(i);
			if (sef != null) {
				sef.update();
				if (sef.finished)
					active.remove(sef);
			}
		}
	}

	public static void paintAll(Graphics g) {
		for (int i = 0; i < active.size(); i++) {
			Projectile sef = (Projectile) active.get(i);
			if (sef != null)
				sef.paint(g);
		}
	}

	/**
	 * Applies the state to every projectile with this sprite id. The first call spawns the hit
	 * item at the origin with an empty target list and the effect id as linkedId, and marks the
	 * projectile finished so tickAll removes it. Later calls only change state.
	 */
	public static void setStateFor(short gId, byte state) {
		for (int i = 0; i < active.size(); i++) {
			Projectile sef = (Projectile) active.get(i);
			if (sef != null && sef.spriteId == gId) {
                sef.state = state;

                if(!sef.finished) {
                		sef.finished = true;
                		Skill skill = new Skill(gId);  
						skill.linkedId = sef.effectId;
    
						ObjectList temp = new ObjectList();	
		    			GameScreen.spawnItemAt(gId, skill, sef.owner, temp, sef.originX, sef.originY, sef.lifeFrames );

                }
			}
		}
	}

	public static void clearAll() {
		active.clear();
	}

}
