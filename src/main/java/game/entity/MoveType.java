/*
 * Answers movement questions about a monster kind by passing each one to a kind test of
 * MonsterInfo, so changing a kind's class there changes its movement here as well. isBurrowing
 * always answers false.
 */
package game.entity;

/**
 * Movement classes of a monster kind (the kind codes of MonsterInfo, 0 to 8). Flying kinds are the
 * passive ones (2 and 4): they hover and fall to the ground when stunned. The marked kind (8) is
 * rooted at its spawn point and sprouts out of the ground. The zero kind (0) stays near its spawn
 * point and rises out of the ground when it appears. No kind burrows.
 */
public class MoveType {
	public static boolean isFlying(byte kind) {
		return MonsterInfo.isPassive(kind);
	}

	public static boolean isRising(byte kind) {
		return MonsterInfo.isZero(kind);
	}

	public static boolean isBurrowing(byte kind) {
		return false;
	}

	public static boolean isSprouting(byte kind) {
		return MonsterInfo.isMarked(kind);
	}
}
