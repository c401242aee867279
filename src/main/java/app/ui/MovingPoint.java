/*
 * Moves a point toward a target by halving the remaining gap on each axis per step call, and draws
 * the Layer shape there. setTarget must come first, since it records the starting distance that
 * step uses to report the last fifth of the trip.
 */
package app.ui;

import app.util.Graphics;
import app.util.MathUtil;

public class MovingPoint {

    public int posX = 0, posY;
    public Layer shape;
    public short targetY, targetX, startDistance;
    public int stepX, stepY, spacing, minStep, maxStep, stepLimit;

    public int counter = 0;

    public MovingPoint() {
        posX = 0;
        posY = 0;
    }

    public MovingPoint(int x, int y) {
        posX = x;
        posY = y;
    }

    public MovingPoint(int x, int y, int speed) {
        posX = x;
        posY = y;
        spacing = speed;
    }

    public void setTarget(int x, int y) {
        // x is kept in targetY and y in targetX, and step reads them the same way.
        targetY = (short) x;
        targetX = (short) y;
        startDistance = (short) MathUtil.distance(posX, posY, targetY, targetX);
    }

    // Hàm bắt đầu bay/cập nhật vị trí
    // Trả về: -1 nếu đã ở đích, 0 nếu vừa tới đích, 2 nếu gần đến, 1 nếu đang bay bình thường
    public int step() {

        int status = 1;

        if (posX == targetY && posY == targetX) {
            status = -1;
        } else {
            // Integer halving: from 0 toward 10 gives 5, then 7, then snaps to 10 when the halved
            // gap is 1, returning 0.
            if (Math.abs((targetY - posX) / 2) <= 1 && Math.abs((targetX - posY) / 2) <= 1) {
                posX = targetY;
                posY = targetX;
                status = 0;
            } else {
                if (posX != targetY) {
                    posX += (targetY - posX) / 2;
                }
                if (posY != targetX) {
                    posY += (targetX - posY) / 2;
                }

                int distToEnd = MathUtil.distance(posX, posY, targetY, targetX);
                if (distToEnd <= startDistance / 5) {
                    status = 2;
                }
            }

        }

        return status;
    }

    public void update() {
        shape.reset();
    }

    public void draw(Graphics g) {
        shape.render(g, posX, posY);
    }
}
