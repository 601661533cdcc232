package lib.core.motion;

import lib.core.ui.math.CoordConverter;

/**
 * Moves a point toward a target in CoordConverter's fixed-point units. After start, each step
 * covers a quarter of the distance still left on each axis, but at least one pixel, and never
 * passes the target, so the point always arrives (an ease-out).
 */
public class LayoutConfig {

    private long x;
    private long y;
    private long targetX;
    private long targetY;
    private boolean moving;

    public void setX(long v) {
        x = v;
    }

    public void setY(long v) {
        y = v;
    }

    public void setPos(long px, long py) {
        x = px;
        y = py;
    }

    public void setTarget(long tx, long ty) {
        targetX = tx;
        targetY = ty;
    }

    public void start() {
        moving = true;
    }

    public void step() {
        if (moving) {
            x = approach(x, targetX);
            y = approach(y, targetY);
            moving = x != targetX || y != targetY;
        }
    }

    public long getX() {
        return x;
    }

    public long getY() {
        return y;
    }

    private static long approach(long from, long to) {
        long left = to - from;
        long stepSize = (left < 0 ? -left : left) / 4;
        long minStep = CoordConverter.fromPixel(1);
        if (stepSize < minStep) {
            stepSize = minStep;
        }
        if (left > stepSize) {
            return from + stepSize;
        }
        if (left < -stepSize) {
            return from - stepSize;
        }
        return to;
    }
}
