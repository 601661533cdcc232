package lib.core.ui.geom;

/**
 * A point or offset: public x and y.
 */
public class Point {
    public int x;
    public int y;

    public Point() {
    }

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
