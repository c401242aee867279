/*
 * followRange is a mutable static, so any code can change it while the game runs.
 */
package game.entity;

/**
 * Rules for pets (characters of type 7). A pet counts as near only within followRange pixels
 * horizontally, the gap a follower keeps behind its owner.
 */
public class PetRules {
	public static int followRange = 30;
}
