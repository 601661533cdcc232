package game.logic;

import game.PathGridView;
import game.data.TemplateRegistry;
import lib.engine.core.geom.Rect;

/**
 * Collision box of a MovingActor. The area is given relative to the actor's anchor and follows
 * the tracked position; in mode 2 (the view drawn mirrored) it is mirrored around the anchor.
 * The clamp methods tell how much of a move the box can make before it enters a level cell whose
 * tile matches the mask (PathGridView.matchFlags); a result other than the distance means blocked.
 */
public class PositionTracker {
    private Rect area = new Rect();
    private Rect bounds = new Rect();
    private int trackX;
    private int trackY;
    private int mode;

    public void setArea(Rect r) {
        this.area.copyFrom(r);
    }

    public void setTrackX(int x) {
        this.trackX = x;
    }

    public void setTrackY(int y) {
        this.trackY = y;
    }

    public void setMode(int type) {
        this.mode = type;
    }

    /**
     * The box in level pixels. The same Rect is returned each call, so callers copy it.
     */
    public Rect getBounds() {
        int left = this.mode == 2 ? this.trackX - this.area.x - this.area.width : this.trackX + this.area.x;
        this.bounds.set(left, this.trackY + this.area.y, this.area.width, this.area.height);
        return this.bounds;
    }

    /**
     * Centre of the box.
     */
    public int getFrameX() {
        Rect b = this.getBounds();
        return b.x + b.width / 2;
    }

    public int getFrameY() {
        Rect b = this.getBounds();
        return b.y + b.height / 2;
    }

    /**
     * Move right by dist > 0. Example: cell size 16, the box's right edge at x 29 and cell column
     * 2 (x 32..47) blocked: a move of 10 is cut to 2.
     */
    public int clampPosX(int dist, PathGridView level, int mask) {
        Rect b = this.getBounds();
        int edge = b.x + b.width - 1;
        int top = level.toCellY(b.y);
        int bottom = level.toCellY(b.y + b.height - 1);
        int last = level.toCellX(edge + dist);
        for (int col = level.toCellX(edge + 1); col <= last; ++col) {
            if (blocked(level, col, col, top, bottom, mask)) {
                return Math.max(0, col * level.getCellSize() - 1 - edge);
            }
        }
        return dist;
    }

    /**
     * Move left by dist < 0.
     */
    public int clampNegX(int dist, PathGridView level, int mask) {
        Rect b = this.getBounds();
        int edge = b.x;
        int top = level.toCellY(b.y);
        int bottom = level.toCellY(b.y + b.height - 1);
        int last = level.toCellX(edge + dist);
        for (int col = level.toCellX(edge - 1); col >= last; --col) {
            if (blocked(level, col, col, top, bottom, mask)) {
                return Math.min(0, (col + 1) * level.getCellSize() - edge);
            }
        }
        return dist;
    }

    /**
     * Move down by dist > 0.
     */
    public int clampPosY(int dist, PathGridView level, int mask) {
        Rect b = this.getBounds();
        int edge = b.y + b.height - 1;
        int left = level.toCellX(b.x);
        int right = level.toCellX(b.x + b.width - 1);
        int last = level.toCellY(edge + dist);
        for (int row = level.toCellY(edge + 1); row <= last; ++row) {
            if (blocked(level, left, right, row, row, mask)) {
                return Math.max(0, row * level.getCellSize() - 1 - edge);
            }
        }
        return dist;
    }

    /**
     * Move up by dist < 0.
     */
    public int clampNegY(int dist, PathGridView level, int mask) {
        Rect b = this.getBounds();
        int edge = b.y;
        int left = level.toCellX(b.x);
        int right = level.toCellX(b.x + b.width - 1);
        int last = level.toCellY(edge + dist);
        for (int row = level.toCellY(edge - 1); row >= last; --row) {
            if (blocked(level, left, right, row, row, mask)) {
                return Math.min(0, (row + 1) * level.getCellSize() - edge);
            }
        }
        return dist;
    }

    /**
     * 0 when no cell under r matches mask, otherwise the bit that matched first.
     */
    public static int checkRect(Rect r, PathGridView level, int mask) {
        int right = level.toCellX(r.x + r.width - 1);
        int bottom = level.toCellY(r.y + r.height - 1);
        for (int row = level.toCellY(r.y); row <= bottom; ++row) {
            for (int col = level.toCellX(r.x); col <= right; ++col) {
                int bit = level.matchFlags(col, row, mask);
                if (bit != 0) {
                    return bit;
                }
            }
        }
        return 0;
    }

    /**
     * The matching bit of the cells just under the box's bottom edge (what it stands on), or 0.
     */
    public int slopeAt(PathGridView level, int mask) {
        Rect b = this.getBounds();
        return checkRect(new Rect(b.x, b.y + b.height, b.width, 1), level, mask);
    }

    /**
     * The matching bit of the cells the box covers, or 0.
     */
    public int frameIndexAt(PathGridView level, int mask) {
        return checkRect(this.getBounds(), level, mask);
    }

    /**
     * Whether both positions lie in the same level cell (cell size scaleX by scaleY).
     */
    public boolean sharesCellWith(PositionTracker other) {
        return this.trackX / TemplateRegistry.scaleX == other.trackX / TemplateRegistry.scaleX
                && this.trackY / TemplateRegistry.scaleY == other.trackY / TemplateRegistry.scaleY;
    }

    private static boolean blocked(PathGridView level, int col0, int col1, int row0, int row1, int mask) {
        for (int row = row0; row <= row1; ++row) {
            for (int col = col0; col <= col1; ++col) {
                if (level.matchFlags(col, row, mask) != 0) {
                    return true;
                }
            }
        }
        return false;
    }
}
