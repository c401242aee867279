/*
 * Moves a unit toward a skill's target until it is within skill.power along x, then makes it use
 * the skill. The constructor resolves the first target entry, marks the player inactive if that
 * entry is null, and finishes at once when the unit is null or disabled. chaseTarget or
 * chaseLeader is then called repeatedly until strike sets finished.
 */
package app.skill;

import app.battle.GameScreen;
import app.util.MathUtil;
import app.util.ObjectList;
import game.entity.ActorState;
import game.entity.GameCharacter;

public class TargetChaser {
	public boolean finished = false;
	public GameCharacter unit;
	public ObjectList targetList;
	public Skill skill;
	public GameCharacter target;

	public TargetChaser(GameCharacter unit, ObjectList targetList, Skill skill) {
		this.unit = unit;
		this.targetList = targetList;
		this.skill = skill;
		ActorState as = (ActorState) this.targetList.get(0);
		if (as != null) {
			this.target = GameCharacter.findActor(as.id, as.type);
		} else {
			GameScreen.player.setActive(false);
			this.target = null;
		}

		if (this.unit != null && !this.unit.isDisabled()) {
			if (this.target != null && this.target.isDisabled()) {
			}
		} else {
			this.finished = true;
		}

	}

	public void chaseLeader() {
		if (GameScreen.focusActor != null) {
			if (MathUtil.abs(this.unit.posX - GameScreen.focusActor.posX) <= this.skill.power) {
				this.strike();
			} else {
				// The unit is steered to power units left of the leader whichever side it comes
				// from; leader at 300 with power 40 gives 260.
				this.unit.targetX = GameScreen.focusActor.posX - this.skill.power;
			}

		}
	}

	public void chaseTarget() {
		if (this.target != null) {
			if (MathUtil.abs(this.unit.posX - this.target.posX) <= this.skill.power) {
				this.strike();
			} else {
				this.unit.targetX = this.target.posX - this.skill.power;
			}

		}
	}

	/**
	 * The unit plays the skill on its targets now (PlayerHero starts its cast, a monster its
	 * attack); the hits were worked out by the server.
	 */
	public void strike() {
		this.unit.onOverlayDone(this.skill, this.targetList);
		this.finished = true;
	}
}
