/*
 * Sizes and paints a framed panel from one sprite: frames 0 to 3 are the corners, 4 to 7 the
 * edges, and 9 or 10 the cell image. The cell-grid factory derives the content size from its cells
 * and then grows it by the corner overhang to get the viewport. The sized factory works the other
 * way, carving content and inner rectangles out of a given outer size. Both build the edge-tile
 * offsets for paintFrame. Every rectangle is relative to the viewport origin that setViewOffset
 * moves.
 */
package game.layout;

import app.screen.Fonts;
import app.screen.SceneController;
import game.menu.Banner;
import engine.mobile.core.gfx.Sprite;
import javax.microedition.lcdui.Graphics;
import lib.engine.core.geom.Rect;

public class GridLayout {
    public Sprite renderer;
    private int rows;
    private int columns;
    private int spacingX;
    private int spacingY;
    private int paddingLeft;
    private int paddingRight;
    private int paddingTop;
    private int paddingBottom;
    /**
     * Sprite frame drawn for each cell: 10 when the grid factory gets altMode, otherwise 9; the
     * sized factory leaves it at 0.
     */
    private int cellMode;
    private int cellWidth;
    private int cellHeight;
    private Rect viewport;
    /**
     * contentBounds is the framed area inside the corner overhang, and innerBounds is that area
     * minus padding.
     */
    private Rect contentBounds;
    private Rect innerBounds;
    /**
     * How far the corner frames reach past the content rectangle on each side, set by
     * measureMargins.
     */
    private int minOffsetX;
    private int maxOffsetX;
    private int minOffsetY;
    private int maxOffsetY;
    private int[] rowOffsets;
    private int[] colOffsets;
    private int[] verticalEdgeYs;
    private int[] horizontalEdgeXs;

    private GridLayout() {}

    /**
     * Note the parameter order: spacY comes before spacX, and cols and rows are stored as given
     * for layoutCells to read.
     */
    public static GridLayout create(Sprite sprite, int cols, int rows,
            int spacY, int spacX, int padTop, int padBot, int padLeft,
            int padRight, boolean altMode) {
        GridLayout obj = new GridLayout();
        obj.columns = cols;
        obj.rows = rows;
        obj.renderer = sprite;
        obj.paddingTop = padTop;
        obj.paddingBottom = padBot;
        obj.paddingLeft = padLeft;
        obj.paddingRight = padRight;
        obj.spacingY = spacY;
        obj.spacingX = spacX;
        obj.cellMode = altMode ? 10 : 9;
        obj.layoutCells();
        return obj;
    }

    /**
     * width and height are the whole outer size. No cell offsets are built, so paintCells and
     * paintAll need the other factory.
     */
    public static GridLayout create(Sprite sprite, int width, int height,
            int padTop, int padBot, int padLeft, int padRight) {
        GridLayout obj = new GridLayout();
        obj.renderer = sprite;
        obj.paddingTop = padTop;
        obj.paddingBottom = padBot;
        obj.paddingLeft = padLeft;
        obj.paddingRight = padRight;
        obj.viewport = new Rect(0, 0, width, height);
        obj.computeLayout();
        return obj;
    }

    public Rect getItemBounds() {
        return new Rect(viewport.x + contentBounds.x, viewport.y
                + contentBounds.y, contentBounds.width, contentBounds.height);
    }

    /**
     * Resizes the viewport and recomputes all rectangles from the new size; the origin stays.
     */
    public void setScrollPosition(int w, int h) {
        viewport.width = w;
        viewport.height = h;
        computeLayout();
    }

    public Rect getViewBounds() {
        return new Rect(viewport.x + innerBounds.x, viewport.y + innerBounds.y,
                innerBounds.width, innerBounds.height);
    }

    public Rect getViewport() {
        return new Rect(viewport);
    }

    public int getScrollX() {
        return viewport.width;
    }

    public int getScrollY() {
        return viewport.height;
    }

    public int getCellWidth() {
        return cellWidth;
    }

    public int getCellHeight() {
        return cellHeight;
    }

    /**
     * Outer size minus overhang gives the content; content minus padding gives the inner area. A
     * 100 by 60 viewport with overhang 4 on every side and padding 2 gives content at (4,4) sized
     * 92 by 52, and inner at (6,6) sized 88 by 48.
     */
    private void computeLayout() {
        measureMargins();
        contentBounds = new Rect();
        contentBounds.x = minOffsetX;
        contentBounds.y = minOffsetY;
        contentBounds.width = viewport.width - minOffsetX - maxOffsetX;
        contentBounds.height = viewport.height - minOffsetY - maxOffsetY;
        innerBounds = new Rect();
        innerBounds.x = minOffsetX + paddingLeft;
        innerBounds.y = minOffsetY + paddingTop;
        innerBounds.width = contentBounds.width - paddingLeft - paddingRight;
        innerBounds.height = contentBounds.height - paddingTop - paddingBottom;
        buildPages();
    }

    /**
     * Width is padding plus rows cells plus the gaps between them: 3 cells 20 wide with spacing 4
     * and padding 5 on each side give 5+5+60+8 = 78. Height uses columns in the same way.
     */
    private void layoutCells() {
        Rect cell = renderer.getFrameBounds(cellMode);
        this.cellWidth = cell.width;
        this.cellHeight = cell.height;
        int totalWidth = paddingLeft + paddingRight + cellWidth * rows
                + spacingX * (rows - 1);
        int totalHeight = paddingTop + paddingBottom + cellHeight * columns
                + spacingY * (columns - 1);
        contentBounds = new Rect(0, 0, totalWidth, totalHeight);
        computeMetrics();
        buildPages();
        buildOffsets();
    }

    /**
     * Adds the overhang to the content size to get the viewport at the origin: content 78 wide
     * with overhangs 4 and 6 gives a viewport 88 wide and a content x of 4.
     */
    private void computeMetrics() {
        measureMargins();
        viewport = new Rect();
        viewport.width = contentBounds.width + minOffsetX + maxOffsetX;
        viewport.height = contentBounds.height + minOffsetY + maxOffsetY;
        viewport.x = 0;
        viewport.y = 0;
        contentBounds.x = minOffsetX;
        contentBounds.y = minOffsetY;
        innerBounds = new Rect();
        innerBounds.x = minOffsetX + paddingLeft;
        innerBounds.y = minOffsetY + paddingTop;
        innerBounds.width = contentBounds.width - paddingLeft - paddingRight;
        innerBounds.height = contentBounds.height - paddingTop - paddingBottom;
    }

    /**
     * Left overhang is the smaller x of frames 0 and 3, negated, so a frame drawn at -4 gives 4.
     * Right is the larger right edge of frames 1 and 2. Top and bottom come likewise from frames 0
     * and 1 and from frames 3 and 2.
     */
    private void measureMargins() {
        Rect topLeft = renderer.getFrameBounds(0);
        int tlX = topLeft.x;
        int tlY = topLeft.y;
        Rect topRight = renderer.getFrameBounds(1);
        int trX = topRight.x + topRight.width;
        int trY = topRight.y;
        Rect bottomRight = renderer.getFrameBounds(2);
        int brX = bottomRight.x + bottomRight.width;
        int brY = bottomRight.y + bottomRight.height;
        Rect bottomLeft = renderer.getFrameBounds(3);
        int blX = bottomLeft.x;
        int blY = bottomLeft.y + bottomLeft.height;
        minOffsetX = -Math.min(tlX, blX);
        maxOffsetX = Math.max(trX, brX);
        minOffsetY = -Math.min(tlY, trY);
        maxOffsetY = Math.max(blY, brY);
    }

    /**
     * verticalEdgeYs holds the y offsets of the left and right edge tiles, and horizontalEdgeXs the x
     * offsets of the top and bottom tiles. Frame 7 height and frame 6 width must be nonzero.
     */
    private void buildPages() {
        Rect frame7 = renderer.getFrameBounds(7);
        int h7 = frame7.height;
        // One tile more than fits whole, so the last partial tile reaches the edge: height 50 with
        // tile height 16 gives 4 tiles at 0, 16, 32 and 48.
        int vPages = contentBounds.height / h7 + 1;
        this.verticalEdgeYs = new int[vPages];
        for (int i = 0; i < vPages; i++) {
            this.verticalEdgeYs[i] = h7 * i;
        }
        Rect frame6 = renderer.getFrameBounds(6);
        int w6 = frame6.width;
        int hPages = contentBounds.width / w6 + 1;
        this.horizontalEdgeXs = new int[hPages];
        for (int i = 0; i < hPages; i++) {
            this.horizontalEdgeXs[i] = w6 * i;
        }
    }

    /**
     * Offsets step by cell size plus spacing: cell height 20 and spacing 4 give 0, 24, 48.
     */
    private void buildOffsets() {
        rowOffsets = new int[columns];
        for (int i = 0; i < columns; i++) {
            rowOffsets[i] = (spacingY + cellHeight) * i;
        }
        colOffsets = new int[rows];
        for (int i = 0; i < rows; i++) {
            colOffsets[i] = (spacingX + cellWidth) * i;
        }
    }

    public int[] getColOffsets() {
        return colOffsets;
    }

    public int[] getRowOffsets() {
        return rowOffsets;
    }

    /**
     * Moves the whole panel; the bounds and paint methods add this origin to every rectangle.
     */
    public void setViewOffset(int x, int y) {
        viewport.x = x;
        viewport.y = y;
    }

    public int getOffsetX() {
        return viewport.x;
    }

    public int getOffsetY() {
        return viewport.y;
    }

    /**
     * Cells are painted first so the highlight and the frame cover them.
     */
    public void paintAll(Graphics g, boolean hasCursor, int tick) {
        paintCells(g);
        paintWithCursor(g, hasCursor, tick);
    }

    public void paintWithCursor(Graphics g, boolean hasCursor, int tick) {
        if (hasCursor) {
            paintHighlight(g, tick);
        }
        paintFrame(g);
    }

    /**
     * Draws a banner over the content rectangle at the given point, then the frame on top.
     */
    public void paintAt(Graphics g, int x, int y) {
        Banner.draw(g, getItemBounds(), x, y, true);
        paintFrame(g);
    }

    /**
     * tick is used as the fill colour for the whole content rectangle.
     */
    private void paintHighlight(Graphics g, int tick) {
        int x = viewport.x + contentBounds.x;
        int y = viewport.y + contentBounds.y;
        int w = contentBounds.width;
        int h = contentBounds.height;
        g.setColor(tick);
        g.fillRect(x, y, w, h);
    }

    /**
     * Edge tiles run past the content size, so they are clipped: the left and right edges to the
     * content height, the top and bottom edges to the content width. The corners are drawn last,
     * unclipped, so they cover the edge ends.
     */
    private void paintFrame(Graphics g) {
        int baseX = viewport.x + contentBounds.x;
        int baseY = viewport.y + contentBounds.y;
        Fonts.saveClip(g);
        g.setClip(0, baseY, SceneController.screenWidth, contentBounds.height);
        for (int i = 0; i < verticalEdgeYs.length; i++) {
            renderer.drawFrame(g, 7, 0, baseX, baseY + verticalEdgeYs[i]);
            renderer.drawFrame(g, 5, 0, baseX + contentBounds.width, baseY
                    + verticalEdgeYs[i]);
        }
        g.setClip(baseX, 0, contentBounds.width, SceneController.screenHeight);
        for (int i = 0; i < horizontalEdgeXs.length; i++) {
            renderer.drawFrame(g, 4, 0, baseX + horizontalEdgeXs[i], baseY);
            renderer.drawFrame(g, 6, 0, baseX + horizontalEdgeXs[i], baseY
                    + contentBounds.height);
        }
        Fonts.restoreClip(g);
        renderer.drawFrame(g, 0, 0, baseX, baseY);
        renderer.drawFrame(g, 1, 0, baseX + contentBounds.width, baseY);
        renderer.drawFrame(g, 2, 0, baseX + contentBounds.width, baseY
                + contentBounds.height);
        renderer.drawFrame(g, 3, 0, baseX, baseY + contentBounds.height);
    }

    /**
     * Reads the tables from buildOffsets, looping columns as the row count and rows as the per-row
     * count, matching how those tables were sized.
     */
    private void paintCells(Graphics g) {
        int startX = viewport.x + innerBounds.x;
        int startY = viewport.y + innerBounds.y;
        for (int row = 0; row < columns; row++) {
            int cy = rowOffsets[row] + startY;
            for (int col = 0; col < rows; col++) {
                int cx = colOffsets[col] + startX;
                renderer.drawFrame(g, cellMode, 0, cx, cy);
            }
        }
    }
}
