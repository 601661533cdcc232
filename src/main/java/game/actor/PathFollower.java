/*
 * Holds a grid path for one GameCharacter and moves it toward each waypoint's cell centre.
 * setTarget asks the level for a path; it does nothing when the level is null or the owner already
 * stands on the target cell. step, called once per tick through the owner, moves each axis by the
 * owner's step size and drops waypoints as they are reached. It returns flags that the owner turns
 * into facing and state. Waypoints are taken from the end of the vector, so the next one is always
 * its last element.
 */
package game.actor;

import anim.CanvasView;
import game.PathGridView;
import game.battle.MovingActor;

import java.util.Vector;

public class PathFollower {
    private GameCharacter owner;
    /**
     * The next waypoint is the last element. An empty vector means there is nothing to follow.
     */
    protected Vector path = new Vector();
    protected short targetY;
    /**
     * Counts step calls that moved the owner. Reset to 0 by setStopped.
     */
    private short pathIndex = 0;
    private boolean stopped = false;
    protected short targetX;

    public PathFollower(GameCharacter owner) {
        this.owner = owner;
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
        pathIndex = 0;
    }

    /**
     * Advance one step toward next path waypoint.
     * Returns flags: 0x10 = path finished, 0x20 = still moving;
     *   1/2/4/8 ask for a turn toward -x/+x/-y/+y.
     */
    public byte step() {
        byte flags = 0x20;
        int curX = owner.getX();
        int curY = owner.getY();
        CanvasView level = MovingActor.level;

        if (path.size() > 0) {
            PathNode next = (PathNode) path.lastElement();
            // Waypoints are aimed at the cell centre. Example: cellSize 16 and toLevelX 32 give a
            // target of 40.
            int halfTileX = level.getCellSize() / 2;
            int targetPixelX = level.toLevelX(next.x) + halfTileX;
            int halfTileY = level.getCellSize() / 2;
            int targetPixelY = level.toLevelY(next.y) + halfTileY;
            int speedX = owner.getStepSizeX();
            int speedY = owner.getStepSizeY();

            // Arrived at waypoint
            if (reached(curX, curY, targetPixelX, targetPixelY, speedY, speedX)) {
                path.removeElement(next);
                if (path.size() == 0) {
                    // On the final waypoint the current position is kept as is, and 0x10 is
                    // returned alone.
                    owner.setPosition(curX, curY);
                    setStopped(false);
                    return (byte) 0x10; // arrived
                }

                // Set next waypoint
                PathNode nextNext = (PathNode) path.lastElement();
                targetPixelX = level.toLevelX(nextNext.x) + halfTileX;
                targetPixelY = level.toLevelY(nextNext.y) + halfTileY;
                int currentTileX = owner.getLevelX();
                int currentTileY = owner.getLevelY();
                byte currentDir = owner.getState();

                // Turn bits are added onto 0x20, so the result still carries 0x20, and both an x
                // and a y bit can be set. Example: cell (3,5) with next (4,5) and state not 4
                // gives 0x22.
                if (currentTileX < nextNext.x) {
                    if (owner.getState() != 4) flags = (byte) (flags + 2);
                } else if (currentTileX > nextNext.x) {
                    if (currentDir != 3) flags = (byte) (flags + 1);
                }

                if (currentTileY < nextNext.y) {
                    if (currentDir != 2) flags = (byte) (flags + 8);
                } else if (currentTileY > nextNext.y) {
                    if (currentDir != 1) flags = (byte) (flags + 4);
                }
            }

            // Move toward target
            if (Math.abs(curX - targetPixelX) < speedY) {
                curX = (short) targetPixelX;
            } else if (curX > targetPixelX) {
                curX -= speedY;
            } else if (curX < targetPixelX) {
                curX += speedY;
            }

            if (Math.abs(curY - targetPixelY) < speedX) {
                curY = (short) targetPixelY;
            } else if (curY > targetPixelY) {
                curY -= speedX;
            } else if (curY < targetPixelY) {
                curY += speedX;
            }

            owner.setPosition(curX, curY);
            pathIndex++;
        } else {
            // An empty path reports finished at once and resets pathIndex.
            flags = 0x10;
            setStopped(false);
        }
        return flags;
    }

    private boolean reached(int x, int y, int tx, int ty, int mx, int my) {
        return Math.abs(x - tx) < mx && Math.abs(y - ty) < my;
    }

    public void setTarget(int x, int y) {
        PathGridView level = MovingActor.level;
        if (level == null) return;
        // If the owner is already on the target cell, the old path and target are kept.
        if (owner.getLevelX() != x || owner.getLevelY() != y) {
            targetX = (short) x;
            targetY = (short) y;
            path = level.findPath(owner.getLevelX(), owner.getLevelY(), targetX, targetY, false, false);
        }
    }
}
