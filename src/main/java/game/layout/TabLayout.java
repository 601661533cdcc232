package game.layout;

/**
 * A horizontal strip of count tabs, each itemWidth wide and gap apart, from left to right at
 * height y. As many tabs as fit between left and right are visible; the ring made by createRing
 * holds the selected tab and the visible window.
 */
public class TabLayout {
    private int left;
    private int y;
    private int count;
    private int pitch;
    private int visible;
    private ItemRing ring;

    public TabLayout(int left, int right, int y, int count, int itemWidth, int gap) {
        this.left = left;
        this.y = y;
        this.count = count;
        this.pitch = itemWidth + gap;
        this.visible = (right - left + gap) / this.pitch;
        if (this.visible < 1) {
            this.visible = 1;
        }
    }

    /**
     * The new ring is the one getItemX places the tabs by.
     */
    public ItemRing createRing() {
        this.ring = new ItemRing(this.count, this.visible);
        return this.ring;
    }

    public int getY() {
        return this.y;
    }

    /**
     * The left edge of tab index, which must be inside the visible window.
     */
    public int getItemX(int index) {
        return this.left + (index - this.ring.getFirst()) * this.pitch;
    }
}
