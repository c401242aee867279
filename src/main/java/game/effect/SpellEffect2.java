/*
 * Plays one battle spell effect whose whole behaviour is picked by the numeric kind stored in the
 * inherited counter field. The constructor places the effect at the target, or at a positive x and
 * y passed in shotCount and lastHit. It then runs setOffsets, initByKind and layoutOrbit in that
 * order, and calls onComplete at once when the owner or the explicit point is out of the player's
 * view. Each tick dispatches on the kind to move, age particles or spawn screen effects, and
 * onDraw dispatches the same way to draw. onComplete either finishes the effect, first applying
 * stored hits through onLoad and onReset when setPosition gave a positive x and then lowering
 * target flags in cleanup, or, for pending kinds, opens a closing stage that the next onComplete
 * ends.
 */
package game.effect;

import app.battle.GameScreen;
import app.game.GameManager;
import app.data.GameData;
import game.entity.ActorState;
import game.entity.GameCharacter;
import game.entity.MonsterInfo;
import app.ui.ImageBank;
import app.ui.LightningEffect;
import app.ui.SpriteSheet;
import app.util.Graphics;
import app.util.MathUtil;
import app.util.ObjectList;

public class SpellEffect2 extends BattleEffect {
    /**
     * Kind codes for counter. tick, onDraw, initByKind and cleanup switch on the literal numbers,
     * not on these names, so changing a value here changes no behaviour unless the matching case
     * labels change too.
     */
    public static final short SPELL_D = 31;
    public static final short SPELL_E = 32;
    public static final short SPELL_F = 33;
    public static final short SPELL_G = 34;
    public static final short SPELL_H = 35;
    public static final short SPELL_I = 36;
    public static final short SPELL_J = 37;
    public static final short SPELL_K = 38;
    public static final short SPELL_L = 39;
    /**
     * STATE_50 equals the kind of the companion effect that initStatic attaches to a non-passive
     * target and restoreState later stops.
     */
    public static final short STATE_50 = 50;
    public static final short STATE_100 = 100;
    public static final short STATE_101 = 101;
    public static final short STATE_102 = 102;
    public static final short STATE_103 = 103;
    public static final short STATE_104 = 104;
    public static final short STATE_105 = 105;
    public static final short STATE_106 = 106;
    public static final short STATE_201 = 201;
    public static final short STATE_202 = 202;
    public static final short STATE_203 = 203;
    public static final short STATE_204 = 204;
    public static final short STATE_205 = 205;
    public static final short STATE_301 = 301;
    public static final short STATE_302 = 302;
    public static final short STATE_303 = 303;
    public static final short STATE_304 = 304;
    /**
     * KIND_n equals n. Several of these kinds (1-6, 9, 11) raise a flag on the target in
     * initByKind that cleanup lowers again at teardown.
     */
    public static final short KIND_1 = 1;
    public static final short KIND_2 = 2;
    public static final short KIND_3 = 3;
    public static final short KIND_4 = 4;
    public static final short KIND_5 = 5;
    public static final short KIND_6 = 6;
    public static final short KIND_7 = 7;
    public static final short KIND_8 = 8;
    public static final short KIND_9 = 9;
    public static final short KIND_10 = 10;
    public static final short KIND_11 = 11;
    public static final short KIND_12 = 12;
    public static final short KIND_13 = 13;
    public static final short KIND_14 = 14;
    public static final short KIND_15 = 15;
    public static final short KIND_16 = 16;
    public static final short KIND_17 = 17;
    public static final short KIND_18 = 18;
    public static final short KIND_19 = 19;
    public static final short KIND_20 = 20;
    public static final short KIND_21 = 21;
    public static final short KIND_22 = 22;
    public static final short KIND_23 = 23;
    /**
     * SPELL_A to SPELL_D (28-31) share initSpells, tickSpells and renderSpells; they differ only
     * in sheet, trail id and arrival value.
     */
    public static final short SPELL_A = 28;
    public static final short SPELL_B = 29;
    public static final short SPELL_C = 30;
    /**
     * Kinds 403, 405 and 406 end through burst on their first active tick, 404 may start inactive
     * through layoutOrbit, and 402 waits in its pending stage until stopped or timed out.
     */
    public static final short STATE_401 = 401;
    public static final short STATE_402 = 402;
    public static final short STATE_403 = 403;
    public static final short STATE_404 = 404;
    public static final short STATE_405 = 405;
    public static final short STATE_406 = 406;
    public static final short STATE_407 = 407;
    /**
     * Filled only by initSpells: spriteIndexA is the trail effect id that tickSpells passes to
     * spawnTrail, and spriteIndexB is the last argument it passes to moveToward.
     */
    public short spriteIndexA;
    public short spriteIndexB;
    public long spawnTime;
    /**
     * Ticks left while active is false; tick decrements it and calls onComplete once it is zero or
     * below. Only initBeamTarget gives it a value (110), so an inactive effect of any other kind
     * ends on its first tick.
     */
    int waitCounter;
    /**
     * Set true by layoutOrbit at the end of construction and set false again only for kind 404
     * when a matching group effect exists. While false, tick only counts waitCounter down and
     * onDraw draws nothing.
     */
    boolean active;
    /**
     * Spawn offset from the owner, set by setOffsets for kinds 12-15, 201 and 202 and added to the
     * owner position by initF, initG, initTrail and initBeam; other kinds keep 0.
     */
    int offsetX4;
    int offsetY4;
    /**
     * Both start at -1 and change only through setPosition. onComplete reads only targetX2: when
     * it is positive, teardown first applies stored hits and reactions.
     */
    int targetX2;
    int targetY2;
    int anchorIndex;
    /**
     * True when the constructor received a positive shotCount or lastHit. The owner-based init
     * methods then keep that explicit position instead of moving the effect to the owner.
     */
    boolean hasCustomPos;
    /**
     * Set once a falling passive target in tickFollow reaches solid ground, so the fall is applied
     * only until then.
     */
    boolean landed;
    /**
     * Extra x and y shift that renderBlink passes to drawShifted; tickFollow sets it to (0, 10)
     * once the target is non-passive or stands on a solid point.
     */
    int spinX;
    int spinY;
    /**
     * Time limit that tick checks against elapsed milliseconds divided by 100, so 30 ends the
     * effect after about 3000 ms; -1 disables the check.
     */
    public short lifeSeconds;
    /**
     * GameManager.lastTimeMillis at construction, set only when both target and sourcePoints are
     * non-null.
     */
    public long startTime;
    /**
     * Makes the first onComplete open a closing stage instead of ending: tickCount restarts at 0,
     * pending and timed turn false, and restoreState runs. Kinds 4, 50 and 402 set it, and the
     * next onComplete finishes them.
     */
    boolean pending;
    /**
     * Gates the lifeSeconds limit. The constructor sets it and the closing stage clears it, so
     * that stage lasts until its own tick code calls onComplete or stopped is set.
     */
    boolean timed;
    /**
     * Ticks per frame in the looping draws: 4 by default, 2 for kinds 22 and 303. With 4 and a
     * 3-frame sheet, tickCount 10 shows frame 10 / 4 % 3 = 2.
     */
    int frameDelay;
    /**
     * Set by GameCharacter.stopEffect or by a skill whose linked effect this is; the next tick
     * runs onComplete, which ends the effect or, for a pending kind, starts its closing stage.
     */
    public boolean stopped;
    /**
     * Where GameCharacter paints this effect: 0 behind the target, 1 in front of it.
     */
    public int layer = 1;

    /**
     * Positive shotCount and lastHit do two jobs: they are stored in the inherited fields of those
     * names and used as the explicit x and y of the effect. Zero or negative values leave the
     * effect at the target. counter is the kind that selects all later behaviour.
     */
    public SpellEffect2(int counter, GameCharacter owner, GameCharacter target, short lifeSeconds, ObjectList sourcePoints, int shotCount, int lastHit) {
        targetX2 = -1;
        targetY2 = -1;
        anchorIndex = -1;
        hasCustomPos = false;
        landed = false;
        spinX = 0;
        spinY = 0;
        this.counter = counter;
        this.owner = owner;
        this.lifeSeconds = lifeSeconds;
        this.sourcePoints = sourcePoints;
        this.target = target;
        if (shotCount > 0) {
            this.shotCount = shotCount;
        }
        if (lastHit > 0) {
            this.lastHit = lastHit;
        }
        // Without a target or a source list nothing is initialised: active stays false and
        // waitCounter stays 0, so the first tick calls onComplete.
        if (this.target == null || this.sourcePoints == null) {
            return;
        }
        this.startTime = GameManager.lastTimeMillis;
        this.holdTicks = 0;
        this.posX = this.target.posX;
        // The default position sits just below the target's top: posY 100 with height 30 gives 75.
        this.posY = (this.target.posY - this.target.height) + 5;
        // An explicit x turns the effect toward the target: facingA is 2 when x is at or left of
        // target.posX, else 0. Without an explicit x the facing follows owner.direction, 2 for
        // direction 0.
        if (shotCount > 0) {
            this.hasCustomPos = true;
            this.posX = shotCount;
            if (this.target != null) {
                this.facingA = this.posX <= this.target.posX ? 2 : 0;
            } else if (owner != null) {
                this.facingA = owner.direction == 0 ? 2 : 0;
            }
        } else if (owner != null) {
            this.facingA = owner.direction == 0 ? 2 : 0;
        }
        if (lastHit > 0) {
            this.hasCustomPos = true;
            this.posY = lastHit;
        }
        // facingB is the opposite of facingA (0 and 2 swap); initVolley and initBlades read it
        // when an explicit position was given.
        this.facingB = this.facingA != 0 ? 0 : 2;
        // A fadeTime of 1 shows and applies each damage value whole; initBlades raises it to 5 to
        // split damage.
        this.fadeTime = 1;
        this.pending = false;
        this.timed = true;
        this.frameDelay = 4;
        // Offsets must be set before initByKind, because its init methods add them to the owner
        // position.
        if (owner != null) {
            setOffsets((byte) owner.direction);
        }
        // initByKind runs before layoutOrbit so that, for kind 404, a found group effect overrides
        // the position initBeamTarget computed.
        initByKind();
        layoutOrbit();
        // The effect survives construction only when its owner counts as visible (no actor found,
        // no player, the owner is the player, it is near the player, or forceDraw) and, when both
        // an explicit x and y were passed, the 20 by 20 box around that point is near the player.
        // Otherwise onComplete runs at once: a non-pending kind ends, and a pending kind enters
        // its closing stage.
        GameCharacter ownerActor = owner != null ? GameScreen.findActorOfType(owner.id, owner.type) : null;
        boolean ownerVisible = ownerActor == null || GameScreen.player == null || ownerActor == GameScreen.player || GameScreen.isNearPlayer(ownerActor.posX - (ownerActor.width / 2), ownerActor.posY - ownerActor.height, ownerActor.width, ownerActor.height) || ownerActor.forceDraw;
        boolean keepRunning = (shotCount == 0 || lastHit == 0 || GameScreen.isNearPlayer(this.posX - 10, this.posY - 10, 20, 20)) && ownerVisible;
        if (keepRunning) {
            return;
        }
        onComplete();
    }

    /**
     * Kinds whose hits and reactions go to every entry of sourcePoints in onLoad and onReset; all
     * other kinds use only the target's own entry.
     */
    public static boolean isFlying(int kind) {
        return kind == 304 || kind == 404 || kind == 20 || kind == 21 || kind == 105 || kind == 106;
    }

    /**
     * Only targetX2 is read later: a positive x makes onComplete apply stored hits before
     * teardown.
     */
    public void setPosition(int x, int y) {
        this.targetX2 = x;
        this.targetY2 = y;
    }

    /**
     * Returns lifeSeconds minus the milliseconds elapsed since startTime, narrowed to short; for
     * example, 30 with 20 ms elapsed gives 10.
     */
    public short layoutRing() {
        return (short) (this.lifeSeconds - (GameManager.lastTimeMillis - this.startTime));
    }

    @Override
    public void onReset() {
        // A single-target kind puts its target into state (3, 10). A flying kind puts each
        // untriggered entry's actor into state (3, 9) and triggers the entry with fadeTime.
        // Entries whose actor cannot be found stay untriggered.
        if (!isFlying(this.counter)) {
            this.target.setState(3, 10);
            return;
        }
        for (int i = 0; i < this.sourcePoints.size(); i++) {
            ActorState actorState = (ActorState) this.sourcePoints.get(i);
            if (!actorState.triggered) {
                GameCharacter character = GameCharacter.findActor(actorState.id, actorState.type);
                if (character != null) {
                    character.setState(3, 9);
                    actorState.trigger(this.fadeTime);
                }
            }
        }
    }

    @Override
    public void onTargetAdded(ActorState actorState) {
        onSourceAdded(actorState);
        actorState.trigger(this.fadeTime);
    }

    @Override
    public void onComplete() {
        // Without a pending stage this is teardown. Particle and trail lists are emptied, hits may
        // be applied, cleanup resets target flags, and finished together with tickCount -1 marks
        // the effect done.
        if (!this.pending) {
            if (this.particles.size() > 0) {
                this.particles.clear();
            }
            if (this.trailPoints.size() > 0) {
                this.trailPoints.clear();
            }
            // A positive targetX2, set through setPosition, makes teardown apply the stored hits
            // and reactions first.
            if (this.targetX2 > 0) {
                onLoad(this.sourcePoints);
                onReset();
            }
            cleanup();
            this.finished = true;
            this.tickCount = -1;
            return;
        }
        // Pending branch: the closing stage starts from tickCount 0 with no time limit, and the
        // next onComplete takes the teardown branch because pending is now false.
        this.tickCount = 0;
        this.pending = false;
        this.timed = false;
        restoreState();
    }

    /**
     * Undoes by kind what initByKind set on the target: buff flags for 1-6, 9, 11 and 34-38, the
     * follow from kind 32, and buffH from 302. Kinds 9 and 302 also spawn a closing effect, and
     * kinds without a case leave nothing to undo.
     */
    private void cleanup() {
        switch (this.counter) {
            case 1:
                this.target.buffA = false;
                break;
            case 2:
                this.target.buffB = false;
                break;
            case 3:
                this.target.buffC = false;
                break;
            case 4:
                this.target.buffF = false;
                break;
            case 5:
                this.target.buffD = false;
                break;
            case 6:
                this.target.buffJ = false;
                this.target.buffI = false;
                break;
            // Kind 9 ends with the same actor effect 34 that triggerBlast spawned, but with 1000
            // instead of 2000 as the last argument.
            case 9:
                this.target.buffG = false;
                GameScreen.spawnActorEffect(34, 0, this.target.posX, this.target.posY - 5, this.target, 0, 0, 1000);
                break;
            case 11:
                this.target.buffE = false;
                break;
            case 32:
                this.target.stopFollow();
                break;
            // Kinds 34 to 37 call refreshBuffs after each flag change, both in initByKind and
            // here, so refreshBuffs always sees the flag in its new state.
            case 34:
                this.target.buffAttack = false;
                this.target.refreshBuffs();
                break;
            case 35:
                this.target.buffDefense = false;
                this.target.refreshBuffs();
                break;
            case 36:
                this.target.buffSpeed = false;
                this.target.refreshBuffs();
                break;
            case 37:
                this.target.buffHeal = false;
                this.target.refreshBuffs();
                break;
            case 38:
                this.target.buffK = false;
                this.target.buffI = false;
                break;
            // Repeats the effect that fireMissile spawned, at x + 15 when the target's direction
            // is 0 and at x - 15 otherwise.
            case 302:
                this.target.buffH = false;
                int x = this.target.posX;
                GameScreen.spawnEffect(39, (this.target.direction == 0 ? 15 : -15) + x, this.target.posY, 0, 0);
                break;
        }
    }

    /**
     * The closing stage of kind 4 stops the kind-50 effect that initStatic attached to a
     * non-passive target.
     */
    private void restoreState() {
        if (this.counter == 4) {
            this.target.stopEffect(50);
        }
    }

    @Override
    public void onSourceAdded(ActorState actorState) {
        // Null entries, already-triggered entries, and entries whose actor is missing, dead or
        // removed get nothing: no text, no hit effects and no hp change.
        if (actorState == null || actorState.triggered) {
            return;
        }
        GameCharacter character = GameCharacter.findActor(actorState.id, actorState.type);
        if (character == null || character.dead || character.removed) {
            return;
        }
        // damage is the number shown and, when positive, the hp loss. hpAfter is the hp value that is
        // set, and only when it is below current hp. Zero shows nothing. A negative value is shown
        // but leaves hp alone.
        if (actorState.damage > 0) {
            // Positive damage pushes the actor, with the owner passed along.
            character.setPush((byte) 1, this.owner);
        }
        SkillEffect.showHitEffects(actorState, character, this.owner);
        // The text colour is 5 for the main player and 1 for everyone else.
        int color = character.isMainPlayer ? 5 : 1;
        String str = "" + actorState.damage;
        // With fadeTime above 1 each call shows and removes only a share of damage. For example,
        // damage 50 with fadeTime 5 shows "10" and takes 10 hp, still only while hpAfter is below
        // current hp.
        if (this.fadeTime > 1) {
            str = "" + (actorState.damage / this.fadeTime);
        }
        if (actorState.damage != 0) {
            GameScreen.addText(str, character.posX, character.posY - character.height, (byte) color);
        }
        if (actorState.damage > 0) {
            if (actorState.hpAfter < character.hp) {
                if (this.fadeTime > 1) {
                    character.setBar((byte) 0, character.hp - (actorState.damage / this.fadeTime));
                } else {
                    character.setBar((byte) 0, actorState.hpAfter);
                }
            }
            // markHit runs for any positive damage, even when hpAfter is not below current hp.
            character.markHit();
        }
        // Runs for every entry that passed the guards, whatever its damage.
        SkillEffect.removeIfDead(actorState);
    }

    @Override
    public void onLoad(ObjectList objectList) {
        // A null or empty list applies nothing.
        if (objectList == null || objectList.size() == 0) {
            return;
        }
        if (isFlying(this.counter)) {
            for (int i = 0; i < objectList.size(); i++) {
                onSourceAdded((ActorState) objectList.get(i));
            }
            return;
        }
        // A single-target kind looks up the entry that matches the target's id and type. If there
        // is none, onSourceAdded ignores the null result.
        onSourceAdded(ActorState.findById(objectList, this.target.id, this.target.type));
    }

    @Override
    public void tick() {
        // A stop request is handled before everything else, even while inactive, and takes one
        // tick: the flag is cleared and onComplete runs.
        if (this.stopped) {
            this.stopped = false;
            onComplete();
            return;
        }
        if (!this.active) {
            this.waitCounter--;
            if (this.waitCounter <= 0) {
                onComplete();
                return;
            }
            return;
        }
        // tickCount counts ticks since the start or since the closing stage began. It is
        // incremented before any kind logic, so the first active tick sees 1, and it wraps from
        // 301 back to 0.
        this.tickCount++;
        if (this.tickCount > 300) {
            this.tickCount = 0;
        }
        // Ends when (now - startTime) / 100 reaches lifeSeconds. For example, startTime 1000,
        // lifeSeconds 25 and now 3600 give 26, so onComplete runs; lifeSeconds 0 ends the effect
        // on its first active tick.
        if (this.lifeSeconds > -1 && this.timed && (GameManager.lastTimeMillis - this.startTime) / 100 >= this.lifeSeconds) {
            onComplete();
            return;
        }
        // Per-tick behaviour by kind. Kinds without a case, such as the flag kinds 1-3, do nothing
        // here and end only through the time limit or stopped.
        switch (this.counter) {
            case 4:
                tickFollow();
                return;
            // Kind 7 moves the effect to the target's feet on each tick.
            case 7:
                this.posX = this.target.posX;
                this.posY = this.target.posY;
                return;
            case 8:
                tickJ();
                return;
            case 10:
                tickDrop();
                return;
            case 12:
                playAnim();
                return;
            case 13:
            case 201:
                tickTrail();
                return;
            case 14:
                tickF();
                return;
            case 15:
                tickG();
                return;
            case 16:
                tickSplash();
                return;
            case 17:
                tickVolley();
                return;
            case 18:
                tickH();
                return;
            case 19:
                strike();
                return;
            case 20:
                explodeAll();
                return;
            case 21:
                tickI();
                return;
            case 28:
            case 29:
            case 30:
            case 31:
                tickSpells();
                return;
            case 50:
                tickLoop();
                return;
            case 100:
                tickSpawn();
                return;
            case 101:
                tickB();
                return;
            case 102:
                tickC();
                return;
            case 103:
                tickD();
                return;
            case 104:
                tickE();
                return;
            case 105:
                healAll();
                return;
            case 106:
                repairAll();
                return;
            case 202:
                tickBeam();
                return;
            // Kinds 203 and 204 spawn their effect and finish in the same tick.
            case 203:
            case 204:
                shockwaveAt();
                onComplete();
                return;
            case 205:
                tickAura();
                return;
            case 304:
                tickSeek();
                return;
            case 401:
                tickBlades();
                return;
            case 402:
                tickGlow();
                return;
            case 403:
                burst();
                return;
            case 404:
                tickBeamTarget();
                return;
            case 405:
                burst();
                return;
            case 406:
                burst();
                return;
            case 407:
                tickK();
                return;
            default:
                return;
        }
    }

    @Override
    public void onDraw(Graphics graphics) {
        // Nothing is drawn while inactive, which covers kind 404 while it waits out waitCounter.
        if (!this.active) {
            return;
        }
        switch (this.counter) {
            // These kinds draw a looping animation just above the target's head, at posY - height
            // - 5.
            case 1:
            case 2:
            case 3:
            case 5:
            case 11:
            case 32:
                this.frameSetA.drawFromStart((this.tickCount / this.frameDelay) % this.frameSetA.frameCount, this.target.posX, (this.target.posY - this.target.height) - 5, 0, 33, graphics);
                return;
            case 4:
                renderBlink(graphics);
                return;
            case 6:
                // Kind 6 shifts 10 px left when buffK is also set, and kind 38 shifts 10 px right
                // when buffJ is set, so the two sit side by side. Both lift 10 px for targets
                // whose type is not 1 and 5 px otherwise.
                this.frameSetA.drawFromStart((this.tickCount / this.frameDelay) % this.frameSetA.frameCount, (this.target.buffK ? -10 : 0) + this.target.posX, (this.target.posY - this.target.height) - (this.target.type != 1 ? 10 : 5), 0, 33, graphics);
                return;
            case 7:
                renderLabel(graphics);
                return;
            case 8:
                renderJ(graphics);
                return;
            case 10:
                renderDrop(graphics);
                return;
            case 12:
                renderCustom(graphics);
                return;
            case 13:
            case 201:
                renderTrail(graphics);
                return;
            case 14:
                renderF(graphics);
                return;
            case 15:
                renderG(graphics);
                return;
            case 16:
                renderSplash(graphics);
                return;
            case 17:
                renderVolley(graphics);
                return;
            case 18:
                renderH(graphics);
                return;
            case 22:
                renderPair(graphics);
                return;
            case 23:
                renderWith(graphics, false);
                return;
            case 28:
            case 29:
            case 30:
            case 31:
                renderSpells(graphics);
                return;
            case 38:
                this.frameSetA.drawFromStart((this.tickCount / this.frameDelay) % this.frameSetA.frameCount, (this.target.buffJ ? 10 : 0) + this.target.posX, (this.target.posY - this.target.height) - (this.target.type != 1 ? 10 : 5), 0, 33, graphics);
                return;
            case 39:
                renderWith(graphics, false);
                return;
            case 50:
                this.frameSetA.drawFromStart((this.tickCount / this.frameDelay) % this.frameSetA.frameCount, this.target.posX, this.target.posY, 0, 33, graphics);
                return;
            case 100:
                renderSpawn(graphics);
                return;
            case 101:
                renderA(graphics);
                return;
            case 102:
                renderC(graphics);
                return;
            case 103:
                renderD(graphics);
                return;
            case 104:
                renderE(graphics);
                return;
            case 202:
                renderBeam(graphics);
                return;
            case 301:
                renderFlash(graphics);
                return;
            case 303:
                renderSwarm(graphics);
                return;
            case 304:
                renderSeek(graphics);
                return;
            case 401:
                renderBlades(graphics);
                return;
            case 402:
                renderGlow(graphics);
                return;
            case 404:
                renderBeamTarget(graphics);
                return;
            case 407:
                renderK(graphics);
                return;
            default:
                return;
        }
    }

    /**
     * Only the listed projectile kinds get an offset: direction 0 gives (7, -7), and any other
     * direction gives (-8, -7).
     */
    private void setOffsets(byte direction) {
        switch (this.counter) {
            case 12:
            case 13:
            case 14:
            case 15:
            case 201:
            case 202:
                if (direction == 0) {
                    this.offsetX4 = 7;
                    this.offsetY4 = -7;
                    return;
                } else {
                    this.offsetX4 = -8;
                    this.offsetY4 = -7;
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Kind 12 starts at the owner unless an explicit position was passed, and it takes its sprite
     * from the owner's part image.
     */
    private void initGhost() {
        if (!this.hasCustomPos) {
            this.posX = this.owner.posX;
            this.posY = this.owner.posY;
        }
        this.spriteId = this.owner.partImageId(2, 3);
        this.frameSet = new SpriteSheet(2);
        this.speed = 10;
        setupTarget(this.speed, this.target);
        this.seqIndex = 2;
        this.phase = 0;
    }

    private void playAnim() {
        seekStep(this.spriteId, (short) 0, false, false);
    }

    /**
     * Nothing is drawn before startTick or while spriteId is -1. Otherwise the owner part image
     * and the angle frame from frameSet are drawn together.
     */
    private void renderCustom(Graphics graphics) {
        if (this.tickCount < this.startTick || this.spriteId == -1) {
            return;
        }
        ImageBank.drawFrame(graphics, this.spriteId, this.offsetX + this.posX, this.offsetY + this.posY, this.facingA, 0);
        this.frameSet.drawFrame(this.angleIndex, this.posX + this.drawDx, this.posY + this.drawDy, this.mirror, graphics);
    }

    /**
     * Kind 4 sets buffF on the target and enters a pending stage, so the effect holds until it is
     * stopped or times out and then plays its closing shake.
     */
    private void initStatic() {
        if (!this.hasCustomPos) {
            this.posX = this.target.posX;
            this.posY = this.target.posY;
        }
        // A non-passive target also gets a kind-50 effect with lifeSeconds -1, which has no time
        // limit and is stopped by restoreState.
        if (!MonsterInfo.isPassive(this.target.moveType)) {
            this.target.addEffect(50, this.owner, (short) -1, 0, 0, this.sourcePoints, -1, -1);
        }
        this.holdTicks = 1;
        this.frameSetA = new SpriteSheet(44);
        this.pending = true;
        this.target.buffF = true;
        this.startTick = 10;
        this.velY = 5;
    }

    /**
     * While buffF is set, the effect follows the target's x. The pending stage lets a passive
     * target fall. The closing stage shakes the target for startTick ticks, then ends and spawns
     * effect 30.
     */
    private void tickFollow() {
        if (this.target != null && this.target.buffF) {
            this.posX = this.target.posX;
        }
        if (!this.pending) {
            if (this.tickCount < this.startTick) {
                // Even ticks move the target 2 px one way and odd ticks move it 2 px back, so over
                // each full pair its x returns to where it was.
                this.target.posX += this.tickCount % 2 == 0 ? 2 : -2;
                return;
            } else {
                // This onComplete takes the teardown branch, because the closing stage already
                // cleared pending, and cleanup then lowers buffF.
                onComplete();
                GameScreen.spawnEffect(30, this.posX, this.posY, 0, this.facingA);
                return;
            }
        }
        // a passive target falls until it lands on solid ground
        if (this.tickCount > this.startTick && MonsterInfo.isPassive(this.target.moveType) && !this.landed) {
            // The fall speed grows by 1 per tick and is capped at 10.
            this.velY++;
            if (this.velY > 10) {
                this.velY = 10;
            }
            // On landing, the new y is floored to a tile boundary: with tileSize 16, posY 90 and
            // velY 8 give 98 / 16 * 16 = 96.
            if (GameManager.bounds.isSolidAt(this.posX, this.posY + this.velY)) {
                this.target.posY = ((this.target.posY + this.velY) / GameData.tileSize) * GameData.tileSize;
                this.velY = 0;
                this.posY = this.target.posY;
                this.landed = true;
                GameScreen.spawnEffect(30, this.posX, this.posY, 0, this.facingA);
            } else {
                GameCharacter gameCharacter = this.target;
                gameCharacter.posY += this.velY;
                this.posY = this.target.posY;
            }
        }
        // The shift (0, 10) is applied at once for a non-passive target, and for a passive one
        // only when its point is solid.
        if (!MonsterInfo.isPassive(this.target.moveType) || (MonsterInfo.isPassive(this.target.moveType) && GameManager.bounds.isSolidAt(this.posX, this.posY))) {
            this.spinY = 10;
            this.spinX = 0;
        }
    }

    /**
     * Pending stage: frame 0 blinks on even ticks until startTick - 3, then frames 1 and 2
     * alternate every frameDelay ticks. The closing stage runs in reverse: alternation until
     * startTick - 5, then the blink. With frameDelay 4, ticks 0-3 show frame 1 and ticks 4-7 show
     * frame 2.
     */
    private void renderBlink(Graphics graphics) {
        if (this.pending) {
            if (this.tickCount < this.startTick - 3) {
                if (this.tickCount % 2 == 0) {
                    this.frameSetA.drawShifted(0, this.posX, this.posY, this.spinX, this.spinY, 0, 33, graphics);
                }
            } else {
                this.frameSetA.drawShifted((this.tickCount / this.frameDelay) % 2 == 0 ? 1 : 2, this.posX, this.posY, this.spinX, this.spinY, 0, 33, graphics);
            }
        } else if (this.tickCount < this.startTick - 5) {
            this.frameSetA.drawShifted((this.tickCount / this.frameDelay) % 2 == 0 ? 1 : 2, this.posX, this.posY, this.spinX, this.spinY, 0, 33, graphics);
        } else if (this.tickCount % 2 == 0) {
            this.frameSetA.drawShifted(0, this.posX, this.posY, this.spinX, this.spinY, 0, 33, graphics);
        }
    }

    /**
     * Kind 7 draws at the target's feet plus 5 and spawns effect 31 once every 20 global frames,
     * passing holdTicks.
     */
    private void renderLabel(Graphics graphics) {
        this.frameSetA.drawFromStart((this.tickCount / this.frameDelay) % this.frameSetA.frameCount, this.target.posX, this.target.posY + 5, 0, 33, graphics);
        if (GameManager.frameCounter % 20 == 0) {
            GameScreen.spawnEffect(31, this.target.posX, this.target.posY + 5, this.holdTicks, 0);
        }
    }

    /**
     * Activates the effect. For kind 404 it scans TeleportGroup.godbirdGroup for an effect with
     * the same owner and counter 78. A match makes this effect inactive at that effect's position,
     * and a later match overrides an earlier one.
     */
    private void layoutOrbit() {
        this.active = true;
        if (this.counter != 404) {
            return;
        }
        for (int i = 0; i < TeleportGroup.godbirdGroup.size(); i++) {
            BattleEffect battleEffect = (BattleEffect) TeleportGroup.godbirdGroup.get(i);
            if (battleEffect != null && battleEffect.owner != null && battleEffect.owner == this.owner && battleEffect.counter == 78) {
                this.active = false;
                this.posX = battleEffect.posX;
                this.posY = battleEffect.posY;
            }
        }
    }

    /**
     * Sets up sprites, position and target flags per kind, and cleanup lowers each flag raised
     * here at teardown. Kinds 19, 20, 105 and 106 have no case because they finish on their first
     * tick.
     */
    private void initByKind() {
        switch (this.counter) {
            case 1:
                this.frameSetA = new SpriteSheet(164);
                this.target.buffA = true;
                return;
            case 2:
                this.frameSetA = new SpriteSheet(165);
                this.target.buffB = true;
                return;
            case 3:
                this.frameSetA = new SpriteSheet(166);
                this.target.buffC = true;
                return;
            case 4:
                initStatic();
                return;
            case 5:
                this.frameSetA = new SpriteSheet(162);
                this.target.buffD = true;
                return;
            case 6:
                this.frameSetA = new SpriteSheet(194);
                this.target.buffI = true;
                this.target.buffJ = true;
                return;
            case 7:
                this.frameSetA = new SpriteSheet(37);
                return;
            case 8:
                initJ();
                return;
            case 9:
                triggerBlast();
                return;
            case 10:
                initDrop();
                return;
            case 11:
                this.frameSetA = new SpriteSheet(168);
                this.target.buffE = true;
                return;
            case 12:
                initGhost();
                return;
            case 13:
            case 201:
                initTrail();
                return;
            case 14:
                initF();
                return;
            case 15:
                initG();
                return;
            case 16:
                initSplash();
                return;
            case 17:
                initVolley();
                return;
            case 18:
                initH();
                return;
            case 21:
                initI();
                return;
            case 22:
                this.frameSetA = new SpriteSheet(206);
                this.frameDelay = 2;
                return;
            case 23:
                this.frameSetA = new SpriteSheet(205);
                return;
            case 28:
            case 29:
            case 30:
            case 31:
                initSpells();
                return;
            case 32:
                this.frameSetA = new SpriteSheet(168);
                this.target.follow(this.owner);
                return;
            // Kind 33 moves the target to the effect's position once and has no per-tick, draw or
            // cleanup step.
            case 33:
                this.target.setPosition(this.posX, this.posY);
                return;
            case 34:
                this.target.buffAttack = true;
                this.target.refreshBuffs();
                return;
            case 35:
                this.target.buffDefense = true;
                this.target.refreshBuffs();
                return;
            case 36:
                this.target.buffSpeed = true;
                this.target.refreshBuffs();
                return;
            case 37:
                this.target.buffHeal = true;
                this.target.refreshBuffs();
                return;
            case 38:
                this.frameSetA = new SpriteSheet(210);
                this.target.buffI = true;
                this.target.buffK = true;
                return;
            case 39:
                this.frameSetA = new SpriteSheet(205);
                return;
            case 50:
                this.frameSetA = new SpriteSheet(167);
                this.pending = true;
                return;
            case 100:
                initSpawn();
                return;
            // Kind 101 shares kind 17's volley: tickA sets it up, tickB ticks it and renderA draws
            // it.
            case 101:
                tickA();
                return;
            case 102:
                initC();
                return;
            case 103:
                initD();
                return;
            case 104:
                initE();
                return;
            case 202:
                initBeam();
                return;
            case 301:
                this.frameSetA = new SpriteSheet(156);
                return;
            case 302:
                fireMissile();
                return;
            case 303:
                this.frameSetA = new SpriteSheet(130);
                this.frameDelay = 2;
                return;
            case 304:
                initSeek();
                return;
            case 401:
                initBlades();
                return;
            case 402:
                initGlow();
                return;
            case 404:
                initBeamTarget();
                return;
            case 407:
                initK();
                return;
            default:
                return;
        }
    }

    /**
     * Kind 100 drops from the top of the camera onto the ground below the target. lifeTicks 30
     * bounds renderSpawn and is also copied into idleAngle.
     */
    private void initSpawn() {
        this.lifeTicks = 30;
        this.idleAngle = this.lifeTicks;
        this.frameSetA = new SpriteSheet(160);
        this.ended = false;
        this.posX = this.target.posX;
        this.posY = GameScreen.camera.y;
        this.targetX = this.target.posX;
        // Scans down from the target in tile steps for the first solid point, and the goal y is
        // that point floored to a tile. With tileSize 16, target posY 100 and solid ground at i
        // 32, targetY is 132 / 16 * 16 = 128.
        for (int i = 0; i < GameManager.bounds.bottom; i += GameData.tileSize) {
            if (GameManager.bounds.isSolidAt(this.target.posX, this.target.posY + i)) {
                this.targetY = ((i + this.target.posY) / GameData.tileSize) * GameData.tileSize;
                setVelocityTo(MathUtil.randomInRange(7, 13), this.targetX, this.targetY);
                return;
            }
        }
        // When no solid point is found, the move uses whatever targetY already holds.
        setVelocityTo(MathUtil.randomInRange(7, 13), this.targetX, this.targetY);
    }

    /**
     * The drop carries a passive target down with it. Arrival needs an exact match on both
     * coordinates; it spawns effect 52 and restarts tickCount. On the third tick after arrival,
     * effect 132 is spawned and the effect ends.
     */
    private void tickSpawn() {
        if (!this.ended) {
            moveToward(this.targetX, this.targetY, this.startTick, -1);
            if (MonsterInfo.isPassive(this.target.moveType) && this.posY > this.target.posY) {
                this.target.posY = this.posY;
            }
            if (this.posX == this.targetX && this.posY == this.targetY) {
                GameScreen.spawnEffect(52, this.posX, this.posY, 0, 0);
                this.ended = true;
                this.tickCount = 0;
                return;
            }
            return;
        }
        if (this.tickCount > 2) {
            GameScreen.spawnEffect(132, this.posX, this.posY, 0, 0);
            onComplete();
        }
    }

    private void tickA() {
        initVolley();
    }

    private void tickB() {
        tickVolley();
    }

    private void renderA(Graphics graphics) {
        renderVolley(graphics);
    }

    /**
     * Kind 102 starts 10 px above the owner unless it was positioned explicitly, faces the target
     * and flies at speed 10. Kind 103 uses the same setup at speed 6.
     */
    private void initC() {
        if (!this.hasCustomPos) {
            this.posX = this.owner.posX;
            this.posY = this.owner.posY - 10;
            if (this.owner.posX > this.target.posX) {
                this.facingA = 2;
            } else {
                this.facingA = 0;
            }
        }
        this.idleAngle = 0;
        this.speed = 10;
        this.frameSetA = new SpriteSheet(140);
        setupTarget(this.speed, this.target);
    }

    private void renderC(Graphics graphics) {
        if (this.tickCount < this.startTick) {
            return;
        }
        this.frameSetA.drawFromStart((this.tickCount / 2) % this.frameSetA.frameCount, this.posX, this.posY, this.facingA, 3, graphics);
    }

    /**
     * Kind 102 passes 118 as moveToward's last argument, where kind 103 passes -1.
     */
    private void tickC() {
        moveToward(this.targetX, this.targetY, 0, 118);
    }

    private void reservedInit() {
    }

    private void reservedTick() {
    }

    private void reservedDraw(Graphics graphics) {
    }

    private void initD() {
        if (!this.hasCustomPos) {
            this.posX = this.owner.posX;
            this.posY = this.owner.posY - 10;
            if (this.owner.posX > this.target.posX) {
                this.facingA = 2;
            } else {
                this.facingA = 0;
            }
        }
        this.idleAngle = 0;
        this.speed = 6;
        this.frameSetA = new SpriteSheet(140);
        setupTarget(this.speed, this.target);
    }

    private void tickD() {
        moveToward(this.targetX, this.targetY, 0, -1);
    }

    private void renderD(Graphics graphics) {
        if (this.tickCount < this.startTick) {
            return;
        }
        this.frameSetA.drawFromStart((this.tickCount / 2) % this.frameSetA.frameCount, this.posX, this.posY, this.facingA, 3, graphics);
    }

    /**
     * Kind 104 stands on the ground under the target: it scans down in tile steps and floors the
     * first solid point to a tile. If none is found, posY keeps the constructor's value.
     */
    private void initE() {
        this.posX = this.target.posX;
        int i = 0;
        while (true) {
            if (i >= GameManager.bounds.bottom) {
                break;
            }
            if (GameManager.bounds.isSolidAt(this.target.posX, this.target.posY + i)) {
                this.posY = ((i + this.target.posY) / GameData.tileSize) * GameData.tileSize;
                break;
            }
            i += GameData.tileSize;
        }
        this.frameSetA = new SpriteSheet(149);
        // The animation runs three ticks per frame and then holds for 20 more ticks: 8 frames give
        // 8 * 3 + 20 = 44.
        this.lifeTicks = (this.frameSetA.frameCount * 3) + 20;
        GameScreen.spawnEffect(136, this.posX, this.posY, 0, 0);
    }

    /**
     * Effect 136 is spawned again when the effect ends, matching the one spawned in initE.
     */
    private void tickE() {
        if (this.tickCount > this.lifeTicks) {
            onComplete();
            GameScreen.spawnEffect(136, this.posX, this.posY, 0, 0);
        }
    }

    /**
     * Plays once and holds the last frame: with 8 frames, ticks 0-23 animate and ticks 24-44 show
     * frame 7. Nothing is drawn after lifeTicks.
     */
    private void renderE(Graphics graphics) {
        int frame = (this.tickCount / 3) % this.frameSetA.frameCount;
        if (this.tickCount >= this.frameSetA.frameCount * 3) {
            frame = this.frameSetA.frameCount - 1;
        }
        if (this.tickCount > this.lifeTicks) {
            return;
        }
        this.frameSetA.drawFromStart(frame, this.posX, this.posY, this.facingA, 33, graphics);
    }

    /**
     * Kind 14 starts at the owner plus the setOffsets offset, flies at speed 14 and stays hidden
     * for its first 4 ticks.
     */
    private void initF() {
        if (!this.hasCustomPos) {
            this.posX = this.owner.posX + this.offsetX4;
            this.posY = this.owner.posY + this.offsetY4;
        }
        this.frameSetA = new SpriteSheet(117);
        setupTarget(14, this.target);
        this.startTick = 4;
    }

    private void tickF() {
        moveToward(this.targetX, this.targetY, this.startTick, 2);
    }

    private void renderF(Graphics graphics) {
        drawWithStartTick(graphics, this.frameSetA, this.angleIndex, this.posX, this.posY, 3);
    }

    /**
     * Kind 15 homes for 60 ticks at speed 30, starting from an angle set against the owner, and
     * angleIndex picks the drawn direction frame.
     */
    private void initG() {
        if (!this.hasCustomPos) {
            this.posX = this.owner.posX + this.offsetX4;
            this.posY = this.owner.posY + this.offsetY4;
        }
        this.lifeTicks = 60;
        this.frameSetA = new SpriteSheet(19);
        this.frameSet = new SpriteSheet(20);
        this.speed = 30;
        setInitialAngle(true, this.owner);
        this.angleIndex = toDirectionIndex(this.angle);
    }

    private void tickG() {
        if (this.tickCount < this.lifeTicks) {
            homeStep(this.startTick);
            this.angleIndex = toDirectionIndex(this.angle);
        }
        // After the homing window, once no particles remain, effect 3 is spawned at the target's x
        // and the effect ends; spawnTrail still runs on that last tick.
        if (this.particles.size() == 0 && this.tickCount > this.lifeTicks) {
            GameScreen.spawnEffect(3, this.target.posX, this.posY, 0, this.facingA);
            onComplete();
        }
        spawnTrail(16, this.posX, this.posY, 4, 1, this.facingA);
    }

    private void renderG(Graphics graphics) {
        drawWithStartTick(graphics, this.frameSetA, this.angleIndex, this.posX, this.posY, 3);
    }

    /**
     * Kind 18 starts 50 px above the target's top: target posY 200 and height 40 give 110. Effect
     * 40 is spawned there.
     */
    private void initH() {
        this.lifeTicks = 10;
        this.startTick = 7;
        this.posX = this.target.posX;
        this.posY = GameScreen.camera.y + 20;
        this.posY = this.target.posY - this.target.height - 50;
        GameScreen.spawnEffect(40, this.posX, this.posY, 0, this.facingA);
    }

    /**
     * From tick 8 the path is rebuilt on every tick toward the target's current position. At tick
     * 11, effect 126 is spawned on the target and the effect ends.
     */
    private void tickH() {
        if (this.tickCount > this.startTick) {
            int startX = this.posX;
            int startY = this.posY;
            int angle = MathUtil.angleOf(this.target.posX - startX, this.target.posY - startY);
            int distance = MathUtil.abs(MathUtil.distance(startX, startY, this.target.posX, this.target.posY));
            // The MathUtil cos and sin results are divided by 1000 before the start is added,
            // giving the point along the angle at the measured distance; pulseTimer and burstCount
            // hold that end point.
            this.pulseTimer = (MathUtil.cos(angle) * distance) / 1000;
            this.pulseTimer += startX;
            this.burstCount = (MathUtil.sin(angle) * distance) / 1000;
            this.burstCount += startY;
            setupPath(startX, startY, this.pulseTimer, this.burstCount, true, 30);
        }
        if (this.tickCount > this.lifeTicks) {
            GameScreen.spawnEffect(126, this.target.posX, this.target.posY - 5, 0, 0);
            onComplete();
        }
    }

    /**
     * Hidden before startTick. After that, drawBolt draws the bolt on every tick, whether or not a
     * sheet exists.
     */
    private void renderH(Graphics graphics) {
        if (this.tickCount < this.startTick) {
            return;
        }
        if (this.frameSetA != null) {
            this.frameSetA.drawFromStart((this.tickCount / 2) % this.frameSetA.frameCount, this.posX, this.posY, 5, 3, graphics);
        }
        drawBolt(graphics, -2560, -1);
    }

    /**
     * Kind 20 acts in one tick: actor effect 34 on the target, effect 23 at the mid-height of each
     * record in sourcePoints, and then it ends.
     */
    private void explodeAll() {
        GameScreen.spawnActorEffect(34, 0, this.target.posX, this.target.posY - 5, this.target, 0, 0, 1000);
        for (int i = 0; i < this.sourcePoints.size(); i++) {
            GameCharacter record = ActorState.findRecord(this.sourcePoints, i);
            GameScreen.spawnEffect(23, record.posX, record.posY - (record.height / 2), 0, 0);
        }
        onComplete();
    }

    /**
     * Kind 19 spawns effect 23 at the target's mid-height and ends in the same tick.
     */
    private void strike() {
        GameScreen.spawnEffect(23, this.target.posX, this.target.posY - (this.target.height / 2), 0, 0);
        onComplete();
    }

    /**
     * Kind 21 spawns effect 137 at the target's mid-height and ends after 10 ticks.
     */
    private void initI() {
        this.lifeTicks = 10;
        this.startTick = 7;
        this.posX = this.target.posX;
        this.posY = this.target.posY - (this.target.height / 2);
        GameScreen.spawnEffect(137, this.posX, this.posY, 0, this.facingA);
    }

    private void tickI() {
        if (this.tickCount > this.lifeTicks) {
            onComplete();
        }
    }

    /**
     * Kind 16 drops 3 to 5 particles from the camera top near the target's x. Each waits a random
     * delay and then falls toward the target's feet.
     */
    private void initSplash() {
        this.frameSetA = new SpriteSheet(77);
        int count = MathUtil.randomInRange(3, 5);
        this.posX = this.target.posX;
        this.posY = GameScreen.camera.y;
        for (int i = 0; i < count; i++) {
            LightningEffect lightningEffect = new LightningEffect();
            lightningEffect.x = this.posX + MathUtil.nonZeroRandom(20);
            lightningEffect.y = this.posY + MathUtil.nonZeroRandom(13);
            lightningEffect.targetY = this.target.posY;
            lightningEffect.frameIndex = MathUtil.randomInRange(0, this.frameSetA.frameCount);
            lightningEffect.velX = MathUtil.randomInt(2);
            lightningEffect.delay = MathUtil.randomInt(15);
            lightningEffect.velY = -MathUtil.randomInRange(6, 9);
            // The fall speed depends on the frame: frame 0 starts fastest at 9-12, frames 1 and 2
            // at 6-8, and any other frame at 3-5.
            if (lightningEffect.frameIndex == 0) {
                lightningEffect.velY = MathUtil.randomInRange(9, 12);
            } else if (lightningEffect.frameIndex == 1 || lightningEffect.frameIndex == 2) {
                lightningEffect.velY = MathUtil.randomInRange(6, 8);
            } else {
                lightningEffect.velY = MathUtil.randomInRange(3, 5);
            }
            this.particles.add(lightningEffect);
        }
    }

    /**
     * Each particle waits out its delay, then moves while gravity adds 1 to velY per tick. It is
     * removed on a blocked point, spawning the effect id from SpellEffect.layoutOrbit, or when it
     * falls onto solid ground within 20 px above its targetY, spawning effect 30.
     */
    private void tickSplash() {
        for (int i = 0; i < this.particles.size(); i++) {
            LightningEffect lightningEffect = (LightningEffect) this.particles.get(i);
            lightningEffect.age++;
            if (lightningEffect.age >= lightningEffect.delay) {
                lightningEffect.move();
                lightningEffect.velY++;
                if (GameManager.bounds.isBlocked(lightningEffect.x, lightningEffect.y)) {
                    GameScreen.spawnEffect(SpellEffect.layoutOrbit(), lightningEffect.x, lightningEffect.y, 0, this.facingA);
                    this.particles.removeAt(i);
                    i--;
                } else if (lightningEffect.y > lightningEffect.targetY - 20 && GameManager.bounds.isSolidAt(lightningEffect.x, lightningEffect.y) && lightningEffect.velY > 0) {
                    GameScreen.spawnEffect(30, lightningEffect.x, lightningEffect.y, 0, this.facingA);
                    this.particles.removeAt(i);
                    i--;
                }
            }
            // The emptiness check sits inside the loop, so a list that is empty from the start
            // never ends the effect here; only the time limit or stopped does.
            if (this.particles.size() == 0) {
                onComplete();
            }
        }
    }

    /**
     * Particles still waiting out their delay are not drawn.
     */
    private void renderSplash(Graphics graphics) {
        for (int i = 0; i < this.particles.size(); i++) {
            LightningEffect lightningEffect = (LightningEffect) this.particles.get(i);
            if (lightningEffect.age >= lightningEffect.delay && this.frameSetA != null) {
                this.frameSetA.drawFromStart(lightningEffect.frameIndex, lightningEffect.x, lightningEffect.y, 0, 33, graphics);
            }
        }
    }

    /**
     * Kinds 17 and 101 drop 3 to 5 particles from above the camera top onto a spread of points
     * around the target's feet, each with its own lifeTime of 60.
     */
    private void initVolley() {
        this.lifeTicks = 60;
        this.frameSetA = new SpriteSheet(196);
        // The start x sits 10-20 px from the owner on the side chosen by owner.direction, or from
        // the explicit x on the side chosen by facingB.
        if (!this.hasCustomPos) {
            this.posX = this.owner.posX + (this.owner.direction == 0 ? -MathUtil.randomInRange(10, 20) : MathUtil.randomInRange(10, 20));
        } else {
            this.posX += this.facingB == 0 ? -MathUtil.randomInRange(10, 20) : MathUtil.randomInRange(10, 20);
        }
        this.posY = GameScreen.camera.y;
        int count = MathUtil.randomInRange(3, 5);
        // Half the total width of the landing spread: 4 particles at 25 px give 25 * 4 / 2 = 50.
        int spread = MathUtil.randomInRange(20, 30) * count / 2;
        for (int i = 0; i < count; i++) {
            LightningEffect lightningEffect = new LightningEffect();
            // sparkX is 2 when the start is right of the target and 0 otherwise. It mirrors both
            // the start offset and the landing order, and renderVolley uses it as the flip.
            lightningEffect.sparkX = this.posX > this.target.posX ? 2 : 0;
            int baseX = this.posX;
            int offset = MathUtil.randomInRange(20, 30);
            lightningEffect.x = (lightningEffect.sparkX == 0 ? 1 : -1) * offset + baseX;
            lightningEffect.y = this.posY - MathUtil.randomInRange(20, 30);
            lightningEffect.frameIndex = MathUtil.randomInRange(0, 3);
            // scale is passed to setTargetForParticle and is also the hit radius in tickVolley.
            // Frame 0 gets the larger 10-13.
            lightningEffect.scale = MathUtil.randomInRange(7, 10);
            if (lightningEffect.frameIndex == 0) {
                lightningEffect.scale = MathUtil.randomInRange(10, 13);
            }
            int targetBaseX = this.target.posX;
            // The landing x walks across the spread in steps of 20-21 px. With spread 50 and step
            // 20, sparkX 0 gives offsets -50, -30, -10 and 10 for i 0 to 3, and sparkX 2 gives 50,
            // 30, 10 and -10.
            lightningEffect.targetX = (lightningEffect.sparkX == 0 ? MathUtil.randomInRange(20, 21) * i - spread : -MathUtil.randomInRange(20, 21) * i + spread) + targetBaseX;
            lightningEffect.targetY = this.target.posY;
            setTargetForParticle(lightningEffect.scale, null, false, lightningEffect);
            lightningEffect.lifeTime = this.lifeTicks;
            this.particles.add(lightningEffect);
        }
    }

    private void tickVolley() {
        boolean notLanded;
        for (int i = 0; i < this.particles.size(); i++) {
            LightningEffect lightningEffect = (LightningEffect) this.particles.get(i);
            if (lightningEffect != null) {
                // A drop within 20 px of its target, with solid ground at its next step, lands.
                // Its y snaps to the tile, its age is set to lifeTime and it is removed. Frame 0
                // uses impact effect 134, the others 133.
                if (MathUtil.abs(lightningEffect.x - lightningEffect.targetX) < 20 && MathUtil.abs(lightningEffect.y - lightningEffect.targetY) < 20 && GameManager.bounds.isSolidAt(lightningEffect.x + lightningEffect.velX, lightningEffect.y + lightningEffect.velY)) {
                    lightningEffect.y = ((lightningEffect.y + lightningEffect.velY) / GameData.tileSize) * GameData.tileSize;
                    lightningEffect.velY = 0;
                    lightningEffect.age = lightningEffect.lifeTime;
                    int effectId = lightningEffect.frameIndex == 0 ? 134 : 133;
                    int landY = lightningEffect.y;
                    GameScreen.spawnEffect(effectId, lightningEffect.x, landY, 0, 0);
                    this.particles.remove(lightningEffect);
                    i--;
                    notLanded = false;
                    continue;
                } else {
                    notLanded = true;
                }
                lightningEffect.advance();
                // While the target is alive, a drop also bursts once it is within range on both
                // axes or older than lifeTime. Drops that did not land burst at targetY.
                if (!this.target.dead && ((MathUtil.abs(lightningEffect.x - lightningEffect.targetX) < MathUtil.abs(lightningEffect.scale) && MathUtil.abs(lightningEffect.y - lightningEffect.targetY) < MathUtil.abs(lightningEffect.scale)) || lightningEffect.age > lightningEffect.lifeTime)) {
                    int effectId = lightningEffect.frameIndex == 0 ? 134 : 133;
                    int impactY = notLanded ? lightningEffect.targetY : lightningEffect.y;
                    GameScreen.spawnEffect(effectId, lightningEffect.x, impactY, 0, 0);
                    this.particles.remove(lightningEffect);
                    i--;
                }
            }
        }
        // The volley ends when every particle is gone or after lifeTicks ticks, whichever comes
        // first.
        if (this.particles.size() == 0 || this.tickCount > this.lifeTicks) {
            onComplete();
        }
    }

    /**
     * Nothing is drawn from lifeTicks on. Each particle swaps between its frame and the frame 4
     * later every 2 ages: frameIndex 1 at age 2 draws frame 5.
     */
    private void renderVolley(Graphics graphics) {
        if (this.tickCount < this.lifeTicks) {
            for (int i = 0; i < this.particles.size(); i++) {
                LightningEffect lightningEffect = (LightningEffect) this.particles.get(i);
                this.frameSetA.drawFromEnd(lightningEffect.frameIndex + (4 * ((lightningEffect.age / 2) % 2)), lightningEffect.x, lightningEffect.y, lightningEffect.sparkX, 3, graphics);
            }
        }
    }

    /**
     * Kind 8 uses startTick 1, and lifeTicks is startTick plus randomInRange(15, 20).
     */
    private void initJ() {
        this.frameSetA = new SpriteSheet(191);
        this.startTick = 1;
        this.lifeTicks = MathUtil.randomInRange(15, 20) + this.startTick;
    }

    /**
     * Because tickCount is 1 on the first active tick, startTick 1 spawns effect 149 right away.
     */
    private void tickJ() {
        if (this.tickCount > this.lifeTicks) {
            onComplete();
        }
        if (this.tickCount == this.startTick) {
            GameScreen.spawnEffect(149, this.target.posX, this.target.posY, 0, this.facingA);
        }
    }

    /**
     * Kinds 28-31 differ only in sheet, trail effect id and arrival value. All of them start at
     * the owner's mid-height unless positioned explicitly, face the target, and fly at speed 6
     * after a 2-tick delay.
     */
    private void initSpells() {
        if (this.counter == 28) {
            this.frameSetA = new SpriteSheet(184);
            this.spriteIndexA = 22;
            this.spriteIndexB = 145;
        } else if (this.counter == 29) {
            this.frameSetA = new SpriteSheet(185);
            this.spriteIndexA = 142;
            this.spriteIndexB = 119;
        } else if (this.counter == 30) {
            this.frameSetA = new SpriteSheet(187);
            this.spriteIndexA = 143;
            this.spriteIndexB = 30;
        } else if (this.counter == 31) {
            this.frameSetA = new SpriteSheet(189);
            this.spriteIndexA = 144;
            this.spriteIndexB = 118;
        }
        if (!this.hasCustomPos) {
            this.posX = this.owner.posX;
            this.posY = this.owner.posY - (this.owner.height / 2);
            if (this.owner.posX > this.target.posX) {
                this.facingA = 2;
            } else {
                this.facingA = 0;
            }
        }
        this.speed = 6;
        setupTarget(this.speed, this.target);
        this.startTick = 2;
    }

    private void tickSpells() {
        moveToward(this.targetX, this.targetY, this.startTick, this.spriteIndexB);
        spawnTrail(this.spriteIndexA, this.posX, this.posY, 4, 1, this.facingA);
    }

    private void renderSpells(Graphics graphics) {
        drawWithStartTick(graphics, this.frameSetA, this.angleIndex, this.posX, this.posY, 3);
    }

    /**
     * Kind 105 acts in one tick: effect 129 on the owner, effect 119 on every source actor that
     * can be found, and then it ends. Kind 106 does the same with 148 and 118.
     */
    private void healAll() {
        GameScreen.spawnEffect(129, this.owner.posX, this.owner.posY - (this.owner.height / 2), 0, 0);
        for (int i = 0; i < this.sourcePoints.size(); i++) {
            ActorState actorState = (ActorState) this.sourcePoints.get(i);
            GameCharacter character = GameCharacter.findActor(actorState.id, actorState.type);
            if (character != null) {
                GameScreen.spawnEffect(119, character.posX, character.posY - (character.height / 2), 0, 0);
            }
        }
        onComplete();
    }

    private void repairAll() {
        GameScreen.spawnEffect(148, this.owner.posX, this.owner.posY - (this.owner.height / 2), 0, 0);
        for (int i = 0; i < this.sourcePoints.size(); i++) {
            ActorState actorState = (ActorState) this.sourcePoints.get(i);
            GameCharacter character = GameCharacter.findActor(actorState.id, actorState.type);
            if (character != null) {
                GameScreen.spawnEffect(118, character.posX, character.posY - (character.height / 2), 0, 0);
            }
        }
        onComplete();
    }

    /**
     * Kind 205 spawns effect 141 above the owner once every 20 global frames. It has no draw case
     * and no end of its own, so only the time limit or stopped ends it.
     */
    private void tickAura() {
        if (GameManager.frameCounter % 20 == 0) {
            GameScreen.spawnEffect(141, this.owner.posX, this.owner.posY - 10, 0, 0);
        }
    }

    /**
     * Kind 407 waits 10 ticks, spawns effect 149 on the target, draws its glow from then on, and
     * ends after startTick plus randomInRange(15, 20) ticks.
     */
    private void initK() {
        this.frameSetA = new SpriteSheet(53);
        this.startTick = 10;
        this.lifeTicks = MathUtil.randomInRange(15, 20) + this.startTick;
    }

    private void tickK() {
        if (this.tickCount > this.lifeTicks) {
            onComplete();
        }
        if (this.tickCount == this.startTick) {
            GameScreen.spawnEffect(149, this.target.posX, this.target.posY, 0, this.facingA);
        }
    }

    private void renderK(Graphics graphics) {
        if (this.tickCount < this.startTick) {
            return;
        }
        drawGlow(graphics, this.frameSetA, this.target.posX, this.target.posY);
    }

    private void renderJ(Graphics graphics) {
        if (this.tickCount < this.startTick) {
            return;
        }
        drawGlow(graphics, this.frameSetA, this.target.posX, this.target.posY);
    }

    private void renderFlash(Graphics graphics) {
        renderWith(graphics, true);
    }

    private void renderSwarm(Graphics graphics) {
        renderPair(graphics);
    }

    /**
     * Draws two mirrored copies flanking the target, 10 px beyond each side of its width: target x
     * 100 with width 20 puts them at 80 and 120.
     */
    private void renderPair(Graphics graphics) {
        this.frameSetA.drawFromEnd((this.tickCount / this.frameDelay) % this.frameSetA.frameCount, (this.target.posX - (this.target.width / 2)) - 10, this.target.posY, 2, 33, graphics);
        this.frameSetA.drawFromEnd((this.tickCount / this.frameDelay) % this.frameSetA.frameCount, this.target.posX + (this.target.width / 2) + 10, this.target.posY, 0, 33, graphics);
    }

    /**
     * Draws one copy at the target's feet. With sparks, used by kind 301, effect 205 is spawned
     * every 20 global frames with holdTicks.
     */
    private void renderWith(Graphics graphics, boolean withSparks) {
        this.frameSetA.drawFromEnd((this.tickCount / this.frameDelay) % this.frameSetA.frameCount, this.target.posX, this.target.posY, 0, 33, graphics);
        if (withSparks && GameManager.frameCounter % 20 == 0) {
            GameScreen.spawnEffect(205, this.target.posX, this.target.posY, this.holdTicks, 0);
        }
    }

    /**
     * Kind 302 spawns effect 39 at x + 15 for a target with direction 0 and at x - 15 otherwise,
     * and sets buffH until cleanup.
     */
    private void fireMissile() {
        int x = this.target.posX;
        GameScreen.spawnEffect(39, (this.target.direction == 0 ? 15 : -15) + x, this.target.posY, 0, 0);
        this.target.buffH = true;
    }

    /**
     * Kind 50 holds its animation on frames 1 and 2 during the pending stage. In the closing stage
     * it plays the sheet once and ends after frameCount * frameDelay ticks.
     */
    private void tickLoop() {
        if (!this.pending) {
            if (this.tickCount >= this.frameSetA.frameCount * this.frameDelay) {
                onComplete();
                return;
            }
            return;
        }
        // Stepping back one tick whenever the frame would pass 2 pins the animation there: with
        // frameDelay 4, tickCount 12 (frame 3) goes back to 11 (frame 2).
        if ((this.tickCount / this.frameDelay) % this.frameSetA.frameCount > 2) {
            this.tickCount--;
        }
        // During the first 15 of every 30 global frames, tickCount is reset to frameDelay so frame
        // 1 shows. In the other 15 it advances to frame 2 and stays there.
        if (GameManager.frameCounter % 30 < 15) {
            this.tickCount = this.frameDelay;
        }
    }

    /**
     * Kind 9 spawns actor effect 34 on the target and sets buffG; cleanup clears the flag and
     * spawns the effect again.
     */
    private void triggerBlast() {
        GameScreen.spawnActorEffect(34, 0, this.target.posX, this.target.posY - 5, this.target, 0, 0, 2000);
        this.target.buffG = true;
    }

    /**
     * Kind 10 uses targetIndex as a vertical offset from the target's feet, starting at minus half
     * the target's height.
     */
    private void initDrop() {
        this.frameSetA = new SpriteSheet(162);
        this.ended = false;
        this.targetIndex = -(this.target.height / 2);
    }

    /**
     * The offset grows by 1 per tick and wraps back once it passes 20: a height of 30 cycles
     * through -15 to 20.
     */
    private void tickDrop() {
        int baseY = this.target.posY;
        this.targetIndex++;
        if (this.targetIndex > 20) {
            this.targetIndex = -(this.target.height / 2);
        }
        this.posX = this.target.posX;
        this.posY = baseY + this.targetIndex;
    }

    /**
     * Drawn only while the offset is below 5, so in that example offsets -15 to 4 are visible and
     * 5 to 20 are hidden.
     */
    private void renderDrop(Graphics graphics) {
        if (this.targetIndex < 5) {
            this.frameSetA.drawFromStart((this.tickCount / this.frameDelay) % this.frameSetA.frameCount, this.posX, this.posY, 0, 33, graphics);
        }
    }

    /**
     * Kinds 13 and 201 start at the owner plus the setOffsets offset and fly at speed 15 after 4
     * hidden ticks. Kind 202 uses the same setup with another sheet.
     */
    private void initTrail() {
        if (!this.hasCustomPos) {
            this.posX = this.owner.posX + this.offsetX4;
            this.posY = this.owner.posY + this.offsetY4;
        }
        this.frameSetA = new SpriteSheet(7);
        setupTarget(15, this.target);
        this.startTick = 4;
    }

    private void tickTrail() {
        moveToward(this.targetX, this.targetY, this.startTick, 21);
    }

    private void renderTrail(Graphics graphics) {
        drawWithStartTick(graphics, this.frameSetA, this.angleIndex, this.posX, this.posY, 3);
    }

    private void initBeam() {
        if (!this.hasCustomPos) {
            this.posX = this.owner.posX + this.offsetX4;
            this.posY = this.owner.posY + this.offsetY4;
        }
        this.frameSetA = new SpriteSheet(10);
        setupTarget(15, this.target);
        this.startTick = 4;
    }

    private void tickBeam() {
        moveToward(this.targetX, this.targetY, this.startTick, 21);
    }

    /**
     * Kind 202 draws three copies: one 5 px to the right when facingA is 0 (left otherwise), and
     * one each 5 px above and below.
     */
    private void renderBeam(Graphics graphics) {
        drawWithStartTick(graphics, this.frameSetA, this.angleIndex, this.posX + (this.facingA == 0 ? 5 : -5), this.posY, 3);
        drawWithStartTick(graphics, this.frameSetA, this.angleIndex, this.posX, this.posY - 5, 3);
        drawWithStartTick(graphics, this.frameSetA, this.angleIndex, this.posX, this.posY + 5, 3);
    }

    /**
     * Kinds 203 and 204 sit at the target's mid-height and spawn effect 123 for 204 and 118 for
     * 203.
     */
    private void shockwaveAt() {
        this.posX = this.target.posX;
        this.posY = this.target.posY - (this.target.height / 2);
        GameScreen.spawnEffect(this.counter == 204 ? 123 : 118, this.posX, this.posY, 0, 0);
    }

    /**
     * Kind 304 flies level for ten tiles (160 px with tileSize 16) from the owner, or from the
     * explicit position, toward the side where the target is. It starts 10 px up and has no homing
     * target.
     */
    private void initSeek() {
        this.steps = GameData.tileSize * 10;
        this.frameSetA = new SpriteSheet(132);
        if (!this.hasCustomPos) {
            this.posY = this.owner.posY - 10;
            this.targetY = this.posY;
            if (this.owner.posX > this.target.posX) {
                this.posX = this.owner.posX;
                this.targetX = this.posX - this.steps;
                this.facingA = 2;
            } else {
                this.posX = this.owner.posX;
                this.targetX = this.posX + this.steps;
                this.facingA = 0;
            }
        } else {
            this.posY -= 10;
            this.targetY = this.posY;
            if (this.posX > this.target.posX) {
                this.targetX = this.posX - this.steps;
                this.facingA = 2;
            } else {
                this.targetX = this.posX + this.steps;
                this.facingA = 0;
            }
        }
        this.idleAngle = 0;
        this.speed = 7;
        setupTarget(this.speed, null);
    }

    /**
     * Each untriggered source actor whose box overlaps the 20 by 20 box around the effect gets
     * effect 0, state (3, 11) and its hit, and the drawn frame changes to 1. The end check runs
     * inside the loop, so with no source entries the effect never ends here.
     */
    private void tickSeek() {
        moveToward(this.targetX, this.targetY, -1, -1);
        for (int i = 0; i < this.sourcePoints.size(); i++) {
            ActorState actorState = (ActorState) this.sourcePoints.get(i);
            if (!actorState.triggered) {
                GameCharacter character = GameCharacter.findActor(actorState.id, actorState.type);
                if (character == null) {
                    continue;
                }
                if (MathUtil.rectsOverlapCentered(this.posX, this.posY, 20, 20, character.posX, character.posY, character.width, character.height)) {
                    GameScreen.spawnEffect(0, character.posX, this.posY, 0, 0);
                    character.setState(3, 11);
                    onTargetAdded(actorState);
                    this.idleAngle = 1;
                }
            }
            // Arrival needs an exact x match; it spawns effect 0 and ends the effect.
            if (this.posX == this.targetX) {
                GameScreen.spawnEffect(0, this.posX, this.posY, 0, 0);
                onComplete();
            }
        }
    }

    /**
     * idleAngle is the drawn frame: 0 before the first hit and 1 after it.
     */
    private void renderSeek(Graphics graphics) {
        this.frameSetA.drawFromStart(this.idleAngle, this.posX, this.posY, this.facingA, 3, graphics);
    }

    /**
     * Kind 401 forms five blades 30 px to one side of the owner, chosen by owner.direction (or by
     * facingB for an explicit point). fadeTime is set to 5, so each hit shows a fifth of the
     * damage.
     */
    private void initBlades() {
        this.fadeTime = 5;
        for (int i = 0; i < 5; i++) {
            LightningEffect lightningEffect = new LightningEffect();
            int offset = facingB == 0 ? 30 : -30;
            int baseX = this.posX + offset;
            int baseY = this.posY;
            if (!this.hasCustomPos) {
                offset = this.owner.direction == 0 ? 30 : -30;
                baseX = this.owner.posX + offset;
                baseY = this.owner.posY - (this.owner.height / 2);
            }
            // step points back toward the owner, so the outer blades curve back. Owner x 100 with
            // direction 0 gives base 130, step -2, and blade x values 124, 128, 130, 128 and 124
            // at y offsets -16, -8, 0, 8 and 16.
            int step = offset < 0 ? 2 : -2;
            if (i == 0) {
                lightningEffect.sheet = new SpriteSheet(134);
                lightningEffect.x = (3 * step) + baseX;
                lightningEffect.y = baseY + ((-8) * 2);
            }
            if (i == 1) {
                lightningEffect.sheet = new SpriteSheet(135);
                lightningEffect.x = (step * 1) + baseX;
                lightningEffect.y = baseY + ((-8) * 1);
            }
            if (i == 2) {
                lightningEffect.sheet = new SpriteSheet(20);
                lightningEffect.x = baseX;
                lightningEffect.y = baseY;
            }
            if (i == 3) {
                lightningEffect.sheet = new SpriteSheet(136);
                lightningEffect.x = (1 * step) + baseX;
                lightningEffect.y = baseY + 8;
            }
            if (i == 4) {
                lightningEffect.sheet = new SpriteSheet(137);
                lightningEffect.x = (3 * step) + baseX;
                lightningEffect.y = baseY + 16;
            }
            // Each blade homes for lifeTime 60, with homeDelay 15 and scale 30 passed to the
            // homing code.
            lightningEffect.lifeTime = 60;
            lightningEffect.scale = 30;
            lightningEffect.homeDelay = 15;
            initParticleAngle(true, 0, lightningEffect);
            lightningEffect.frameIndex = 0;
            this.particles.add(lightningEffect);
        }
    }

    private void tickBlades() {
        for (int i = 0; i < this.particles.size(); i++) {
            LightningEffect lightningEffect = (LightningEffect) this.particles.get(i);
            lightningEffect.age++;
            if (lightningEffect.age < lightningEffect.lifeTime) {
                homeParticle(lightningEffect.homeDelay, this.target, lightningEffect);
                lightningEffect.frameIndex = 0;
            }
            // A blade ends at age 61: it spawns effect 16 at the target's x and the blade's y,
            // sets the target to state (3, 12), and applies the target's entry through
            // onTargetAdded.
            if (lightningEffect.age > lightningEffect.lifeTime) {
                this.particles.remove(lightningEffect);
                i--;
                GameScreen.spawnEffect(16, this.target.posX, lightningEffect.y, 0, this.facingA);
                this.target.setState(3, 12);
                onTargetAdded(ActorState.findById(this.sourcePoints, this.target.id, this.target.type));
            }
            // The effect ends once the last blade is gone. As in tickSplash, a list that is empty
            // from the start never reaches this check.
            if (this.particles.size() == 0) {
                onComplete();
            }
        }
    }

    private void renderBlades(Graphics graphics) {
        for (int i = 0; i < this.particles.size(); i++) {
            LightningEffect lightningEffect = (LightningEffect) this.particles.get(i);
            lightningEffect.sheet.drawFromStart(lightningEffect.frameIndex, lightningEffect.x, lightningEffect.y, 0, 3, graphics);
        }
    }

    /**
     * Kind 402 spawns effect 40 on the target and stays pending, so it lasts until the time limit
     * or stopped. The closing stage then spawns effect 40 again and ends.
     */
    private void initGlow() {
        this.frameSetA = new SpriteSheet(152);
        this.pending = true;
        this.startTick = 10;
        GameScreen.spawnEffect(40, this.target.posX, this.target.posY - (this.target.height / 2), 0, 0);
    }

    private void tickGlow() {
        if (!this.pending) {
            GameScreen.spawnEffect(40, this.target.posX, this.target.posY - (this.target.height / 2), 0, 0);
            onComplete();
        }
    }

    /**
     * Shows nothing for the first 10 ticks, then alternates frames 0 and 1 every frameDelay ticks
     * at the target's feet plus 5.
     */
    private void renderGlow(Graphics graphics) {
        if (this.tickCount > this.startTick) {
            this.frameSetA.drawFromEnd((this.tickCount / this.frameDelay) % 2, this.target.posX, this.target.posY + 5, 0, 33, graphics);
        }
    }

    /**
     * Kinds 403, 405 and 406 spawn one effect at the target's mid-height, 126 for 406 and 118
     * otherwise, and end in the same tick.
     */
    private void burst() {
        this.posX = this.target.posX;
        this.posY = this.target.posY - (this.target.height / 2);
        GameScreen.spawnEffect(this.counter == 406 ? 126 : 118, this.posX, this.posY, 0, 0);
        onComplete();
    }

    /**
     * Kind 404 sits above the target's head by the height of one sheet frame. lifeTicks is two
     * ticks per frame plus 20, so 6 frames give 32. waitCounter 110 matters only if layoutOrbit
     * makes the effect inactive.
     */
    private void initBeamTarget() {
        this.waitCounter = 110;
        this.frameSetA = new SpriteSheet(56);
        this.frameSet = new SpriteSheet(45);
        this.frameSetB = new SpriteSheet(147);
        this.lifeTicks = (this.frameSetA.frameCount * 2) + 20;
        this.posX = this.target.posX;
        this.posY = (this.target.posY - this.target.height) - this.frameSetA.frameHeight;
    }

    /**
     * Effect 122 is spawned on every third global frame during ticks 1 to 9, and effect 129 once
     * at tick 24.
     */
    private void tickBeamTarget() {
        if (this.tickCount < 10 && GameManager.frameCounter % 3 == 0) {
            GameScreen.spawnEffect(122, this.posX, this.posY, 0, 0);
        }
        if (this.tickCount == 24) {
            GameScreen.spawnEffect(129, this.posX, this.posY, 0, 0);
        }
        if (this.tickCount > this.lifeTicks) {
            onComplete();
        }
    }

    /**
     * Drawing has three phases. Before tick 20 the frameSet and frameSetB sheets swap every global
     * frame, animating up to tick 10 and then holding frame 0. From tick 20 frameSetA animates,
     * and from lifeTicks nothing is drawn.
     */
    private void renderBeamTarget(Graphics graphics) {
        if (this.tickCount >= this.lifeTicks) {
            return;
        }
        if (this.tickCount >= 20) {
            if (this.frameSetA != null) {
                this.frameSetA.drawFromStart((this.tickCount / 2) % this.frameSetA.frameCount, this.posX, this.posY, 5, 3, graphics);
                return;
            }
            return;
        }
        int frame = (this.tickCount / 2) % this.frameSetA.frameCount;
        if (this.tickCount > 10) {
            frame = 0;
        }
        if (GameManager.frameCounter % 2 == 0) {
            if (this.frameSet != null) {
                this.frameSet.drawFromStart(frame, this.posX, this.posY, 5, 3, graphics);
            }
        } else if (this.frameSetB != null) {
            this.frameSetB.drawFromStart(frame, this.posX, this.posY, 5, 3, graphics);
        }
    }

    /**
     * Kind 100 draws a single frame until lifeTicks. Arrival restarts tickCount, so the frame
     * stays visible until the effect ends.
     */
    private void renderSpawn(Graphics graphics) {
        if (this.tickCount < this.lifeTicks) {
            this.frameSetA.drawFromEnd(0, this.posX, this.posY, 0, 33, graphics);
        }
    }
}
