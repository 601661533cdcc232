package engine.kit.view;

import anim.CanvasView;
import lib.engine.core.geom.Rect;

import java.util.Vector;

/**
 * A camera (viewport), not font metrics: a rect on the screen (getX, getY, getWidth, getHeight)
 * that shows the world from a world origin (x, y) on. World point (wx, wy) appears at screen
 * (wx - x() + getX(), wy - y() + getY()).
 *
 * Child views added with addView follow every move of this view's world origin. A board view
 * also carries how a BoardModel draws it: a fill colour, a line colour, and whether grid lines
 * and a border are shown.
 *
 * Once kept inside a grid's bounds (keepInside), setX, setY and scrollToY hold the shown part of
 * the world within the grid's getMinX..getMaxX and getMinY..getMaxY: the map, or its open window.
 */
public class FontMetrics {

    private int screenX;
    private int screenY;
    private int width;
    private int height;
    private int worldX;
    private int worldY;
    private final int startX;
    private final int startY;
    private final int startWidth;
    private final int startHeight;
    private final Vector children = new Vector();
    private int fillCode;
    private int lineCode;
    private boolean showGrid;
    private boolean showBorder;
    private CanvasView bounds;

    public FontMetrics() {
        this(0, 0, 0, 0);
    }

    public FontMetrics(final int x, final int y, final int width, final int height) {
        this.startX = x;
        this.startY = y;
        this.startWidth = width;
        this.startHeight = height;
        this.reset();
    }

    /**
     * Back to the screen rect it was built with, world origin (0, 0).
     */
    public void reset() {
        this.screenX = this.startX;
        this.screenY = this.startY;
        this.width = this.startWidth;
        this.height = this.startHeight;
        this.moveTo(0, 0);
    }

    public int getX() {
        return this.screenX;
    }

    public int getY() {
        return this.screenY;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public void setPosition(final int x, final int y) {
        this.screenX = x;
        this.screenY = y;
    }

    public void setSize(final int width, final int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * The screen rect.
     */
    public Rect screenRect() {
        return new Rect(this.screenX, this.screenY, this.width, this.height);
    }

    /**
     * The part of the world in view.
     */
    public Rect getRect() {
        return new Rect(this.worldX, this.worldY, this.width, this.height);
    }

    public int x() {
        return this.worldX;
    }

    public int y() {
        return this.worldY;
    }

    /**
     * Puts the world origin at (x, y); child views move by the same amount.
     */
    public void moveTo(final int x, final int y) {
        for (int i = 0; i < this.children.size(); ++i) {
            final FontMetrics child = (FontMetrics) this.children.elementAt(i);
            child.moveTo(child.worldX + x - this.worldX, child.worldY + y - this.worldY);
        }
        this.worldX = x;
        this.worldY = y;
    }

    public void setX(final int x) {
        this.moveInside(x, this.worldY);
    }

    public void setY(final int y) {
        this.moveInside(this.worldX, y);
    }

    public void keepInside(final CanvasView bounds) {
        this.bounds = bounds;
    }

    /**
     * moveTo, with both axes held inside the bounds when there are any, the low edge tested first
     * as in ViewFollower.clampTarget.
     */
    private void moveInside(final int x, final int y) {
        if (this.bounds == null) {
            this.moveTo(x, y);
            return;
        }
        this.moveTo(FontMetrics.inside(x, this.bounds.getMinX(), this.bounds.getMaxX() - this.width),
                FontMetrics.inside(y, this.bounds.getMinY(), this.bounds.getMaxY() - this.height));
    }

    private static int inside(final int value, final int min, final int max) {
        if (value < min) {
            return min;
        }
        return value > max ? max : value;
    }

    public void scrollX(final int dx) {
        this.moveTo(this.worldX + dx, this.worldY);
    }

    public void scrollY(final int dy) {
        this.moveTo(this.worldX, this.worldY + dy);
    }

    /**
     * One step of a smooth scroll toward world y: a quarter of the distance, the last pixels at
     * once.
     */
    public void scrollToY(final int y) {
        final int step = (y - this.worldY) / 4;
        this.setY(step == 0 ? y : this.worldY + step);
    }

    public int toScreenX(final int wx) {
        return wx - this.worldX + this.screenX;
    }

    public int toScreenY(final int wy) {
        return wy - this.worldY + this.screenY;
    }

    public int screenToWorldX(final int sx) {
        return sx - this.screenX + this.worldX;
    }

    public int screenToWorldY(final int sy) {
        return sy - this.screenY + this.worldY;
    }

    public void addView(final FontMetrics child) {
        this.children.addElement(child);
    }

    public void setFillCode(final int color) {
        this.fillCode = color;
    }

    public int getFillCode() {
        return this.fillCode;
    }

    public void setLineCode(final int color) {
        this.lineCode = color;
    }

    public int getLineCode() {
        return this.lineCode;
    }

    public void setShowGrid(final boolean show) {
        this.showGrid = show;
    }

    public boolean isShowGrid() {
        return this.showGrid;
    }

    public void setShowBorder(final boolean show) {
        this.showBorder = show;
    }

    public boolean isShowBorder() {
        return this.showBorder;
    }
}
