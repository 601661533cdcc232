package game.layout;

import lib.engine.core.geom.Rect;

/**
 * A vertical list of count rows, each itemHeight high and gap apart, centred in bounds. As many
 * rows as fit in the bounds' height are visible at once; its ItemRing holds the selection and the
 * visible window.
 */
public class SelectionLayout {
    private int x;
    private int y;
    private int spacing;
    private ItemRing ring;

    public SelectionLayout(Rect bounds, int count, int itemHeight, int gap) {
        this.spacing = itemHeight + gap;
        // n rows take n * itemHeight + (n - 1) * gap pixels.
        int rows = (bounds.height + gap) / this.spacing;
        if (rows < 1) {
            rows = 1;
        }
        this.ring = new ItemRing(count, rows);
        int shown = rows < count ? rows : count;
        this.x = bounds.x + bounds.width / 2;
        this.y = bounds.y + (bounds.height - (shown * this.spacing - gap)) / 2;
    }

    /**
     * Always the same ring, so the selection moved by input is the one drawn.
     */
    public ItemRing getRing() {
        return this.ring;
    }

    /**
     * The horizontal centre of the bounds.
     */
    public int getX() {
        return this.x;
    }

    /**
     * The top of the first visible row.
     */
    public int getY() {
        return this.y;
    }

    /**
     * The distance from one row's top to the next.
     */
    public int getSpacing() {
        return this.spacing;
    }

    /**
     * The top of row i, which must be inside the visible window.
     */
    public int getRowY(int i) {
        return this.y + (i - this.ring.getFirst()) * this.spacing;
    }
}
