package app.screen;

import lib.engine.core.geom.Rect;

/**
 * Key or pointer state as the frame loop sees it: GameScreen.keys (= input) for keys and
 * GameScreen.touch for the pointer (bit Flags.ACTION plus the pointer position). Masks are Flags
 * bits; a test is true when any bit of the mask matches.
 *
 * Events only record what happened; update() turns them into this frame's state at the start of
 * each frame, so a whole frame reads one consistent state:
 * - pressed: latched when a key goes down and kept while it stays down, so walking code sees it
 *   every frame. release, reset or letting go of the key drops it, and a held key is not latched
 *   again until it is pressed anew. A tap that starts and ends between two frames is still seen
 *   for one frame.
 * - held: down now (or went down since the last frame).
 * - released: went up since the last frame (one frame only).
 * - repeated: held from the previous frame into this one.
 * - long pressed: held for LONG_PRESS frames or more.
 */
public class KeyInput {

    /** Frames a key must be held to count as a long press (one second at 8 frames a second). */
    private static final int LONG_PRESS = 8;

    // Event side, written by the key and pointer callbacks.
    private long down;
    private long hits;
    private long ups;

    // Frame side, set by update.
    private long pressed;
    private long held;
    private long released;
    private long repeated;
    private final int[] holdFrames = new int[64];

    private int x;
    private int y;

    synchronized void keyDown(long bits) {
        hits |= bits & ~down;
        down |= bits;
    }

    synchronized void keyUp(long bits) {
        ups |= bits & (down | hits);
        down &= ~bits;
    }

    synchronized void pointAt(int px, int py) {
        x = px;
        y = py;
    }

    /**
     * Called by the frame loop before each frame.
     */
    synchronized void update() {
        repeated = held & down;
        pressed = (pressed & down) | hits;
        held = down | hits;
        released = ups;
        hits = 0;
        ups = 0;
        for (int i = 0; i < 64; i++) {
            if ((held & (1L << i)) != 0) {
                holdFrames[i]++;
            } else {
                holdFrames[i] = 0;
            }
        }
    }

    public synchronized boolean isPressed(long mask) {
        return (pressed & mask) != 0;
    }

    public synchronized boolean isHeld(long mask) {
        return (held & mask) != 0;
    }

    public synchronized boolean isReleased(long mask) {
        return (released & mask) != 0;
    }

    public synchronized boolean isRepeated(long mask) {
        return (repeated & mask) != 0;
    }

    public synchronized boolean isLongPressed(long mask) {
        for (int i = 0; i < 64; i++) {
            if ((mask & (1L << i)) != 0 && holdFrames[i] >= LONG_PRESS) {
                return true;
            }
        }
        return false;
    }

    public synchronized boolean anyPressed() {
        return pressed != 0;
    }

    /**
     * Drops these presses, so they are not seen again until the keys are pressed anew.
     */
    public synchronized void release(long mask) {
        pressed &= ~mask;
    }

    /**
     * Drops every press, edge and hold count. Keys still down stay down but must be pressed anew
     * to count as pressed.
     */
    public synchronized void reset() {
        pressed = 0;
        held = 0;
        released = 0;
        repeated = 0;
        hits = 0;
        ups = 0;
        for (int i = 0; i < 64; i++) {
            holdFrames[i] = 0;
        }
    }

    /**
     * Whether the last pointer position lies inside r.
     */
    public synchronized boolean contains(Rect r) {
        return x >= r.x && x < r.x + r.width && y >= r.y && y < r.y + r.height;
    }
}
