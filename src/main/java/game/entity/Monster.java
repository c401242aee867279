package game.entity;

import app.battle.GameScreen;
import app.game.GameManager;
import app.mapitem.SceneBackground;
import app.skill.Skill;
import app.skill.Skill2;
import app.skill.TargetChaser;
import app.ui.ImageFrame;
import app.ui.SpriteSheet;
import app.util.Graphics;
import app.util.Image;
import app.util.ImageData;
import app.util.MathUtil;
import app.util.ObjectList;
import game.effect.SkillEffect;
import game.effect.SpellEffect2;

/**
 * Map monster: reports kind 2. It queues skill events as TargetChaser entries, runs a knock-up
 * bounce when it dies, and draws an HP status icon and a four-quarter shadow.
 */
public class Monster extends GameCharacter {
	public static final byte DIR_LEFT = (byte) 0;
	public static final byte DIR_RIGHT = (byte) 1;
	public static final byte AGGRO_CHASE = (byte) 0;
	public static final byte AGGRO_DIRECT = (byte) 1;
	public static final byte ACT_NORMAL = (byte) 0;
	public static final byte ACT_ATTACK = (byte) 1;
	public static final byte ACT_COUNTING = (byte) 2;
	public static ImageData sharedPool = new ImageData();
	
    private boolean retreating;
    public boolean active = false;
	
	ImageFrame sprite3;
	int tickCount;
	int lastY;
	int hitCounter = 0;
	int targetIndex = -1;
    short spriteId;
	boolean moving;
	public boolean agitated = false;
	public ObjectList fireList = new ObjectList("mainmonster vecObjBeFire");
	public byte moveMode;
	public int slotCount;
	public int drawLayer;
	public boolean engaged;
    
	Image image;	
	
    boolean isHurt;
	
	/**
	 * Spawn, home, target and current position all start at the given point. The random start
	 * frame keeps monsters spawned together out of step, and setState(-1, -1) starts with no
	 * status icon or shadow.
	 */
	public Monster(int id, int x, int y) {
		type = 1;
		this.id = id;
		isHurt = false;
		moving = false;
		agitated = false;
		initX = x;
		initY = y;
		posX = x;
		posY = y;
		homeX = x;
		homeY = y;
		targetX = x;
		targetY = y;
		drawLayer = 1;
		frame = MathUtil.randomInt(5);
		setState((byte) -1, (short) -1);
	}
	
	@Override
	public byte getKind() {
		return 2;
	}
	
    /**
     * Finds the monster template in the info list matching the given ID.
     * Returns null if no match is found.
     * 
     * @param nId the template serial ID to look for
     */
    public static MonsterInfo  findTemplate(int nId) {
    	MonsterInfo info;    
        for (int i = 0; i < allInfo.size(); i++) {
            info = (MonsterInfo) allInfo.get(i);

            if (info.serial == nId) {
				return info;
            }
        }

        return null;
    }
	
	
    /**
     * Returns null when no template's serial matches rank. Category 2 gives a boss, passive
     * variants patrol, and every other template chases.
     */
    public static Monster create(int id, short rank, int x, int y, int fControl, int attackCount) {
        MonsterInfo info = findTemplate(rank);
        if (info == null) {
            return null;
        }

        // A nonzero attackCount replaces the template HP: a value of 500 with attackCount 0 gives
        // 500, and with attackCount 120 gives 120.
        int hp = info.value;
        if (attackCount != 0) {
            hp = attackCount;
        }

        if (info.category == 2) {
            return new BossMonster((short) info.serial, id, info.category, info.variant, info.name, x, y, hp, fControl, (short)10, info.cost);
        }

        if (MonsterInfo.isPassive(info.variant)) {
            return new PatrolMonster((short) info.serial, id, info.category, info.variant, info.name, x, y, hp, fControl, (short)10, info.cost);
        }

        return new ChaseMonster((short) info.serial, id, info.category, info.variant, info.name, x, y, hp, fControl, (short)10, info.cost);
    }

	@Override
    public void update() {
        super.update();
        tickAnim();
        tickRespawn();
        updateSortY();
        updateChatCounters();    
		moveBy(velX, velY);	
    }
    

    public void reset() {
        moveMode = -1;
        engaged = false;
        moving = false;
    }

    @Override
    public void onDeath() {
    }
    
    @Override
    public void onEnter() {
		if(GameScreen.focusActor.state != 4)
    		GameScreen.player.idleStep();
    }	
   
    @Override
    public void handleInput(int keyCode) {
		if(GameScreen.focusActor.state != 4)
    		GameScreen.player.processKey(keyCode);
		else GameScreen.setFocus((GameCharacter) null);
    }
    
    @Override
    public void onOverlayDone(Skill skill, ObjectList targets) {
    
    }
    
    

    public void dispatch(SpellEffect2 sef) {   
    	GameScreen.addActorGroup(sef, GameScreen.players);
    }
    
	
	 public void onIdle() {    	
	 }

	/**
	 * Starts the attack a queued event asked for: its skill is the one the attack spawns, and the
	 * monster turns to face the target.
	 */
	public void beginCast(GameCharacter castTarget, Skill castSkill) {
		skill = castSkill;
		face(castTarget, this);
	}
	
	@Override
    public void paint(Graphics g) {
    	int mirror = 2;
    	super.paint(g);    	
        if (visible) {            	
        	// Without a template, templateId itself is used as the sprite key.
        	MonsterInfo info = findTemplate(templateId);   
        	if(info == null)   
        		sprite3 = SpriteCache.getSpriteEntry((byte) 1, (short) templateId, SpriteCache.cacheGroup1000);
        	else {     		
        		sprite3 = SpriteCache.getSpriteEntry((byte) 1, info.rank, SpriteCache.cacheGroup1000); 
        	}
        	
    		// A state with no frame row falls back to row 0, and a frame past the end of its row
    		// restarts at 0.
    		int fs = state;
    		if(fs > frameTable.length - 1) {
    			frame = 0;
    			fs = 0;
    		}

    		if(frame > frameTable[fs].length-1) {
    			frame = 0;
    		}
    		if(isBusy()) {
    			frame = 0;
    			fs = 3;
    		}     	    	
        	if(sprite3.image != null) {
        		// The sheet stacks slotCount frames vertically: an image 192 tall with slotCount 4
        		// gives height 48.
        		if(this.width != Image.widthOf(sprite3.image.data))
        			width = Image.widthOf(sprite3.image.data);
        		if(this.height != Image.heightOf(sprite3.image.data) / slotCount)
        			height = Image.heightOf(sprite3.image.data) / slotCount;    
           	                		
        		if (GameScreen.isNearPlayer(posX, posY, width, height) || forceDraw) {
        			
        		int size = height;
        		// bottom | hcenter
        		int spawnAnchor = 33;
        		int yOffset;
                // While spawning, only riseClip pixels are drawn, anchored from the top and
                // shifted by riseOffset.
                if (spawning && spawnMode == 1) {                    							
                	size = riseClip;
                	// top | hcenter
                	spawnAnchor = 17;
                	yOffset = riseOffset;
        		} else {
        			yOffset = 0;
        		}
            	
				// The source row is height times the frame cell: height 48 and cell 2 start at y =
				// 96. Direction 2 draws mirrored.
				g.drawRegion(sprite3.image, 0, (height * frameTable[fs][frame]),  
                		this.width,
                		size, 
                		direction != 2 ? 0 : mirror, drawOffsetX + posX, yOffset + (posY + drawOffsetY), 
                		spawnAnchor);
				
				paintName(g, drawLayer);
				
				paintShadow(g);	
				}
    		}     	
        }
    }

    /**
     * Advances the current animation frame, takes the next queued event
     * when none is active and runs the death bounce unless the monster is fixed.
     */
    public void tickAnim() {
		frame++;
		// When the state-3 animation runs out, setState(resumeState, 118) runs.
		if(frame > frameTable[state].length-1 && state == 3) {
			setState(resumeState, 118);
		}

		if(chaser == null) {
			checkAutoAttack();
		}
		if(moveMode != 2) {
			followFocusTarget();
		}
    }
	
	/**
	 * Takes the oldest queued event and removes it from the queue before onOverlayDone runs.
	 */
	public void checkAutoAttack() {
    	if(chaseQueue.size() > 0) {    				
    		chaser = (TargetChaser) chaseQueue.get(0);
			followTarget = chaser.target;
			setTargetPos(followTarget, chaser.skill);
			chaseQueue.remove(0);
			skill = chaser.skill;				
			onOverlayDone(skill, chaser.targetList);	
		}   	
	}	
	
	@Override
    public void pushEvent(Skill skill, ObjectList targets) {           	  
    	// The struck event stays active until checkAutoAttack or onButton replaces it. The
    	// queued skill is rebuilt from its skillId only.
    	if(chaser != null)
    		chaser.strike();
    	Skill skill2 = new Skill(skill.skillId);
    	TargetChaser tf = new TargetChaser(this, targets, skill2);
	   	chaseQueue.add(tf);
    }
	
	
	
    /**
     * moveMode is decided only while it is -1, and reset makes it undecided again. Zero or
     * marked kinds and linear skills always go direct. Otherwise the monster chases within 200 px
     * horizontally and 20 px vertically, or 200 px for passive kinds: dx 150 and dy 30 chases only
     * when passive.
     */
    public void setTargetPos(GameCharacter target, Skill skill) {
    	if(followTarget != null) {
	    	int dx = target.posX - posX;
	    	int dy =  target.posY - posY;
	    	if(moveMode == -1) {
		    	if(!MonsterInfo.isZero(moveType)  && ! MonsterInfo.isMarked(moveType) ) {
		    		 if(SkillEffect.isProjectileType(skill.linkedId) ) 
		    			 moveMode = AGGRO_DIRECT;	    	
		    		 else {
		    			 int bar = 20;
		    			 if(MonsterInfo.isPassive(moveType)) {
		    				 bar = 200;
		    			 }
		    			 if(	MathUtil.abs(dx) < 200 && 
		    				MathUtil.abs(dy) < bar
		    			) {
		    				 moveMode =  AGGRO_CHASE;	
		    			 } else moveMode =  AGGRO_DIRECT;
		    		 }
		    	} else moveMode =  AGGRO_DIRECT;
	    	}
    	}
    }
	
	@Override
    public void onDamaged(int damage) {
        super.onDamaged(damage);
        visible = true;
        clearHiddenFlag();
    }
    
    /**
     * Returning home means the spawn point again.
     */
    @Override
    public void clearHiddenFlag() {
    	super.clearHiddenFlag();
    	agitated = false;
    	homeX = initX;
    	homeY = initY;
    	stopWander();
    }
    
    boolean isHurt2 = false;
    
    private long nextFlipTime = 0;
    
    /**
     * Death bounce: the monster is knocked up, bounces once on the ground
     * and is hidden after falling below the map.
     */
    private void followFocusTarget() {
    	int height3;
		if(dead) {
	  	setState(4, 13);	
			
	  	if(!MonsterInfo.isMarked(moveType)) {  		
	    	if(!isHurt2) {	  	
	    		setState((byte) -1, (short) -1);	  		
	    		if(direction == 2) 
	    			velX = MathUtil.randomInRange(3, 5);
	    		else velX = -MathUtil.randomInRange(3, 5);	  		
	    		velY = -MathUtil.randomInRange(5, 10);	  
	    		isHurt2 = true;
	    		retreating = true;
	    	} else {	    		
	    		velY++;	    		
	    		if(retreating) {   		
	    			if(	GameManager.bounds.contains(posX, posY, (byte) 1) || 
	    				GameManager.bounds.contains(posX, posY, (byte) 2)
	    			) {	    	    		
	        			velY = -(velY/2);
	        			retreating = false;
	        			nextFlipTime = GameManager.lastTimeMillis + 500L;
	    			}
	    		} else {
	    			if(GameManager.lastTimeMillis - nextFlipTime > 0L)
	    				retreating = true;
	    		}
	    	}	    	
	    	// The bottom limit is groundY + 256 when the map has no height, otherwise the map's
	    	// bottom + height. Below it the monster is hidden.
	    	height3 = GameManager.bounds.bottom == 0 ? SceneBackground.groundLine + 256 : GameManager.bounds.bottom + height;
	    	if(posY > height3) {
	    		velY = 0;
	    		visible = false;
	    		hitCounter = 0;
	    	}
			
	  	}
		} 
    }
    
	@Override
    public void onButton() {    	
        super.onButton();
		// The active event and then every queued event are spawned with skill. The queue
		// ends empty, and isHurt2 is cleared so the next death starts a new bounce.
		if(chaser != null && chaser.targetList != null && skill != null) {
			GameScreen.spawnItem(skill, Monster.this, chaser.targetList );
		}
		 while(chaseQueue.size() > 0) {			
		    	
			 chaser = (TargetChaser) chaseQueue.get(0);	    
			 if(chaser != null && chaser.targetList != null && skill != null) {
				 GameScreen.spawnItem(skill, Monster.this, chaser.targetList );
			 	}		    	
			 chaseQueue.remove(chaser);
		 }		 
		 chaser = null;		 
		 isHurt2 = false;			 
    			
    }

	/**
	 * Shows an icon bubble every 100 frames while the monster is below half health.
	 */
	public void tickRespawn() {
         // The HP ratio is in integer percent (hp 40 of maxHp 100 gives 40, shown), so maxHp must
         // be nonzero. The icon loads on the first eligible tick and is shown from later ticks, on
         // frames divisible by 100.
         if(active && spriteId >= 0 && !dead) {        	 
             if(((hp * 100) / maxHp) < 50) {   
            	 if(image != null) {            		 
            		 if(GameManager.frameCounter % 100 == 0) 
                		setInfo(" ", image, 0); 
            	 } else image = Skill2.loadIcon((byte) 4, spriteId).image;	             	 
             } 
         }
	}


	/**
	 * Action -1 clears the icon, bubble and shadow. ACT_COUNTING sets the icon id but leaves
	 * active unchanged. The shadow sheet depends on whether width is below 50.
	 */
	public void setState(byte action, short actionId) {
		animCycle = (short) MathUtil.randomInt(2);
		
		
		if(action == -1) {
			bubble = null;
			active = false;
			spriteId = -1;
			image = null;			
			shadowSprite = null;
		}else {
		   	if(action != ACT_COUNTING)
		    	active = true;
			spriteId = actionId;
			if(action == ACT_NORMAL) {	
				if(width < 50)
					shadowSprite = new SpriteSheet(179);
				else
					shadowSprite = new SpriteSheet(177);
			}else if(action == ACT_ATTACK) {
				if(width < 50)
					shadowSprite = new SpriteSheet(178);
				else
					shadowSprite = new SpriteSheet(176);								
			}
		}	 			
	}

	short animCycle;	
	public SpriteSheet shadowSprite;
	
	public void paintShadow(Graphics g){
		if(hidden || ! visible  || isHiddenFromMe() || spawning || !active)
			return;
		if(shadowSprite != null) {
			int animCycle2;		
			int shadowX = posX;
			int shadowY = posY;		
			// The shadow row advances every third animCycle step: animCycle 10 with 4 rows gives
			// 3.
			animCycle2 = animCycle / 3 % shadowSprite.frameCount;
			// The top-left quarter starts one shadow width left of posX and height/2 above it, so
			// the four quarters together are centred horizontally on posX.
			shadowX += drawOffsetX - shadowSprite.frameWidth;
			shadowY += drawOffsetY - shadowSprite.frameHeight - height/2;
			// four mirrored quarters around the monster
			shadowSprite.drawFromStart(animCycle2, shadowX,  shadowY, 0, 0, g);		
			shadowSprite.drawFromStart(animCycle2, shadowX + shadowSprite.frameWidth,  shadowY, 2, 0, g);
			shadowSprite.drawFromStart(animCycle2, shadowX,  shadowY + shadowSprite.frameHeight, 1, 0, g);
			shadowSprite.drawFromStart(animCycle2, shadowX + shadowSprite.frameWidth,  shadowY + shadowSprite.frameHeight, 3, 0, g);
		}		
	}
	private void updateChatCounters() {
        if(active) {
			animCycle++;
			// animCycle stays within 0..100 while active.
			if(animCycle > 100)
				animCycle = 0;
        }
	}
}
