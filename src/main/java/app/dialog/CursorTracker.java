/*
 * Turns a drag that starts in the lower-left part of the screen into a virtual stick. The first
 * touch point becomes a fixed anchor, the live touch becomes a knob kept within radius of it, and
 * the drag's angle steers the player. moveTowardUnit reads the shared touch arrays for one touch
 * index. When that touch is up it resets both points to a rest spot beside the main skill button,
 * and draw renders the anchor and knob images at those coordinates.
 */
package app.dialog;

import app.battle.GameHud;
import app.battle.GameScreen;
import app.game.GameManager;
import app.util.Graphics;
import app.util.Image;
import app.util.MathUtil;

public class CursorTracker {
	public int startX;
	public int startY;
	public int targetX;
	public int targetY;
	public int lastX;
	public int lastY;
	public int offset;
	public int distance;
	public int screenX;
	public int screenY;
	public static Image cursorImage;
	public static Image targetImage;
	int deltaX;
	int deltaY;
	int distanceSquared;
	int angle;
	boolean started = false;
	public int radius = 28;

	/**
	 * 指定インデックスのタッチ情報に基づき、キャラクターをタッチ位置へ移動させる
	 *
	 * @param touchIndex タッチ番号（0〜）
	 */
	public void moveTowardUnit(int touchIndex) {
		// タッチダウンされていない、または離された場合
		if (!GameManager.touchDown[touchIndex] || GameManager.touchReleased[touchIndex]) {
			// 初期位置をリセット
			targetX = startX = (GameHud.skillButtonMain.x
					+ GameHud.skillButtonMain.imgWidth
					+ GameHud.skillButtonMain.imgWidth / 2);
			targetY = startY = GameManager.screenHeight - 50;
			// Clearing started lets the next press set a new anchor.
			started = false;
			resetPath();
			return;
		}

		// スクリーン座標を取得
		screenX = GameManager.touchStartX[touchIndex];
		screenY = GameManager.touchStartY[touchIndex];

		// 指定エリア内にいるかどうか（x軸、y軸の条件チェック）
		if (screenX > (GameManager.screenWidth >> 1) - 100 || screenY < (GameManager.screenHeight >> 1)) {
			return;
		}

		// The anchor is fixed on the first accepted frame of a press and stays put until release,
		// so every offset is measured from where the drag began.
		if (!started) {
			startX = targetX = screenX;
			startY = targetY = screenY;
		}
		started = true;

		// タッチ位置とスタート位置の差を計算
		deltaX = GameManager.touchX[touchIndex] - startX;
		deltaY = GameManager.touchY[touchIndex] - startY;
		distanceSquared = deltaX * deltaX + deltaY * deltaY;
		distance = MathUtil.isqrt(distanceSquared);

		// ごく小さい移動は無視（デッドゾーン）
		if (MathUtil.abs(deltaX) <= 4 && MathUtil.abs(deltaY) <= 4) {
			return;
		}

		angle = MathUtil.angleOf(deltaX, deltaY);

		// タッチが指定範囲内にあるか判定
		if (!GameManager.isTouchInside(
				startX - radius, startY - radius, radius * 2, radius * 2, touchIndex)) {

			// 外側をタッチしていた場合、円状に収める
			if (distance != 0) {
				// The knob is pulled onto the circle with integer division: radius 28, delta (30,
				// 40) and distance 50 give an offset of (16, 22).
				targetY = radius * deltaY / distance;
				targetX = radius * deltaX / distance;
				targetX += startX;
				targetY += startY;

				// 新しい座標が範囲外なら前回値を使用
				if (!MathUtil.pointInRect(startX - radius, startY - radius, radius * 2, radius * 2, targetX, targetY)){
					targetX = lastX;
					targetY = lastY;
				} else {
					lastX = targetX;
					lastY = targetY;
				}
			} else {
				targetX = lastX;
				targetY = lastY;
			}
		} else {
			// 範囲内であれば、タッチ座標をそのまま使う
			targetX = GameManager.touchX[touchIndex];
			targetY = GameManager.touchY[touchIndex];
		}

		resetPath();

		// 角度に応じてプレイヤーの移動処理を呼び出す
		if ((angle <= 360 && angle > 280) || (angle > 0 && angle <= 80)) {
			GameScreen.player.followFocusTarget();
		}
		else if (angle >= 110 && angle < 260) {
			GameScreen.player.moveAway();
		}
	}

	private boolean isInside(int i, int j) {
		return true;
	}

	private void resetPath() {
	}

	public void draw(Graphics graphics) {
		if (cursorImage != null) {
			graphics.drawImage(cursorImage, startX, startY, 3);
		}
		if (targetImage != null) {
			graphics.drawImage(targetImage, targetX, targetY, 3);
		}
	}

}
