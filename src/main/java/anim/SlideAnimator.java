/*
 * Slides a point from a start to an end in pixels by driving a LayoutConfig in CoordConverter
 * units, reading its position back as whole pixels. slideTo sets the start and target, starts the
 * engine and picks the main axis of motion. Each advance steps once and reports done when the
 * point reaches or passes the end on that axis, then snaps to the end exactly. jumpTo hands a pair
 * to the engine's setX and setY, and the scene calls it before each slide.
 */
package anim;

import lib.core.motion.LayoutConfig;
import lib.core.ui.math.CoordConverter;
import lib.engine.core.math.MathUtil;

public class SlideAnimator {
    // 1: down, 2: up, 3: right, 4: left
    private byte direction;
    private int startX;
    private int startY;
    private int endX;
    private int endY;
    private int curX;
    private int curY;
    private boolean done;
    private LayoutConfig engine = new LayoutConfig();

    public void jumpTo(int x, int y) {
        engine.setY(CoordConverter.fromPixel(y));
        engine.setX(CoordConverter.fromPixel(x));
    }

    public void slideTo(int sx, int sy, int ex, int ey) {
        // A zero-length slide is done at once, and the engine and current point are left as they
        // were.
        if (sx == ex && sy == ey) {
            done = true;
            return;
        }
        startX = sx;
        startY = sy;
        endX = ex;
        endY = ey;
        setPosition(sx, sy);
        engine.setTarget(CoordConverter.fromPixel(ex), CoordConverter.fromPixel(ey));
        engine.start();
        readPosition();
        done = false;
        // Vertical wins only when its distance is strictly larger, so (0, 0) to (10, 10) moves
        // right (3).
        if (MathUtil.abs(endY - startY) > MathUtil.abs(endX - startX)) {
            direction = startY > endY ? (byte) 2 : (byte) 1;
        } else {
            direction = startX > endX ? (byte) 4 : (byte) 3;
        }
    }

    public void setPosition(int x, int y) {
        engine.setPos(CoordConverter.fromPixel(x), CoordConverter.fromPixel(y));
        readPosition();
    }

    public boolean advance() {
        // Once done, later calls return true without stepping until the next slideTo.
        if (done) {
            return done;
        }
        engine.step();
        readPosition();
        switch (direction) {
            case 1:
                done = curY >= endY;
                break;
            case 2:
                done = curY <= endY;
                break;
            case 3:
                done = curX >= endX;
                break;
            case 4:
                done = curX <= endX;
                break;
        }
        // Snapping to the exact end removes any overshoot from the last step.
        if (done) {
            curX = endX;
            curY = endY;
        }
        return done;
    }

    private void readPosition() {
        curX = (int) CoordConverter.toPixel(engine.getX());
        curY = (int) CoordConverter.toPixel(engine.getY());
    }

    public int getCurX() {
        return curX;
    }

    public int getCurY() {
        return curY;
    }
}
