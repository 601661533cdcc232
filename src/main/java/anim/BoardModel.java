package anim;

import engine.kit.view.FontMetrics;
import engine.mobile.core.gfx.Sprite;
import lib.engine.core.geom.Rect;

import javax.microedition.lcdui.Graphics;

/**
 * A small board of tiles drawn through a view (FontMetrics): the view's size is the board's
 * size, and its world origin scrolls the tile grid, which repeats endlessly. Tile ids in the grid
 * count from 1 into the tile sprites; 0 is an empty cell. The view's fill code, when not 0, is
 * the colour under the tiles; its line code colours the grid lines and the border it shows.
 */
public class BoardModel {

    private int tileWidth;
    private int tileHeight;
    private Sprite[] tiles;
    private short[][] grid;
    private FontMetrics view;

    public void setWidth(final int width) {
        this.tileWidth = width;
    }

    public void setHeight(final int height) {
        this.tileHeight = height;
    }

    /**
     * The grid is indexed [column][row].
     */
    public void setTiles(final Sprite[] tiles, final short[][] grid) {
        this.tiles = tiles;
        this.grid = grid;
    }

    public void attachView(final FontMetrics view) {
        this.view = view;
    }

    /**
     * Advances the tile animations one tick.
     */
    public void refresh() {
        for (int i = 0; i < this.tiles.length; ++i) {
            this.tiles[i].tick();
        }
    }

    /**
     * Draws the board with its bottom-left corner at (x, y).
     */
    public void drawAt(final Graphics g, final int x, final int y) {
        final int w = this.view.getWidth();
        final int h = this.view.getHeight();
        final int top = y - h;
        if (this.view.getFillCode() != 0) {
            g.setColor(this.view.getFillCode());
            g.fillRect(x, top, w, h);
        }
        final int columns = this.grid.length;
        final int rows = this.grid[0].length;
        // The first cell in view and its offset, with the scroll wrapped into the grid.
        final int sx = mod(this.view.x(), columns * this.tileWidth);
        final int sy = mod(this.view.y(), rows * this.tileHeight);
        g.setColor(this.view.getLineCode());
        for (int py = -(sy % this.tileHeight), row = sy / this.tileHeight; py < h; py += this.tileHeight, row = (row + 1) % rows) {
            for (int px = -(sx % this.tileWidth), col = sx / this.tileWidth; px < w; px += this.tileWidth, col = (col + 1) % columns) {
                final int id = this.grid[col][row];
                if (id > 0) {
                    final Sprite tile = this.tiles[id - 1];
                    final Rect bounds = tile.getBounds();
                    tile.paint(g, x + px - bounds.x, top + py - bounds.y);
                }
                if (this.view.isShowGrid()) {
                    g.drawRect(x + px, top + py, this.tileWidth, this.tileHeight);
                }
            }
        }
        if (this.view.isShowBorder()) {
            g.setColor(this.view.getLineCode());
            g.drawRect(x, top, w - 1, h - 1);
        }
    }

    private static int mod(final int a, final int b) {
        return (a % b + b) % b;
    }
}
