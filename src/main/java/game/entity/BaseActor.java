/*
 * Base class for map actors loaded from a binary stream. readData fills the shared position fields
 * and frame tables. Each subclass's onEnter then lays those frames out against a level cell and
 * places the actor. update runs the onUpdate hook on each tick where the actor is unfrozen,
 * visible and active. shiftFrames rewrites the frames in place, so layoutAt must run before
 * placeCurrent or placeCursor reads them.
 */
package game.entity;

import game.battle.MovingActor;
import java.io.DataInputStream;
import lib.core.ui.geom.Point;
import lib.engine.core.geom.Rect;

public class BaseActor extends MovingActor {
    protected byte kind;
    protected short startFrame;
    protected boolean fixed;
    protected short endFrame;
    /**
     * One array per frame; the placement methods read entries 0 and 1 as x and y.
     */
    protected short[][] frames;
    protected short currentFrame;
    protected boolean active = true;
    private byte flags;

    public BaseActor() {
        this.ticker.mode = 6;
    }

    public int getFlags() {
        return flags;
    }

    /**
     * The field order here is the stream layout. Subclasses call this first and then read their
     * own fields, so reordering it breaks every stored actor.
     */
    public void readData(DataInputStream input) throws Exception {
        ticker.height = input.readShort();
        int levelX = input.readInt();
        ticker.setCell(levelX);
        startFrame = input.readShort();
        fixed = input.readBoolean();
        // Stored as one less than the value read, so 5 becomes 4.
        endFrame = (short) (input.readShort() - 1);
        visible = input.readBoolean();
        flags = input.readByte();
        // placeCurrent needs frames[currentFrame], and placeCursor needs at least two frames.
        short frameCount = input.readShort();
        frames = new short[frameCount][];
        for (int f = 0; f < frameCount; f++) {
            short coordCount = input.readShort();
            frames[f] = new short[coordCount];
            for (int c = 0; c < coordCount; c++) {
                frames[f][c] = input.readShort();
            }
        }
        currentFrame = input.readShort();
        animId = input.readShort();
    }

    public void onEnter() {
    }

    protected void applyMove(byte dir, byte result) {
    }

    /**
     * Moving is cleared before onUpdate, so resetView fires on every tick where no subclass
     * sets it.
     */
    public void update() {
        if (frozen) {
            return;
        }
        if (!isVisibleFlag()) {
            return;
        }
        if (!isActive()) {
            return;
        }
        setMoving(false);
        onUpdate();
        if (!isMoving()) {
            resetView();
        }
    }

    protected void onUpdate() {
    }

    /**
     * startFrame is one-based: with startFrame 3, index 0 maps to view frame 2.
     */
    protected int frameOffset(int idx) {
        return idx + startFrame - 1;
    }

    public void activate() {
        active = true;
    }

    public void deactivate() {
        active = false;
    }

    public boolean isActive() {
        return active;
    }

    protected void layoutAt(int alignment) {
        Point offset = computeAnchor(alignment);
        shiftFrames(offset.x, offset.y);
    }

    protected void placeCurrent() {
        setPrevPos(frames[currentFrame][0], frames[currentFrame][1]);
    }

    /**
     * In each axis the first matching bit wins: 4, then 1, then 8 horizontally; 16, then 2 or 64,
     * then 32 vertically; no bit gives 0. With cell size 16, alignment 33 (32|1) gives (8,16), 36
     * (32|4) gives (0,16) and 20 (16|4) gives (0,0).
     */
    protected Point computeAnchor(int alignment) {
        int ox = 0;
        int oy = 0;
        if ((alignment & 4) != 0) {
            ox = 0;
        } else if ((alignment & 1) != 0) {
            ox = level.getCellSize() / 2;
        } else if ((alignment & 8) != 0) {
            ox = level.getCellSize();
        }
        if ((alignment & 16) != 0) {
            oy = 0;
        } else if ((alignment & 2) != 0 || (alignment & 64) != 0) {
            oy = level.getCellSize() / 2;
        } else if ((alignment & 32) != 0) {
            oy = level.getCellSize();
        }
        return new Point(ox, oy);
    }

    /**
     * Frames 0 and 1 are opposite corner cells, and one cell size is added so the far cell is
     * included. With frames (10,20) and (40,50), cell 16, inset 2 and offset 0, the track is
     * (8,20) and the area is 50 by 46.
     */
    protected void placeCursor(int inset, int offset) {
        int levelW = level.getCellSize();
        int levelH = level.getCellSize();
        short baseX = frames[0][0];
        short baseY = frames[0][1];
        int cw = frames[1][0] - baseX + levelW;
        int ch = frames[1][1] - baseY + levelH;
        int scrollX = baseX - inset;
        int scrollY = baseY - offset;
        int extendW = cw + inset * 2;
        int extendH = ch + offset * 2;
        movement.setTrackX(scrollX);
        movement.setTrackY(scrollY);
        movement.setArea(new Rect(0, 0, extendW, extendH));
    }

    /**
     * Returns true only when the state changed: code 1 on an inactive actor, code 2 on an active
     * one, and code 3, which always toggles. Other codes return false.
     */
    protected boolean handleCommand(int code) {
        boolean handled = false;
        switch (code) {
        case 1:
            if (!isActive()) {
                activate();
                handled = true;
            }
            break;
        case 2:
            if (isActive()) {
                deactivate();
                handled = true;
            }
            break;
        case 3:
            if (isActive()) {
                deactivate();
            } else {
                activate();
            }
            handled = true;
            break;
        }
        return handled;
    }

    public boolean onCommand(int code) {
        return false;
    }

    /**
     * Each frame's x and y go through the level's coordinate conversion, the offset is added and
     * the sum is truncated to short; fixed actors keep their stored values.
     */
    protected void shiftFrames(int dx, int dy) {
        if (fixed) {
            return;
        }
        for (int i = 0; i < frames.length; i++) {
            frames[i][0] = (short) (level.toLevelX(frames[i][0]) + dx);
            frames[i][1] = (short) (level.toLevelY(frames[i][1]) + dy);
        }
    }
}
