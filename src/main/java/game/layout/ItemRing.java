package game.layout;

/**
 * A selection index over count items that wraps around at both ends, with a window of at most
 * visibleRows items (getFirst to getLast, inclusive) that scrolls just far enough to keep the
 * index inside it. The index always stays within 0..count-1, so callers index parallel arrays
 * with it.
 */
public class ItemRing {
    private int count;
    private int visibleRows;
    private int index;
    private int first;

    /**
     * Every item is visible.
     */
    public ItemRing(int count) {
        this(count, count);
    }

    public ItemRing(int count, int visibleRows) {
        this.count = count;
        // The window never holds more rows than there are items.
        this.visibleRows = visibleRows < count ? visibleRows : count;
        this.reset();
    }

    public int getSelected() {
        return this.index;
    }

    /**
     * Selects item index and scrolls the window to it.
     */
    public void setIndex(int index) {
        this.index = index;
        if (this.index < this.first) {
            this.first = this.index;
        } else if (this.index > this.getLast()) {
            this.first = this.index - this.visibleRows + 1;
        }
    }

    public int getCount() {
        return this.count;
    }

    /**
     * After the last item comes the first.
     */
    public void moveNext() {
        this.setIndex(this.index + 1 < this.count ? this.index + 1 : 0);
    }

    /**
     * Before the first item comes the last.
     */
    public void movePrev() {
        this.setIndex(this.index > 0 ? this.index - 1 : this.count - 1);
    }

    public int getFirst() {
        return this.first;
    }

    public int getLast() {
        return this.first + this.visibleRows - 1;
    }

    /**
     * Back to the first item, with the window at the top.
     */
    public void reset() {
        this.index = 0;
        this.first = 0;
    }
}
