/*
 * Moves a viewport in one of two modes: tracking a MovingActor on each update, or sliding to a
 * fixed point clamped to the bounds. update dispatches on state and then invalidates the bounds on
 * every call, so while state is still 0 it only repaints. The padding read by readOffsets is
 * static and shared by all followers, and its limits stay 0 until that method is called.
 */
package game;

import anim.SlideAnimator;
import app.screen.SceneController;
import engine.kit.view.FontMetrics;
import game.battle.MovingActor;

import java.io.DataInputStream;

public class ViewFollower {
    private static short padLeft, padTop, padRight;
    private static short limitX, limitY, limitBottom;
    // 1 = following a target, 2 = scrolling to a fixed point
    private byte state;
    private FontMetrics viewport;
    private PathGridView bounds;
    private MovingActor target;
    public boolean snapToTarget = false;
    private SlideAnimator smoother = new SlideAnimator();
    private int targetX, targetY;
    private boolean arrived;
    /**
     * Reads three shorts and derives the limits from the screen size, so SceneController's width
     * and height must already be set. Height 320 and padTop 80 give limitY 240.
     */
    public static void readOffsets(DataInputStream in) throws Exception {
        padLeft = in.readShort();
        padTop = in.readShort();
        padRight = in.readShort();
        limitX = (short)(SceneController.width - padLeft);
        limitY = (short)(SceneController.height - padTop);
        limitBottom = (short)(SceneController.height - padRight);
    }
    public ViewFollower(FontMetrics viewport, PathGridView bound) {
        this.viewport = viewport;
        this.bounds = bound;
    }
    public void update() {
        if (state == 1) {
            followTarget();
        } else if (state == 2) {
            smoothStep();
        }
        repaintView();
    }
    public void follow(MovingActor newTarget, boolean immediate) {
        target = newTarget;
        if (immediate) {
            scrollTo(cellLeft(newTarget), centerOffset(newTarget), 0, true);
        }
        // scrollTo sets state 2, and setting 1 here overrides it, so an immediate follow jumps
        // once and then keeps tracking.
        state = 1;
    }
    private void followTarget() {
        // x is recentred only when target.movedX is set, and the flag is cleared here; y is
        // updated every frame.
        if (target.movedX) {
            centerHorizontally();
            target.movedX = false;
        }
        moveViewport();
    }
    private void centerHorizontally() {
        if (!bounds.isScrollableX()) return;
        int map_tx = target.getX();
        viewport.setX(map_tx - viewport.getWidth() / 2);
    }
    private void moveViewport() {
        int viewport_ty = targetOffset(target);
        if (snapToTarget) {
            viewport.setY(viewport_ty);
        } else {
            viewport.scrollToY(viewport_ty);
        }
    }
    private final int cellX(MovingActor obj) {
        return obj.getX();
    }
    private final int targetOffset(MovingActor cha) {
        if (snapToTarget) {
            return cha.getY() - viewport.getHeight() / 2;
        }
        // Unless snapping, the actor sits limitY pixels below the view top, or limitBottom pixels
        // when isDead is true.
        short vo = limitY;
        if (cha.isDead()) {
            vo = limitBottom;
        }
        // An actor at y 500 with limitY 240 gives a view top of 260.
        return cha.getY() - vo;
    }
    public final int centerOffset(MovingActor cha) {
        // Half the height is added back because clampTarget subtracts it, so follow can pass a
        // view top through scrollTo's center-based target.
        return targetOffset(cha) + viewport.getHeight() / 2;
    }
    public final int cellLeft(MovingActor obj) {
        return cellX(obj);
    }
    public void scrollTo(int x, int y, int mode, boolean instant) {
        state = 2;
        this.targetX = x;
        this.targetY = y;
        // The start point is taken before clamping; mode is used only by the smoother's jumpTo.
        int startX = viewport.x();
        int startY = viewport.y();
        clampTarget();
        if (instant) {
            // The instant jump moves bounds.getMetrics() straight to the target and sets arrived
            // at once.
            bounds.getMetrics().moveTo(targetX, targetY);
            arrived = true;
        } else {
            queueSmooth(startX, startY, targetX, targetY, mode);
        }
    }
    private void queueSmooth(int startX, int startY, int destX, int destY, int range) {
        smoother.jumpTo(range, 0);
        smoother.slideTo(startX, startY, destX, destY);
    }
    public boolean isArrived() {
        return arrived;
    }
    // turns the target center into a top-left corner kept inside the bounds
    private void clampTarget() {
        int viewW = viewport.getWidth();
        int viewH = viewport.getHeight();
        targetX -= viewW / 2;
        targetY -= viewH / 2;
        int minX = bounds.getMinX();
        int maxX = bounds.getMaxX();
        int minY = bounds.getMinY();
        int maxY = bounds.getMaxY();
        // With view width 240 and bounds 0 to 1000, a center of 950 becomes 830. That overruns
        // 1000, so it is pulled back to 760.
        if (targetX < minX) {
            targetX = minX;
        } else if (targetX + viewW > maxX) {
            targetX = maxX - viewW;
        }
        if (targetY < minY) {
            targetY = minY;
        } else if (targetY + viewH > maxY) {
            targetY = maxY - viewH;
        }
        arrived = false;
    }
    private void smoothStep() {
        if (!arrived) {
            // The last position is still applied on the update where the slide ends; after that
            // the viewport is left alone.
            if (smoother.advance()) {
                arrived = true;
            }
            int x = smoother.getCurX();
            int y = smoother.getCurY();
            viewport.moveTo(x, y);
        }
    }
    private void repaintView() {
        bounds.invalidate();
    }
}
