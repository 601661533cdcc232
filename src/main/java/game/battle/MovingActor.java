/*
 * Moves an actor across the shared tile grid in level: velX and velY hold the per-tick step, and
 * pendingVelX and pendingVelY the change applied to it. stepMove and the command handlers pass
 * distances to moveX and moveY, which clamp them through the PositionTracker and then call setX
 * and setY. Those copy each accepted position, through setPrevX and setPrevY, into the sprite, its
 * view and the tracker. Action and facing change through setState and changeState. runQueue starts
 * a scripted command with runMoveStep and polls it with checkCmd on later calls, and static
 * helpers update, cull and paint whole Vectors of actors.
 */
package game.battle;

import game.GameController;
import game.MapView;
import game.PathGridView;
import game.battle.actor.ActorAnimator;
import game.battle.actor.ActorController;
import game.battle.action.AttackAction;
import game.battle.actor.BattleField;
import game.battle.actions.MoveResolver;
import game.layout.BoolUtil;
import game.logic.PositionTracker;
import game.layout.SlotList;
import game.records.AnimRecord;
import game.entity.ItemRecord;
import game.data.TemplateRegistry;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import lib.engine.core.geom.Rect;
import engine.kit.core.math.PixelMath;
import engine.kit.tiles.Sound;

public abstract class MovingActor extends Sprite implements Targetable
{
    public static engine.mobile.core.gfx.Sprite renderer;
    /**
     * Grid shared by every actor: all clamping, corner probes, cell conversions and screen mapping
     * read it, so it must be set before any actor is placed or moved.
     */
    public static PathGridView level;
    /**
     * Facing 3 points toward smaller x and 4 toward larger x, as signedByDir, faceTo and projectX
     * use them.
     */
    public byte dir;
    private byte action;
    protected PositionTracker movement;
    /**
     * Position before the latest accepted x change, saved by setPrevX and read back through
     * getLastX.
     */
    private short lastX;
    private short lastY;
    /**
     * Raised by setX whenever x actually changes; nothing here clears it, so a reader must reset
     * it to see the next change.
     */
    public boolean movedX;
    public boolean movedY;
    /**
     * Raised by changeState on every state change and read through isMoving; resetIfIdle only
     * ticks the view while it is false.
     */
    private boolean stepPending;
    /**
     * Horizontal step applied per tick, read and written through getX2 and setX2.
     */
    private short velX;
    private short velY;
    /**
     * Vertical step as it stood before the latest setY2, which updateAnim reads to tell whether
     * the actor was moving toward smaller y.
     */
    protected short prevVelY;
    /**
     * Amount added to velX after each step, set through setVelX; a sign opposite to velX makes
     * applyFriction slow the step down.
     */
    private short pendingVelX;
    private short pendingVelY;
    /**
     * Upper limit on the airborne vertical step in stepMove, set with setBounds.
     */
    private short maxVelY;
    protected boolean blockedX;
    protected boolean blockedY;
    /**
     * Set through setPhase; phase 1 clears all steps and increments, phase 2 only the horizontal
     * increment, and checkArrived and chooseDir act only in phases 1 and 13.
     */
    private byte phase;
    /**
     * Shared view area for visibility tests, filled by expandBounds and read by every
     * updateVisible.
     */
    public static Rect bounds = new Rect();
    /**
     * Cached result of updateVisible; isVisible returns it without recomputing.
     */
    private boolean inView;
    /**
     * Stored by drawAllView or drawVisibleView before each paint; when present and enabled its
     * offsets are added to the screen coordinates.
     */
    public Sound viewport;
    /**
     * One rectangle reused by getTmpRect and getCurrentRect, so each call overwrites what an
     * earlier caller may still hold.
     */
    private Rect tmpRect;
    /**
     * Countdown for tickTimer; a negative value disables it, and the default 0 turns into -1 on
     * the first tick without setting any action.
     */
    private int timer;
    protected boolean visible;
    /**
     * Ticks counted by the timed and wait commands, restarted when such a command starts.
     */
    protected short frameCount;
    /**
     * While true, moveWithin and clampToRange skip their range clamp.
     */
    protected boolean frozen;
    /**
     * While true, updateLoop toggles the view's sound for loopCount more calls.
     */
    protected boolean looping;
    protected int loopCount;
    public ActorAnimator animator;
    public BattleField animation;
    public ActorController route;
    /**
     * Record id read by loadVisible; zero or below means no record is looked up.
     */
    protected short animId;
    public static byte moveMode;
    /**
     * Subtracted from the vertical step on each grounded tick in stepMove.
     */
    public static byte slopeStep;
    public static byte jumpMode;
    /**
     * Size of the opposing horizontal increment that applyMoveStep gives a push without lift.
     */
    public static byte speedStep;

    public MovingActor() {
        this.action = -1;
        this.movement = new PositionTracker();
        this.tmpRect = new Rect();
        this.visible = true;
        this.frozen = false;
    }

    protected abstract void applyMove(final byte action, final byte dir);

    public void setSoundOn(final boolean on) {
        if (this.view != null) {
            this.view.setSoundOn(on);
        }
    }

    public int getFrameX() {
        return this.movement.getFrameX();
    }

    public int getFrameY() {
        return this.movement.getFrameY();
    }

    protected void resetView() {
        if (this.view != null) {
            this.view.tick();
        }
    }

    /**
     * Changes only the action and keeps the facing.
     */
    public void setDirection(final byte action) {
        this.setState(action, this.dir);
    }

    /**
     * Changes only the facing and keeps the action.
     */
    public void setDirectionY(final byte newDir) {
        this.setState(this.action, newDir);
    }

    /**
     * Field action holds the action and dir the facing, as getDirection and getState return them.
     * applyMove runs before both fields are updated, so overrides still see the old pair. The
     * constructor's action of -1 makes the first call always go through.
     */
    public void setState(final byte action, final byte newDir) {
        if (this.action != action || this.dir != newDir) {
            this.changeState(action, newDir);
        }
    }

    /**
     * Skips the equality check of setState, so applyDirCmd can rerun applyMove even when nothing
     * changes; it also raises stepPending each time.
     */
    protected void changeState(final byte action, final byte newDir) {
        this.applyMove(action, newDir);
        this.setMoving(true);
        this.dir = newDir;
        this.action = action;
    }

    protected void setMoving(final boolean moving) {
        this.stepPending = moving;
    }

    protected boolean isMoving() {
        return this.stepPending;
    }

    /**
     * Sets both per-tick steps, not the actor's position; the y step goes through setY2 so
     * prevVelY stays current.
     */
    public void setPosition2(final int newX, final int newY) {
        this.setX2(newX);
        this.setY2(newY);
    }

    public void setX2(final int newX) {
        this.velX = (short)newX;
    }

    public void setY2(final int newY) {
        this.prevVelY = this.velY;
        this.velY = (short)newY;
    }

    public final int getX2() {
        return this.velX;
    }

    public final int getY2() {
        return this.velY;
    }

    /**
     * Sets the increment, not the step itself; the step is velX, read through getX2.
     */
    public void setVelX(final int vel) {
        this.pendingVelX = (short)vel;
    }

    public void setVelY(final int vel) {
        this.pendingVelY = (short)vel;
    }

    public final int getVelX() {
        return this.pendingVelX;
    }

    public final int getVelY() {
        return this.pendingVelY;
    }

    /**
     * Both cases clear values before the number is stored; any other phase only stores it.
     */
    public void setPhase(final byte phase) {
        switch (phase) {
            case 1: {
                this.setPosition2(0, 0);
                this.pendingVelY = (this.pendingVelX = 0);
                break;
            }
            case 2: {
                this.pendingVelX = 0;
                break;
            }
        }
        this.phase = phase;
    }

    public byte getPhase() {
        return this.phase;
    }

    public boolean isDead() {
        return false;
    }

    /**
     * Enters phase 2 with x step dx and y step -dy, so a positive lift gives a step toward smaller
     * y.
     */
    protected void jumpTo(final int dx, final int dy) {
        this.resetMove(dx, -dy);
    }

    /**
     * For a positive dist the x step is dist scaled and signed by facing, and the increment takes
     * the opposite sign with size speed. Example: a step of 6 with speed 2 gets an increment of
     * -2, so applyFriction moves 6, 4 and 2, then stops. A dist of 0 or below does nothing.
     */
    private void applyJump(final byte dir, final int dist, final int speed) {
        if (dist > 0) {
            final int step = signedByDir(dist, dir);
            this.setVelocity(step, (step > 0) ? (-speed) : speed);
        }
    }

    /**
     * Pushes the actor one unit toward larger y with no collision check, then enters phase 2 with
     * both steps zero.
     */
    protected void fall() {
        this.setY(this.getY() + 1);
        this.resetMove(0, 0);
    }

    /**
     * Reads the blockedX, blockedY and prevVelY left by stepMove, so it belongs after that call.
     * After a negative step, a vertical block zeroes the y step, and the action becomes turnDir
     * once the y step is zero or more while it is expectedDir. Otherwise a horizontal block zeroes
     * the x step and turns to turnDir. A vertical block clears all motion with phase 1, switches
     * to fallbackDir and calls finishAnim. isBlocked returning true suppresses the action changes
     * that test it.
     */
    protected void updateAnim(final byte expectedDir, final byte turnDir, final byte fallbackDir) {
        final byte curDir = this.getDirection();
        if (this.prevVelY < 0) {
            if (this.blockedY) {
                this.setY2(0);
            }
            if (this.getY2() >= 0 && curDir == expectedDir) {
                this.setDirection(turnDir);
            }
        }
        else {
            if (this.blockedX) {
                this.setX2(0);
                if (!this.isBlocked() && curDir != turnDir) {
                    this.setDirection(turnDir);
                }
            }
            if (this.blockedY) {
                this.setPhase((byte)1);
                if (!this.isBlocked()) {
                    this.setDirection(fallbackDir);
                }
                this.finishAnim();
            }
        }
    }

    /**
     * Does nothing while isOnSlope reports a slope; otherwise resetPose drops the actor by one
     * unit and normally switches the action to 12.
     */
    protected void finishAnim() {
        if (this.canIdle()) {
            return;
        }
        this.resetPose();
    }

    protected boolean isBlocked() {
        return false;
    }

    /**
     * Sets the vertical increment and the airborne cap that stepMove applies.
     */
    protected void setBounds(final int pending, final int max) {
        this.pendingVelY = (short)pending;
        this.maxVelY = (short)max;
    }

    /**
     * Phase 2 clears pendingVelX before the new steps are written; pendingVelY keeps its value.
     */
    protected void resetMove(final int dx, final int dy) {
        this.setPhase((byte)2);
        this.setPosition2(dx, dy);
    }

    /**
     * Airborne, the vertical step grows by pendingVelY but is capped at maxVelY. Grounded, it also
     * loses slopeStep and has no cap. x moves with the step read before this update, y with the
     * new one. blockedX receives the horizontal result and blockedY the vertical one, and
     * updateAnim reads them in that sense.
     */
    protected void stepMove() {
        final int curY = this.getY2();
        final int curX = this.getX2();
        if (this.isGrounded()) {
            // Example: step 3, increment 2 and slopeStep 1 give a grounded step of 4, with no
            // maxVelY check.
            this.setY2(this.getY2() + (this.pendingVelY - MovingActor.slopeStep));
        }
        else {
            int nextY = curY + this.pendingVelY;
            // Only the upper side is capped; a large negative step passes through unchanged.
            if (nextY > this.maxVelY) {
                nextY = this.maxVelY;
            }
            this.setY2(nextY);
        }
        this.blockedX = this.moveXAt(curX, 1);
        this.blockedY = this.moveYAt(this.getY2(), 1);
    }

    /**
     * Base actors are never grounded, so stepMove takes the capped branch unless a subclass
     * overrides this.
     */
    protected boolean isGrounded() {
        return false;
    }

    /**
     * Clamps dist through tryMoveX, moves by the allowed part and returns true when the allowed
     * part differs from dist. A mode other than 1 or 2 allows 0, so a nonzero dist then reports a
     * hit without moving, while a zero dist returns false at once.
     */
    protected boolean moveX(final int dist, final int mode, final boolean checkSides) {
        if (dist == 0) {
            return false;
        }
        final int moved = this.tryMoveX(mode, dist);
        final boolean blocked = this.moveByX(moved);
        final boolean hitLimit = moved != dist;
        if (hitLimit & checkSides) {
            // probe the free corners beside the blocked edge and slide around them
            final Rect rect = this.getTmpRect();
            final int top = rect.y;
            final int bottom = rect.y + rect.height;
            final Rect probe = new Rect();
            int pad1 = 0;
            int pad2 = 0;
            // Probes are 1x1 squares one unit past the leading edge, one level with the box top
            // and one at y plus height; a checkRect result of 0 counts as free.
            if (dist > 0) {
                probe.set(rect.x + rect.width + 1, top, 1, 1);
                pad2 = ((PositionTracker.checkRect(probe, MovingActor.level, this.getCollisionMask()) == 0) ? 1 : 0);
                probe.y = bottom;
                pad1 = ((PositionTracker.checkRect(probe, MovingActor.level, this.getCollisionMask()) == 0) ? 1 : 0);
            }
            else {
                probe.set(rect.x - 1, top, 1, 1);
                pad2 = ((PositionTracker.checkRect(probe, MovingActor.level, this.getCollisionMask()) == 0) ? 1 : 0);
                probe.y = bottom;
                pad1 = ((PositionTracker.checkRect(probe, MovingActor.level, this.getCollisionMask()) == 0) ? 1 : 0);
            }
            // A free bottom corner takes precedence and shifts the actor 5 toward larger y; a free
            // top corner alone shifts it 5 toward smaller y. The shift runs with checkSides off,
            // so it cannot recurse.
            if (pad1 != 0) {
                this.moveY(5, 1, false);
            }
            else if (pad2 != 0) {
                this.moveY(-5, 1, false);
            }
        }
        return hitLimit || blocked;
    }

    protected boolean moveXAt(final int dist, final int mode) {
        return this.moveX(dist, mode, false);
    }

    /**
     * Same clamp-then-move as moveX along y, but a zero dist returns true and only the clamp
     * decides the result. With checkSides, free corners past the leading edge slide the actor 5
     * along x, with the corner at the box's right edge tested first.
     */
    protected boolean moveY(final int dist, final int mode, final boolean checkSides) {
        if (dist == 0) {
            return true;
        }
        final int moved = this.tryMoveY(mode, dist);
        this.moveByY(moved);
        final boolean hitLimit = moved != dist;
        if (hitLimit & checkSides) {
            final Rect rect = this.getTmpRect();
            final int left = rect.x;
            final int right = rect.x + rect.width;
            final Rect probe = new Rect();
            int pad1 = 0;
            int pad2 = 0;
            if (dist > 0) {
                probe.set(left, rect.y + rect.height + 1, 1, 1);
                pad2 = ((PositionTracker.checkRect(probe, MovingActor.level, this.getCollisionMask()) == 0) ? 1 : 0);
                probe.x = right;
                pad1 = ((PositionTracker.checkRect(probe, MovingActor.level, this.getCollisionMask()) == 0) ? 1 : 0);
            }
            else {
                probe.set(left, rect.y - 1, 1, 1);
                pad2 = ((PositionTracker.checkRect(probe, MovingActor.level, this.getCollisionMask()) == 0) ? 1 : 0);
                probe.x = right;
                pad1 = ((PositionTracker.checkRect(probe, MovingActor.level, this.getCollisionMask()) == 0) ? 1 : 0);
            }
            if (pad1 != 0) {
                this.moveX(5, 1, false);
            }
            else if (pad2 != 0) {
                this.moveX(-5, 1, false);
            }
        }
        return hitLimit;
    }

    protected boolean moveYAt(final int dist, final int mode) {
        return this.moveY(dist, mode, false);
    }

    /**
     * Mode 1 uses checkX and mode 2 uses checkY; both clamp along x and differ only in mask, and
     * any other mode allows no movement.
     */
    private int tryMoveX(final int mode, final int dist) {
        int moved = 0;
        switch (mode) {
            case 1: {
                moved = this.checkX(dist);
                break;
            }
            case 2: {
                moved = this.checkY(dist);
                break;
            }
        }
        return moved;
    }

    /**
     * Mode 1 uses checkSlopeX, mode 2 the fixed mask 6 and mode 3 the plain collision mask; all
     * clamp along y, and any other mode allows no movement.
     */
    private int tryMoveY(final int mode, final int dist) {
        int moved = 0;
        switch (mode) {
            case 1: {
                moved = this.checkSlopeX(dist);
                break;
            }
            case 2: {
                moved = this.checkSlopeY(dist);
                break;
            }
            case 3: {
                moved = this.checkCeil(dist);
                break;
            }
        }
        return moved;
    }

    /**
     * Positive distances pass fwdFlag and negative ones backFlag as the mask for the tracker; zero
     * comes back unchanged without a query.
     */
    protected int clampX(final int dist, final int backFlag, final int fwdFlag) {
        int result = dist;
        if (dist > 0) {
            result = this.movement.clampPosX(dist, MovingActor.level, fwdFlag);
        }
        else if (dist < 0) {
            result = this.movement.clampNegX(dist, MovingActor.level, backFlag);
        }
        return result;
    }

    /**
     * Same split as clampX, asking the tracker along y.
     */
    protected int clampY(final int dist, final int backFlag, final int fwdFlag) {
        int result = dist;
        if (dist > 0) {
            result = this.movement.clampPosY(dist, MovingActor.level, fwdFlag);
        }
        else if (dist < 0) {
            result = this.movement.clampNegY(dist, MovingActor.level, backFlag);
        }
        return result;
    }

    protected int checkX(final int dist) {
        final int mask = this.getCollisionMask();
        return this.clampX(dist, mask, mask);
    }

    protected int checkY(final int dist) {
        final int mask = 6;
        return this.clampX(dist, mask, mask);
    }

    protected int checkSlopeY(final int dist) {
        final int mask = 6;
        return this.clampY(dist, mask, mask);
    }

    protected int checkCeil(final int dist) {
        final int mask = this.getCollisionMask();
        return this.clampY(dist, mask, mask);
    }

    /**
     * Only moves toward larger y add bit 0x20 to the mask; moves toward smaller y use the plain
     * collision mask.
     */
    protected int checkSlopeX(final int dist) {
        return this.clampY(dist, this.getCollisionMask(), this.getCollisionMask() | 0x20);
    }

    /**
     * A nonzero slopeAt result with bit 0x20 added counts as a slope; canIdle and so finishAnim
     * rely on it.
     */
    protected boolean isOnSlope() {
        return this.movement.slopeAt(MovingActor.level, this.getCollisionMask() | 0x20) != 0;
    }

    /**
     * Default mask for the collision queries; a subclass can return other bits, and every check
     * except the fixed-mask ones follows it.
     */
    protected int getCollisionMask() {
        return 70;
    }

    protected void setVelocity(final int vel, final int pending) {
        this.setX2(vel);
        this.pendingVelX = (short)pending;
    }

    /**
     * Acts only while the increment opposes the step: the actor moves by the current step with
     * collision, then the step shrinks by the increment until it would reach zero or change sign,
     * where stopX clears both. Example: step -5 and increment 2 move -5, -3 and -1, then stop. If
     * the signs match or either value is zero, nothing moves.
     */
    protected void applyFriction() {
        final int opposeRight = (this.pendingVelX > 0 && this.velX < 0) ? 1 : 0;
        final int opposeLeft = (this.pendingVelX < 0 && this.velX > 0) ? 1 : 0;
        if (opposeRight != 0 || opposeLeft != 0) {
            this.moveXAt(this.velX, 1);
            final int next = this.velX + this.pendingVelX;
            if ((opposeRight != 0 && next < 0) || (opposeLeft != 0 && next > 0)) {
                this.setX2(next);
            }
            else {
                this.stopX();
            }
        }
    }

    protected void stopX() {
        this.pendingVelX = 0;
        this.setX2(0);
    }

    /**
     * Scales dist with PixelMath.scale and negates it for facing 3; every other value, 4 included,
     * keeps the sign.
     */
    public static int signedByDir(final int dist, final byte dir) {
        final int scaled = PixelMath.scale(dist);
        if (dir == 3) {
            return -scaled;
        }
        return scaled;
    }

    /**
     * A value equal to the current x is ignored, so neither lastX nor movedX changes on a no-op.
     */
    public void setX(final int newX) {
        if (this.getX() != newX) {
            this.setPrevX(newX);
            this.movedX = true;
        }
    }

    public void setY(final int newY) {
        if (this.getY() != newY) {
            this.setPrevY(newY);
            this.movedY = true;
        }
    }

    /**
     * Writes x unconditionally, saving the old x in lastX and passing the new one to the view,
     * when present, and to the tracker.
     */
    protected void setPrevX(final int newX) {
        this.lastX = (short)this.getX();
        this.x = (short)newX;
        if (this.view != null) {
            this.view.setX(newX);
        }
        this.movement.setTrackX(newX);
    }

    protected void setPrevY(final int newY) {
        this.lastY = (short)this.getY();
        this.y = (short)newY;
        if (this.view != null) {
            this.view.setY(newY);
        }
        this.movement.setTrackY(newY);
    }

    protected void setPrevPos(final int newX, final int newY) {
        this.setPrevX(newX);
        this.setPrevY(newY);
    }

    /**
     * Changes the action only after the view reports its current animation finished; view must not
     * be null here.
     */
    public void tryAction(final byte action) {
        if (this.view.isFinished()) {
            this.setDirection(action);
        }
    }

    /**
     * Goes through setPrevPos, so the move bypasses the equality check of setX and setY and raises
     * neither movedX nor movedY.
     */
    public void placeAtCell(final int cellX, final int cellY) {
        this.setPrevPos(this.cellToX(cellX), this.cellToY(cellY));
    }

    /**
     * Centers x in the column by adding half the cell size to the level x of the cell.
     */
    public int cellToX(final int cell) {
        return MovingActor.level.toLevelX(cell) + (MovingActor.level.getCellSize() >> 1);
    }

    /**
     * Takes the level y of the following row, so y lands where the next row begins.
     */
    public int cellToY(final int cell) {
        return MovingActor.level.toLevelY(cell + 1);
    }

    public final short getLastX() {
        return this.lastX;
    }

    public final short getLastY() {
        return this.lastY;
    }

    // copies the given area into the shared bounds, widened by a margin on every side
    public static final void expandBounds(final Rect rect) {
        MovingActor.bounds.copyFrom(rect);
        final Rect bounds = MovingActor.bounds;
        // Example: an area at (100, 50) of size 200 by 120 becomes (68, 34) of size 264 by 152, a
        // margin of 32 left and right and 16 above and below.
        bounds.x -= 32;
        final Rect bounds2 = MovingActor.bounds;
        bounds2.width += 64;
        final Rect bounds3 = MovingActor.bounds;
        bounds3.y -= 16;
        final Rect bounds4 = MovingActor.bounds;
        bounds4.height += 32;
    }

    /**
     * Compares against whatever bounds holds, so expandBounds must already have run for the
     * current view; the static list passes call this before update.
     */
    public void updateVisible() {
        this.inView = this.getCurrentRect().intersects(MovingActor.bounds);
    }

    public boolean isVisible() {
        return this.inView;
    }

    /**
     * Maps the level x through the level metrics; an enabled viewport adds its x offset on top.
     */
    public int getScreenX() {
        if (this.viewport != null && this.viewport.isEnabled()) {
            return MovingActor.level.getMetrics().toScreenX(this.getX()) + this.viewport.offsetX();
        }
        return MovingActor.level.getMetrics().toScreenX(this.getX());
    }

    public int getScreenY() {
        if (this.viewport != null && this.viewport.isEnabled()) {
            return MovingActor.level.getMetrics().toScreenY(this.getY()) + this.viewport.offsetY();
        }
        return MovingActor.level.getMetrics().toScreenY(this.getY());
    }

    public int getLevelX() {
        return MovingActor.level.toCellX(this.getX());
    }

    public int getLevelY() {
        return MovingActor.level.toCellY(this.getY());
    }

    /**
     * Moves by dx with no collision check; it returns false in every case, so the result of moveX
     * depends only on the clamp.
     */
    public boolean moveByX(final int dx) {
        if (dx != 0) {
            this.setX(this.getX() + dx);
        }
        return false;
    }

    public void moveByY(final int dy) {
        if (dy != 0) {
            this.setY(this.getY() + dy);
        }
    }

    public byte getDirection() {
        return this.action;
    }

    public byte getState() {
        return this.dir;
    }

    /**
     * Picks facing 3 when the other sprite is at the same or smaller x, otherwise 4, keeping the
     * action.
     */
    public void faceTo(final Sprite other) {
        this.setDirectionY((byte)((this.getX() >= other.getX()) ? 3 : 4));
    }

    /**
     * Returns true only when the two actors face each other: the one at smaller or equal x faces 4
     * and the other faces 3.
     */
    public boolean facesAway(final MovingActor other) {
        if (this.getX() <= other.getX()) {
            if (this.getState() == 4 && other.getState() == 3) {
                return true;
            }
        }
        else if (this.getState() == 3 && other.getState() == 4) {
            return true;
        }
        return false;
    }

    /**
     * Swaps 3 with 4 and 1 with 2; any other value maps to 0.
     */
    public static byte oppositeDir(final byte dir) {
        int opposite = 0;
        if (dir == 3) {
            opposite = 4;
        }
        else if (dir == 4) {
            opposite = 3;
        }
        else if (dir == 1) {
            opposite = 2;
        }
        else if (dir == 2) {
            opposite = 1;
        }
        return (byte)opposite;
    }

    /**
     * Copy the result before calling anything that may call this again, because the same rectangle
     * is refilled.
     */
    public Rect getTmpRect() {
        this.tmpRect.copyFrom(this.movement.getBounds());
        return this.tmpRect;
    }

    public Rect getCurrentRect() {
        this.tmpRect.copyFrom(this.movement.getBounds());
        return this.tmpRect;
    }

    protected boolean sharesRoute(final MovingActor other) {
        return this.movement.sharesCellWith(other.movement);
    }

    protected int getFrameIndex(final int cell) {
        return this.movement.frameIndexAt(MovingActor.level, cell);
    }

    /**
     * Kinds 3 and 5 select type 2 and all others type 0, applied to both the view and the tracker.
     */
    protected void setAnimKind(final byte kind) {
        int type = 0;
        if (kind == 3 || kind == 5) {
            type = 2;
        }
        this.view.setAnimType(type);
        this.movement.setMode(type);
    }

    /**
     * Same as setAnimKind, but kinds 4 and 6 select type 2.
     */
    protected void setAnimKindAlt(final byte kind) {
        int type = 0;
        if (kind == 4 || kind == 6) {
            type = 2;
        }
        this.view.setAnimType(type);
        this.movement.setMode(type);
    }

    /**
     * Draws nothing once the actor is flipped or hidden; otherwise the view paints at the screen
     * position, viewport offset included.
     */
    public void paint(final Graphics graphics) {
        if (this.isFlipped()) {
            return;
        }
        if (!this.visible) {
            return;
        }
        if (this.view != null) {
            final int screenX = this.getScreenX();
            final int screenY = this.getScreenY();
            this.view.paint(graphics, screenX, screenY);
        }
    }

    public void drawAt(final Graphics graphics, final int screenX, final int screenY) {
        if (this.view != null) {
            this.view.paint(graphics, screenX, screenY);
        }
    }

    public boolean overlapsRect(final Rect rect) {
        return rect.intersects(this.movement.getBounds());
    }

    /**
     * Gives the tracker a frame rectangle one unit shorter than the frame's own; a layer of -1
     * means the view's current frame.
     */
    protected void removeFromGrid(final int layer) {
        final int frame = (layer == -1) ? this.view.getFrame() : layer;
        final Rect rect = this.view.frames.getRect(frame, 0);
        --rect.height;
        this.movement.setArea(rect);
    }

    /**
     * Same as removeFromGrid for the current frame, but with the full rectangle height.
     */
    protected void addToGrid() {
        final int frame = this.view.getFrame();
        final Rect rect = this.view.frames.getRect(frame, 0);
        this.movement.setArea(rect);
    }

    public void onContact(final MovingActor other) {
    }

    public boolean canEnter(final AttackAction action) {
        return true;
    }

    public void onEvent(final int event) {
    }

    /**
     * Example: timer 3 sets action 28 at 2 and at 1, action 1 at 0, then drops to -1 and stops
     * acting.
     */
    protected void tickTimer() {
        if (this.timer < 0) {
            return;
        }
        --this.timer;
        if (this.timer > 0) {
            this.setDirection((byte)28);
        }
        else if (this.timer == 0) {
            this.setDirection((byte)1);
        }
    }

    public boolean acceptsHit(final AttackAction action) {
        return false;
    }

    /**
     * Turns the actor to face against dir, then starts a push along dir. With lift, jumpTo sets
     * steps step and -lift in phase 2; without lift, applyJump adds an opposing increment of
     * speedStep so the push slows to a stop. A zero dist with zero lift only changes the facing.
     */
    public void applyMoveStep(final int dist, final int lift, final byte dir) {
        this.setDirectionY(oppositeDir(dir));
        final int step = signedByDir(dist, dir);
        if (lift != 0) {
            this.jumpTo(step, lift);
            return;
        }
        if (dist > 0) {
            this.applyJump(dir, dist, MovingActor.speedStep);
        }
    }

    public boolean canBeKnockedBack(final AttackAction action) {
        return true;
    }

    public boolean canExit(final AttackAction action) {
        return true;
    }

    public void setVisible(final boolean on) {
        this.visible = on;
    }

    public boolean isVisibleFlag() {
        return this.visible;
    }

    /**
     * Walks from the end so that removing element i leaves every unvisited index in place. Each
     * actor refreshes visibility and updates, and any actor flipped by then is removed in the same
     * pass.
     */
    public static void removeDead(final Vector list) {
        int size = list.size();
        while (--size >= 0) {
            final MovingActor actor = (MovingActor)list.elementAt(size);
            actor.updateVisible();
            actor.update();
            if (actor.isFlipped()) {
                list.removeElementAt(size);
            }
        }
    }

    /**
     * Updates every actor regardless of visibility and removes nothing.
     */
    public static void updateAll(final Vector list) {
        int size = list.size();
        while (--size >= 0) {
            final MovingActor actor = (MovingActor)list.elementAt(size);
            actor.updateVisible();
            actor.update();
        }
    }

    /**
     * Only actors inside bounds are updated, but flipped ones are removed whether visible or not.
     */
    public static void stepAll(final Vector list) {
        int size = list.size();
        while (--size >= 0) {
            final MovingActor actor = (MovingActor)list.elementAt(size);
            actor.updateVisible();
            if (actor.isVisible()) {
                actor.update();
            }
            if (actor.isFlipped()) {
                list.removeElementAt(size);
            }
        }
    }

    /**
     * Passes a null provider, which clears the viewport of every actor before it paints.
     */
    public static void drawAll(final Graphics graphics, final Vector list) {
        drawAllView(graphics, list, null);
    }

    public static void drawVisible(final Graphics graphics, final Vector list) {
        drawVisibleView(graphics, list, null);
    }

    /**
     * Paints in list order, so later actors draw over earlier ones, and stores provider on each
     * actor so getScreenX and getScreenY use its offsets.
     */
    public static void drawAllView(final Graphics graphics, final Vector list, final Sound provider) {
        final int size = list.size();
        for (int i = 0; i < size; ++i) {
            final MovingActor actor = (MovingActor)list.elementAt(i);
            actor.viewport = provider;
            actor.paint(graphics);
        }
    }

    /**
     * Hidden actors keep their earlier viewport, since only painted actors receive the provider.
     */
    public static void drawVisibleView(final Graphics graphics, final Vector list, final Sound provider) {
        final int size = list.size();
        for (int i = 0; i < size; ++i) {
            final MovingActor actor = (MovingActor)list.elementAt(i);
            if (actor.isVisible()) {
                actor.viewport = provider;
                actor.paint(graphics);
            }
        }
    }

    /**
     * Returns true when the selected command has type 0 or less, or when a finished command has no
     * valid next slot. State 0 means the command has not started: runMoveStep applies it and the
     * list is marked busy. Because listState is read once, checkCmd first runs on the following
     * call, when the state is 1.
     */
    protected boolean runQueue(final SlotList list) {
        boolean done = false;
        final BoolUtil cmd = list.getSelected();
        if (cmd.type <= 0) {
            return true;
        }
        final byte listState = list.getState();
        if (listState == 0) {
            this.runMoveStep(cmd);
            list.markBusy();
        }
        boolean stepDone = false;
        if (listState == 1) {
            stepDone = this.checkCmd(cmd);
        }
        final BoolUtil nextCmd = list.getSelected();
        // The queue advances only if the selection still holds the same opcode after the step. It
        // then jumps to cmd.next if that is a valid index, and otherwise reports the whole queue
        // finished.
        if (cmd.type == nextCmd.type && stepDone) {
            list.markDone();
            final short slot = cmd.next;
            if (slot >= 0 && slot < list.getSlotCount()) {
                list.select(slot);
            }
            else {
                done = true;
            }
        }
        return done;
    }

    /**
     * Ticks the view only when neither stepPending nor moving is set and a view exists.
     */
    protected void resetIfIdle(final boolean moving) {
        if (!this.isMoving() && !moving && this.view != null) {
            this.view.tick();
        }
    }

    /**
     * Builds a command of any opcode with three args and the target group, id and slot set;
     * command 130 reads all three args.
     */
    public static BoolUtil makeCmd7(final int opcode, final int kind, final int xArg, final int yArg, final int arg1, final int arg2, final int arg3) {
        final BoolUtil cmd = new BoolUtil(opcode);
        cmd.targetGroup = kind;
        cmd.targetId = xArg;
        cmd.targetSlot = yArg;
        cmd.args = new int[3];
        cmd.args[0] = arg1;
        cmd.args[1] = arg2;
        cmd.args[2] = arg3;
        return cmd;
    }

    /**
     * args[0] is the action, 0 keeping the current one; args[1] is the facing, -1 keeping it and
     * -2 reversing it. frameCount restarts so that checkTimedCmd counts from this call.
     */
    protected void applyPosCmd(final BoolUtil cmd) {
        byte action = (byte)cmd.args[0];
        final byte curDir = this.getDirection();
        if (action == 0) {
            action = curDir;
        }
        byte newDir = (byte)cmd.args[1];
        final byte curState = this.getState();
        if (newDir == -1) {
            newDir = curState;
        }
        else if (newDir == -2) {
            newDir = oppositeDir(curState);
        }
        this.setState(action, newDir);
        this.frameCount = 0;
    }

    /**
     * args[2] limits the command: -1 waits for the view's animation to finish, 0 ends at once, and
     * a positive count ends on that call, so 3 gives false, false, then true.
     */
    protected boolean checkTimedCmd(final BoolUtil cmd) {
        final int limit = cmd.args[2];
        if (limit == -1) {
            if (this.view.isFinished()) {
                return true;
            }
            return false;
        }
        else {
            if (limit == 0) {
                return true;
            }
            ++this.frameCount;
            if (this.frameCount >= limit) {
                return true;
            }
            return false;
        }
    }

    /**
     * Builds a command with two args and the target fields; command 135 reads its frame from
     * args[0] and its limit from args[1].
     */
    public static BoolUtil makeCmd6(final int opcode, final int kind, final int xArg, final int yArg, final int arg1, final int arg2) {
        final BoolUtil cmd = new BoolUtil(opcode);
        cmd.targetGroup = kind;
        cmd.targetId = xArg;
        cmd.targetSlot = yArg;
        cmd.args = new int[2];
        cmd.args[0] = arg1;
        cmd.args[1] = arg2;
        return cmd;
    }

    /**
     * Jumps the view to frame args[0] and restarts the counter used by checkWaitCmd.
     */
    protected void runWait(final BoolUtil cmd) {
        this.view.setFrame(cmd.args[0]);
        this.frameCount = 0;
    }

    /**
     * Same rule as checkTimedCmd, with the limit taken from args[1].
     */
    protected boolean checkWaitCmd(final BoolUtil cmd) {
        final int limit = cmd.args[1];
        if (limit == -1) {
            if (this.view.isFinished()) {
                return true;
            }
            return false;
        }
        else {
            if (limit == 0) {
                return true;
            }
            ++this.frameCount;
            if (this.frameCount >= limit) {
                return true;
            }
            return false;
        }
    }

    /**
     * Always builds opcode 136, whose two args become the new x and y in applyVelCmd; checkCmd
     * ends it on its first check.
     */
    public static BoolUtil makeCmd5(final int kind, final int xArg, final int yArg, final int arg1, final int arg2) {
        final BoolUtil cmd = new BoolUtil(136);
        cmd.targetGroup = kind;
        cmd.targetId = xArg;
        cmd.targetSlot = yArg;
        cmd.args = new int[2];
        cmd.args[0] = arg1;
        cmd.args[1] = arg2;
        return cmd;
    }

    /**
     * Sets the position directly through setPrevPos, with no collision check and no movedX or
     * movedY flag.
     */
    protected void applyVelCmd(final BoolUtil cmd) {
        this.setPrevPos(cmd.args[0], cmd.args[1]);
    }

    /**
     * Keeps the action and sets the facing from args[0]; changeState runs applyMove even when the
     * facing is unchanged.
     */
    protected void applyDirCmd(final BoolUtil cmd) {
        final byte action = (byte)cmd.args[0];
        this.changeState(this.getDirection(), action);
    }

    /**
     * args[0] is the target x, args[1] the starting step, args[2] the increment, args[3] a flag to
     * scale both and point them at the target, and args[4] turns on collision in moveAlong. The
     * direction is stored back in args[5], so args needs at least six entries. Without the flag
     * the values are used as given, signs included.
     */
    protected void applyMoveCmd(final BoolUtil cmd) {
        final int curX = this.getX();
        final boolean forward = cmd.args[0] >= curX;
        cmd.args[5] = BoolUtil.toInt(forward);
        int i1 = cmd.args[1];
        int i2 = cmd.args[2];
        if (BoolUtil.toBool(cmd.args[3])) {
            i1 = PixelMath.scale(i1);
            i2 = PixelMath.scale(i2);
            if (!forward) {
                i1 = -i1;
                i2 = -i2;
            }
        }
        this.setX2(i1);
        this.setVelX(i2);
    }

    protected boolean runStepX(final BoolUtil cmd) {
        return this.moveAlong(cmd.args[0], BoolUtil.toBool(cmd.args[4]), BoolUtil.toBool(cmd.args[5]));
    }

    /**
     * Moves by the current step, with collision when useMove is set and without it otherwise, then
     * grows the step by its increment. Once x reaches or passes target on the side given by
     * towardGreater, x snaps to target and true is returned. Example: x 0, target 10, step 4,
     * increment 2: the first call ends at 4 with step 6, the second reaches 10 and returns true.
     */
    protected boolean moveAlong(final int target, final boolean useMove, final boolean towardGreater) {
        final int curVel = this.getX2();
        final int pendingVel = this.getVelX();
        if (useMove) {
            this.moveXAt(curVel, 1);
        }
        else {
            this.moveByX(curVel);
        }
        final int nextVel = curVel + pendingVel;
        int newX = this.getX();
        boolean reached = false;
        if (towardGreater) {
            if (newX >= target) {
                newX = target;
                reached = true;
            }
        }
        else if (newX <= target) {
            newX = target;
            reached = true;
        }
        this.setX(newX);
        this.setX2(nextVel);
        return reached;
    }

    /**
     * Vertical twin of applyMoveCmd with the same args layout and args[0] as the target y, so args
     * again needs six entries.
     */
    protected void applyVelY(final BoolUtil cmd) {
        final int curY = this.getY();
        final boolean forward = cmd.args[0] >= curY;
        cmd.args[5] = BoolUtil.toInt(forward);
        int i1 = cmd.args[1];
        int i2 = cmd.args[2];
        if (BoolUtil.toBool(cmd.args[3])) {
            i1 = PixelMath.scale(i1);
            i2 = PixelMath.scale(i2);
            if (!forward) {
                i1 = -i1;
                i2 = -i2;
            }
        }
        this.setY2(i1);
        this.setVelY(i2);
    }

    protected boolean runStepY(final BoolUtil cmd) {
        return this.stepY(cmd.args[0], BoolUtil.toBool(cmd.args[4]), BoolUtil.toBool(cmd.args[5]));
    }

    /**
     * Like moveAlong along y, but with useMove a clamped move ends the command at once, without
     * snapping to target or growing the step. moveYAt also reports true for a zero step, so a step
     * of 0 ends it the same way.
     */
    protected boolean stepY(final int target, final boolean useMove, final boolean towardGreater) {
        final int curY = this.getY2();
        final int pendingY = this.getVelY();
        if (useMove) {
            if (this.moveYAt(curY, 1)) {
                return true;
            }
        }
        else {
            this.moveByY(curY);
        }
        final int nextY = curY + pendingY;
        int curPos = this.getY();
        boolean reached = false;
        if (towardGreater) {
            if (curPos >= target) {
                curPos = target;
                reached = true;
            }
        }
        else if (curPos <= target) {
            curPos = target;
            reached = true;
        }
        this.setY(curPos);
        this.setY2(nextY);
        return reached;
    }

    /**
     * Builds opcode 20 with four args and no target fields.
     */
    public static BoolUtil makeCmd4(final int arg1, final int arg2, final int arg3, final int arg4) {
        final BoolUtil cmd = new BoolUtil(20);
        cmd.args = new int[4];
        cmd.args[0] = arg1;
        cmd.args[1] = arg2;
        cmd.args[2] = arg3;
        cmd.args[3] = arg4;
        return cmd;
    }

    /**
     * Builds a command whose args hold dir and two values, with the target group, id and slot
     * copied from the mode, width and height of ticker.
     */
    public BoolUtil makeCmd(final short opcode, final byte dir, final int arg1, final int arg2) {
        final BoolUtil cmd = new BoolUtil(opcode);
        cmd.args = new int[3];
        cmd.args[0] = dir;
        cmd.args[1] = arg1;
        cmd.args[2] = arg2;
        cmd.targetGroup = this.ticker.mode;
        cmd.targetId = this.ticker.width;
        cmd.targetSlot = this.ticker.height;
        return cmd;
    }

    /**
     * Faces toward the target x, 4 when it lies at or beyond the current x, and sets a constant
     * step of dist, scaled and signed by that facing, with the increment cleared.
     */
    protected void applyStateCmd(final BoolUtil cmd) {
        final byte action = (byte)cmd.args[0];
        final int curX = this.getX();
        final int target = cmd.args[1];
        final int dist = cmd.args[2];
        final int nextState = (curX <= target) ? 4 : 3;
        final int step = signedByDir(dist, (byte)nextState);
        this.setState(action, (byte)nextState);
        this.setX2(step);
        this.setVelX(0);
    }

    /**
     * Moves toward args[1] with collision; the side test follows the current facing, so facing 4
     * stops at or past the target from below.
     */
    protected boolean runMoveCmd(final BoolUtil cmd) {
        return this.moveAlong(cmd.args[1], true, this.getState() == 4);
    }

    protected void onUpdate() {
    }

    /**
     * Record width and height are used as cell coordinates and kind as facing. Once placed, the
     * scene event keyed by the record's y runs.
     */
    public void enterLevel(final int id) {
        final ItemRecord rec = GameController.scenes.getRecordG(id);
        // An unknown id leaves the actor where it is.
        if (rec != null) {
            this.placeAtCell(rec.width, rec.height);
            this.setDirectionY(rec.kind);
            // Phase 1 clears any steps left from before entering.
            this.setPhase((byte)1);
            GameController.scenes.isFlagSet(rec.y);
        }
    }

    /**
     * Starts a command once; types 130 to 136 map to their handlers, and any other type, 133
     * included, does nothing here.
     */
    public void runMoveStep(final BoolUtil cmd) {
        switch (cmd.type) {
            case 130: {
                this.applyPosCmd(cmd);
                break;
            }
            case 131: {
                this.applyMoveCmd(cmd);
                break;
            }
            case 132: {
                this.applyVelY(cmd);
                break;
            }
            case 134: {
                this.applyDirCmd(cmd);
                break;
            }
            case 135: {
                this.runWait(cmd);
                break;
            }
            case 136: {
                this.applyVelCmd(cmd);
                break;
            }
        }
    }

    /**
     * Polled on later calls until it returns true; 134, 136 and unknown types finish on the first
     * check.
     */
    public boolean checkCmd(final BoolUtil cmd) {
        boolean result;
        switch (cmd.type) {
            case 130: {
                result = this.checkTimedCmd(cmd);
                break;
            }
            case 131: {
                result = this.runStepX(cmd);
                break;
            }
            case 132: {
                result = this.runStepY(cmd);
                break;
            }
            case 135: {
                result = this.checkWaitCmd(cmd);
                break;
            }
            default: {
                result = true;
                break;
            }
        }
        return result;
    }

    public boolean canUpdate() {
        return true;
    }

    public void resetFrozen() {
        this.frozen = false;
    }

    /**
     * Treats x as the box center and keeps it half a width inside min and max. The clamp applies
     * only while x already lies in that range and frozen is false; otherwise the actor moves the
     * full dist. Example: min 0, max 100 and width 20 give 10 to 90, so x 85 plus 10 stops at 90
     * and returns true.
     */
    protected boolean moveWithin(final int dist, final int min, final int max) {
        boolean hit = false;
        final int half = this.getTmpRect().width >> 1;
        final int low = min + half;
        final int high = max - half;
        final int curX = this.getX();
        int target = curX + dist;
        if (curX >= low && curX <= high && !this.frozen) {
            if (target < low) {
                target = low;
                hit = true;
            }
            else if (target > high) {
                target = high;
                hit = true;
            }
        }
        this.setX(target);
        return hit;
    }

    /**
     * Same rule as moveWithin on y, but the whole box is kept inside, wherever it lies from y, and
     * no hit is reported.
     */
    protected void clampToRange(final int dist, final int min, final int max) {
        final Rect box = this.getTmpRect();
        // Example: a box whose top is 30 above y and whose bottom sits at y gives a range from min
        // plus 30 to max.
        final int low = min + this.getY() - box.y;
        final int high = max - (box.y + box.height - this.getY());
        final int curY = this.getY();
        int target = curY + dist;
        if (curY >= low && curY <= high && !this.frozen) {
            if (target < low) {
                target = low;
            }
            else if (target > high) {
                target = high;
            }
        }
        this.setY(target);
    }

    public boolean canInteract() {
        return true;
    }

    /**
     * Acts only when checkArrived reports arrival, picking dirA as the next action when canMoveOn
     * allows it and dirB otherwise.
     */
    protected void chooseDir(final byte dirA, final byte dirB) {
        if (this.checkArrived()) {
            final byte curState = this.getPhase();
            if (curState == 1 || curState == 13) {
                if (this.canMoveOn()) {
                    this.setDirection(dirA);
                }
                else {
                    this.setDirection(dirB);
                }
            }
        }
    }

    /**
     * In phases 1 and 13 it runs one friction step and reports arrival once the x step is zero and
     * the view's animation is finished. In any phase a finished view gets finishStep, so calling
     * this twice in a tick applies friction twice.
     */
    protected boolean checkArrived() {
        boolean arrived = false;
        final byte curState = this.getPhase();
        if (curState != 2 && (curState == 1 || curState == 13)) {
            this.applyFriction();
            if (this.getX2() == 0 && this.view.isFinished()) {
                arrived = true;
            }
        }
        if (this.view.isFinished()) {
            this.view.finishStep();
        }
        return arrived;
    }

    public boolean canMoveOn() {
        return true;
    }

    public void onMoveEnd(final int value) {
    }

    public void onBump(final int value) {
    }

    public int getPadX() {
        return 0;
    }

    public int getPadY() {
        return 0;
    }

    /**
     * Falling 24 below the level height marks the actor flipped, which list passes and paint treat
     * as removed. Frame checks only run if acceptsHit allows them, and the base version never does.
     */
    protected void checkLevelEnd() {
        if (this.getY() >= MovingActor.level.getMapHeight() + 24) {
            this.setFlipped(true);
        }
        else if (this.acceptsHit(null)) {
            switch (this.getFrameIndex(24)) {
                case 8: {
                    this.onEvent(1);
                    break;
                }
                case 16: {
                    this.setFlipped(true);
                    break;
                }
            }
        }
    }

    protected boolean canIdle() {
        return this.isOnSlope();
    }

    protected void resetPose() {
        this.fall();
        if (!this.isBlocked()) {
            this.setDirection((byte)12);
        }
    }

    /**
     * Ends the loop and leaves the sound on.
     */
    public void resetLoop() {
        this.looping = false;
        this.loopCount = 0;
        if (this.view != null) {
            this.view.setSoundOn(true);
        }
    }

    /**
     * With flag set, even counts turn the sound on and odd ones off, and the count drops on every
     * call. Example: loopCount 3 gives off, on, off, on, then resetLoop once it reaches -1.
     */
    protected void updateLoop(final boolean flag) {
        if (!this.looping) {
            return;
        }
        if (flag) {
            final boolean even = this.loopCount % 2 == 0;
            if (this.view != null) {
                this.view.setSoundOn(even);
            }
        }
        --this.loopCount;
        if (this.loopCount < 0) {
            this.resetLoop();
        }
    }

    /**
     * Returns null when no animator is set; the action carries the current facing.
     */
    protected AttackAction makeTrigger(final int push, final int lift) {
        AttackAction action = null;
        if (this.animator != null) {
            action = new AttackAction(this.animator, push, lift, this.getState());
        }
        return action;
    }

    /**
     * A null rect fails without resolving; the exclusions go on a new AttackAction built from
     * action, not on the one passed in.
     */
    public boolean tryMove(final Vector list, final Rect rect, final AttackAction action, final Vector ignored, final boolean flag) {
        if (rect == null) {
            return false;
        }
        final AttackAction copy = new AttackAction(action);
        copy.setExclusions(ignored);
        return MoveResolver.resolveMove(this, list, rect, copy, flag);
    }

    /**
     * Same as tryMove, resolved against a single other actor instead of a list.
     */
    public boolean tryFollow(final MovingActor other, final Rect rect, final AttackAction action, final Vector ignored) {
        if (rect == null) {
            return false;
        }
        final AttackAction copy = new AttackAction(action);
        copy.setExclusions(ignored);
        return MoveResolver.resolveMove(this, other, rect, copy);
    }

    public int adjustDamage(final int damage, final AttackAction action) {
        return damage;
    }

    public void onHit(final int damage) {
    }

    public void onDeath() {
    }

    /**
     * Screen y 30 units above the actor's screen position.
     */
    public int getTopY() {
        return this.getScreenY() - 30;
    }

    public SpriteHolder getOwner() {
        return null;
    }

    public void onEnter() {
    }

    /**
     * Reloads the view for the equipped gear; the hero and the battle player override it.
     */
    public void refreshMap() {
    }

    public void onRemove() {
    }

    public int getZero() {
        return 0;
    }

    /**
     * Example: cell 2 with scaleX 16, offsetX 8 and scale 2 gives (32 + 8) * 2 = 80.
     */
    public static final int pixelX(final int cell, final int scale) {
        return (cell * TemplateRegistry.scaleX + TemplateRegistry.offsetX) * scale;
    }

    public static final int pixelY(final int cell, final int scale) {
        return (cell * TemplateRegistry.scaleY + TemplateRegistry.offsetY) * scale;
    }

    public void paintMap(final Graphics graphics, final MapView map, final int cx, final int cy) {
    }

    public void onFinish() {
    }

    /**
     * An id of 0 or less, or a missing record, leaves visible unchanged.
     */
    public void loadVisible() {
        if (this.animId > 0) {
            final AnimRecord rec = GameController.scenes.getRecordJ(this.animId);
            if (rec != null) {
                this.visible = rec.isVisible();
            }
        }
    }

    /**
     * Returns the x that lies dist ahead of the actor: added for facing 4, subtracted for any
     * other facing.
     */
    public int projectX(final int dist) {
        if (this.getState() == 4) {
            return this.getX() + dist;
        }
        return this.getX() - dist;
    }
}
