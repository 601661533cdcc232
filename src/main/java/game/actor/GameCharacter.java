/*
 * Base class for map characters that walk a grid path and face the way they move. moveTo asks the
 * PathFollower for a route and sets moving. Each tick, checkMoving calls updatePath, which turns
 * the follower's step flags into a setState call, and clears moving when the path ends. Events of
 * type 0x85 carry a target cell and a step size: checkCmd refuses them while a walk is running,
 * and runMoveStep starts them. paint draws the body view first, then the overlay holder.
 */
package game.actor;

import game.battle.MovingActor;
import game.battle.SpriteHolder;
import game.layout.BoolUtil;

import javax.microedition.lcdui.Graphics;

public abstract class GameCharacter extends MovingActor {

    protected boolean moving = false;
    /**
     * Counts chaseTarget calls so that a new path is requested only every eleventh call.
     */
    protected short idleCounter;
    protected SpriteHolder overlay;
    public PathFollower pathFinder;
    public String name;
    /**
     * Pixels per tick returned by the default getStepSizeX/Y. A 0x85 event replaces it with
     * args[2], truncated to a byte.
     */
    protected byte stepSize = 5;
    /**
     * Position seen at the previous moveInDirection call, stored as short so the delta can be
     * measured on the next call.
     */
    private short lastStepX;
    private short lastStepY;
    public int alpha = 255;

    public GameCharacter() {
        overlay = new SpriteHolder(this);
        pathFinder = new PathFollower(this);
    }

    /**
     * Advance one step along path, update direction/state based on result flags
     */
    protected byte updatePath() {
        byte pathResult = pathFinder.step();
        // The finished flag is tested first and keeps the current dir with state 1. Turn bits for
        // -x, +x, -y and +y map to directions 3, 4, 1 and 2 with state 2. A plain 0x20 keeps
        // walking in dir.
        if ((pathResult & 0x10) != 0) {
            setState((byte) 1, dir);
        } else if ((pathResult & 1) != 0) {
            setState((byte) 2, (byte) 3);
        } else if ((pathResult & 2) != 0) {
            setState((byte) 2, (byte) 4);
        } else if ((pathResult & 4) != 0) {
            setState((byte) 2, (byte) 1);
        } else if ((pathResult & 8) != 0) {
            setState((byte) 2, (byte) 2);
        } else if ((pathResult & 0x20) != 0) {
            setState((byte) 2, dir);
        }
        return pathResult;
    }

    /**
     * Maps direction 1-4 to a view frame; state 2 uses the next four frames.
     */
    protected void applyMove(byte state, byte dir) {
        int frame;
        // Example: dir 1 with state 2 gives frame 2 + 4 = 6. A dir outside 1-4 returns without
        // touching the frame.
        switch (dir) {
            case 1:
                frame = 2;
                break;
            case 2:
                frame = 0;
                break;
            case 3:
                frame = 1;
                break;
            case 4:
                frame = 3;
                break;
            default:
                return;
        }
        switch (state) {
            case 2:
                frame += 4;
                break;
        }
        view.setFrame(frame);
    }

    /**
     * Steps along the path and clears the moving flag once it ends
     */
    protected void checkMoving() {
        byte pathResult = updatePath();
        // moving stays true until the follower reports 0x10, so canHandle keeps refusing new move
        // events until then.
        if ((pathResult & 0x10) != 0) {
            moving = false;
        }
    }

    public void moveTo(int x, int y) {
        pathFinder.setTarget(x, y);
        moving = true;
    }

    public final boolean isNear(MovingActor other, int threshold) {
        // Square test per axis, inclusive: with threshold 16, a gap of exactly 16 on both axes
        // still counts as near.
        if (Math.abs(getX() - other.getX()) > threshold) return false;
        if (Math.abs(getY() - other.getY()) > threshold) return false;
        return true;
    }

    protected void chaseTarget(MovingActor target) {
        // Pre-increment means the eleventh call re-targets and resets the counter. A null target
        // still resets it.
        if (++idleCounter > 10) {
            idleCounter = 0;
            if (target != null) {
                moveTo(target.getLevelX(), target.getLevelY());
            }
        }
    }

    public boolean moveByX(int dx) {
        // A zero delta returns false without calling moveWithin.
        return dx != 0 && moveWithin(dx, level.getMinX(), level.getMaxX());
    }

    public void moveByY(int dy) {
        if (dy != 0) {
            clampToRange(dy, level.getMinY(), level.getMaxY());
        }
    }

    public void handleMove(BoolUtil event) {
        moveTo(event.args[0], event.args[1]);
        // args[0] and args[1] are cell coordinates for setTarget. args[2] is cast to byte before
        // it becomes the step size.
        stepSize = (byte) event.args[2];
    }

    public boolean canHandle(BoolUtil event) {
        return !moving;
    }

    public void runMoveStep(BoolUtil event) {
        // The base class handles every event first. Only type 0x85 gets extra handling here.
        super.runMoveStep(event);
        switch (event.type) {
            case 0x85:
                handleMove(event);
                break;
        }
    }

    public boolean checkCmd(BoolUtil event) {
        // The base result and canHandle are ANDed, so a move event is rejected if either says no.
        boolean result = super.checkCmd(event);
        boolean handled = true;
        switch (event.type) {
            case 0x85:
                handled = canHandle(event);
                break;
        }
        return result && handled;
    }

    public SpriteHolder getOwner() {
        return overlay;
    }

    public void resetOverlay() {
        overlay = new SpriteHolder(this);
    }

    public void paint(Graphics g) {
        // Flipped or invisible characters paint neither the view nor the overlay.
        if (isFlipped()) return;
        if (!visible) return;
        if (view != null) {
            int sx = getScreenX();
            int sy = getScreenY();
            view.paint(g, sx, sy);
        }
        overlay.paint(g);
    }

    public int getStepSizeX() {
        return stepSize;
    }

    public int getStepSizeY() {
        return stepSize;
    }

    /**
     * Auto-update direction based on movement delta
     */
    protected void moveInDirection(byte newState) {
        int curX = getX();
        int curY = getY();
        // Example: last (10,10), now (14,11) gives dx 4 > dy 1, so dir 4. Equal magnitudes fall to
        // the vertical branch. The stored position is updated even when there was no movement.
        int dx = curX - lastStepX;
        int dy = curY - lastStepY;
        lastStepX = (short) curX;
        lastStepY = (short) curY;
        if (dx == 0 && dy == 0) return;

        byte dir;
        if (Math.abs(dx) > Math.abs(dy)) {
            dir = (byte) ((dx > 0) ? 4 : 3);
        } else {
            dir = (byte) ((dy > 0) ? 2 : 1);
        }
        setState(newState, dir);
    }
}
