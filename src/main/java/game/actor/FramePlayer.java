/*
 * Moves an actor along a list of points, alternating between sliding to the next point with a
 * SlideAnimator and waiting a set number of updates. update runs a two-state machine: state 1
 * advances the animator and copies its position onto the actor until it arrives, then starts a
 * wait; state 2 counts the wait down and then picks the next point through nextPoint. The loop
 * mode decides what happens at either end of the list. setSpeed and setFrames must be called
 * before update, which reads points.
 */
package game.actor;

import anim.SlideAnimator;
import game.battle.MovingActor;

public class FramePlayer {
    private MovingActor actor;
    private short[][] points;
    private short index;
    private boolean forward;
    private byte waitTime;
    private byte loopMode;
    private SlideAnimator animator;
    private byte state;
    private int countdown;

    /**
     * Starts in the wait state with countdown 0, so the first update drops it to -1 and at once
     * heads for the point after the start index. The animator starts from the actor's current
     * position.
     */
    public FramePlayer(MovingActor movingActor) {
        this.actor = movingActor;
        this.animator = new SlideAnimator();
        this.state = (byte) 2;
        this.animator.setPosition(movingActor.getX(), movingActor.getY());
    }

    /**
     * wait is stored as a byte, so values outside -128..127 wrap. mode picks nextPoint's loop
     * rule; any mode other than 1 or 2 makes nextPoint change nothing.
     */
    public void setSpeed(int speed, int wait, byte mode) {
        this.animator.jumpTo(speed, 0);
        this.waitTime = (byte) wait;
        this.loopMode = mode;
    }

    /**
     * start is the index the actor is taken to be at; forwards sets the direction nextPoint walks
     * first.
     */
    public void setFrames(short[][] frames, int start, boolean forwards) {
        this.points = frames;
        this.index = (short) start;
        this.forward = forwards;
    }

    public void update() {
        // With one point or none there is nowhere to go, so the actor stays where it is.
        if (this.points.length <= 1) {
            return;
        }
        switch (this.state) {
            case (byte) 1:
                // While sliding, the actor follows the animator on every update; arrival begins
                // the wait.
                boolean arrived = this.animator.advance();
                this.actor.setPosition(this.animator.getCurX(), this.animator.getCurY());
                if (arrived) {
                    startWait();
                    return;
                }
                return;
            case (byte) 2:
                this.countdown--;
                if (this.countdown <= 0) {
                    // Set before nextPoint, so a wrap's startWait keeps the wait state.
                    this.state = (byte) 1;
                    nextPoint();
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Puts the actor straight onto the current point without animating.
     */
    private void snapToPoint() {
        this.actor.setPosition(this.points[this.index][0], this.points[this.index][1]);
    }

    private void startWait() {
        this.state = (byte) 2;
        this.countdown = this.waitTime;
    }

    /**
     * The slide starts from where the actor is now, not from the previous point.
     */
    private void slideToPoint() {
        this.animator.slideTo(this.actor.getX(), this.actor.getY(), this.points[this.index][0], this.points[this.index][1]);
    }

    // mode 1 walks the path back and forth, mode 2 jumps back to the other end
    private void nextPoint() {
        switch (this.loopMode) {
            case (byte) 1:
                if (this.forward) {
                    // Trace for three points in mode 1: indices run 0,1,2,1,0,1,2, turning at each
                    // end without repeating the end point.
                    if (this.index < this.points.length - 1) {
                        this.index = (short) (this.index + 1);
                        slideToPoint();
                        return;
                    }
                    this.forward = false;
                    this.index = (short) (this.points.length - 2);
                    slideToPoint();
                    return;
                } else if (this.index > 1) {
                    this.index = (short) (this.index - 1);
                    slideToPoint();
                    return;
                } else {
                    this.index = (short) 0;
                    this.forward = true;
                    slideToPoint();
                    return;
                }
            case (byte) 2:
                if (this.forward) {
                    if (this.index < this.points.length - 1) {
                        this.index = (short) (this.index + 1);
                        slideToPoint();
                        return;
                    }
                    // Past the last point, mode 2 jumps to index 0 and waits there before sliding
                    // on; walking backwards, the wrap goes to the last index instead.
                    this.index = (short) 0;
                    snapToPoint();
                    startWait();
                    return;
                } else if (this.index > 0) {
                    this.index = (short) (this.index - 1);
                    slideToPoint();
                    return;
                } else {
                    this.index = (short) (this.points.length - 1);
                    snapToPoint();
                    startWait();
                    return;
                }
            default:
                return;
        }
    }
}
