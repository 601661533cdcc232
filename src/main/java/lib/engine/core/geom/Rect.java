package lib.engine.core.geom;

/**
 * A rectangle: top-left corner x, y and size width, height. Fields are public and callers change
 * them directly.
 */
public class Rect {
    public int x;
    public int y;
    public int width;
    public int height;

    public Rect() {
    }

    public Rect(int x, int y, int width, int height) {
        set(x, y, width, height);
    }

    public Rect(Rect src) {
        copyFrom(src);
    }

    public void set(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void copyFrom(Rect src) {
        set(src.x, src.y, src.width, src.height);
    }

    public int centerX() {
        return this.x + this.width / 2;
    }

    public int centerY() {
        return this.y + this.height / 2;
    }

    /**
     * True when the two rects share at least one pixel; touching edges do not count.
     */
    public boolean intersects(Rect r) {
        return this.x < r.x + r.width && r.x < this.x + this.width
                && this.y < r.y + r.height && r.y < this.y + this.height;
    }
}
