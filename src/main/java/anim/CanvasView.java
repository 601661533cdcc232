package anim;

import app.resource.ResourceEntry;
import engine.kit.tiles.TileLayer;
import engine.kit.view.FontMetrics;
import engine.mobile.core.gfx.RenderCanvas;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * A grid of equal cells seen through a camera (FontMetrics): the base of the tile map
 * (PathGridView) and of the map overview (MapView). World coordinates are pixels of the content,
 * cell (col, row) covering cellWidth x cellHeight pixels from (col * cellWidth, row * cellHeight).
 *
 * Tile data, as parse reads it (big-endian, DataInputStream):
 *   short layerCount, short columns, short rows
 *   layerCount times: rows times columns shorts, row by row
 * Each short is a cell: bits 0-11 the cell of the tile image to draw (numbered row by row, see
 * RenderCanvas), bits 12-14 the tile type 0-7 (PathGridView: 0, 3 and 4 can be walked on).
 *
 * A TileLayer, when set, keeps the drawn tiles between paints.
 */
public class CanvasView {

    protected int cellWidth;
    protected int cellHeight;
    protected FontMetrics camera;
    private int columns;
    private int rows;
    private int contentWidth;
    private int contentHeight;
    private RenderCanvas sheet;
    private short[][] tiles;
    private TileLayer layer;
    private boolean windowed;
    private int windowX0;
    private int windowY0;
    private int windowX1;
    private int windowY1;

    public CanvasView(final int cellWidth, final int cellHeight) {
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
    }

    /**
     * The layers of a tile data entry, each indexed [row][column].
     */
    public static short[][][] parse(final ResourceEntry entry) {
        final DataInputStream in = new DataInputStream(new ByteArrayInputStream(entry.getBytes()));
        try {
            final short[][][] layers = new short[in.readShort()][][];
            final int columns = in.readShort();
            final int rows = in.readShort();
            for (int l = 0; l < layers.length; ++l) {
                layers[l] = new short[rows][columns];
                for (int r = 0; r < rows; ++r) {
                    for (int c = 0; c < columns; ++c) {
                        layers[l][r][c] = in.readShort();
                    }
                }
            }
            return layers;
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
    }

    public void setTiles(final RenderCanvas sheet, final short[][] tiles) {
        this.sheet = sheet;
        this.tiles = tiles;
        this.setGridSize(tiles[0].length, tiles.length);
        this.setContentSize(this.columns * this.cellWidth, this.rows * this.cellHeight);
        this.invalidate();
    }

    /**
     * Drops the tiles, the layer and the open window.
     */
    public void detach() {
        this.windowed = false;
        this.sheet = null;
        this.tiles = null;
        this.layer = null;
    }

    public void setViewport(final FontMetrics camera) {
        this.camera = camera;
        camera.keepInside(this);
    }

    public FontMetrics getMetrics() {
        return this.camera;
    }

    /**
     * Keeps the camera and movement inside the window from (x0, y0) to (x1, y1), in world pixels,
     * until close.
     */
    public void setViewport(final short x0, final short y0, final int x1, final int y1) {
        this.windowed = true;
        this.windowX0 = x0;
        this.windowY0 = y0;
        this.windowX1 = x1;
        this.windowY1 = y1;
    }

    public void close() {
        this.windowed = false;
    }

    public void setLayer(final TileLayer layer) {
        this.layer = layer;
    }

    /**
     * The kept tiles are drawn again on the next paint.
     */
    public void invalidate() {
        if (this.layer != null) {
            this.layer.valid = false;
        }
    }

    public void setGridSize(final int columns, final int rows) {
        this.columns = columns;
        this.rows = rows;
    }

    public void setContentSize(final int width, final int height) {
        this.contentWidth = width;
        this.contentHeight = height;
    }

    /**
     * Changes the cell size.
     */
    public void setSize(final int cellWidth, final int cellHeight) {
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        this.sizeChanged(cellWidth, cellHeight);
    }

    /**
     * Called after the cell size changed: the content is the grid at the new size.
     */
    protected void sizeChanged(final int cellWidth, final int cellHeight) {
        this.setContentSize(this.columns * cellWidth, this.rows * cellHeight);
        this.invalidate();
    }

    public int getCellSize() {
        return this.cellWidth;
    }

    /**
     * Pixels per cell across.
     */
    public int getScaleX() {
        return this.cellWidth;
    }

    /**
     * Pixels per cell down.
     */
    public int getScaleY() {
        return this.cellHeight;
    }

    public int getColumns() {
        return this.columns;
    }

    public int getRows() {
        return this.rows;
    }

    /**
     * Width of the content in pixels.
     */
    public int getWidth() {
        return this.contentWidth;
    }

    /**
     * Height of the content in pixels.
     */
    public int getMapHeight() {
        return this.contentHeight;
    }

    public int getMinX() {
        return this.windowed ? this.windowX0 : 0;
    }

    public int getMaxX() {
        return this.windowed ? this.windowX1 : this.contentWidth;
    }

    public int getMinY() {
        return this.windowed ? this.windowY0 : 0;
    }

    public int getMaxY() {
        return this.windowed ? this.windowY1 : this.contentHeight;
    }

    /**
     * Whether there is more across than the camera shows.
     */
    public boolean isScrollableX() {
        return this.getMaxX() - this.getMinX() > this.camera.getWidth();
    }

    /**
     * World pixel of the left edge of a column.
     */
    public int toLevelX(final int col) {
        return col * this.cellWidth;
    }

    /**
     * World pixel of the top edge of a row.
     */
    public int toLevelY(final int row) {
        return row * this.cellHeight;
    }

    public int toCellX(final int x) {
        return x < 0 ? (x + 1) / this.cellWidth - 1 : x / this.cellWidth;
    }

    public int toCellY(final int y) {
        return y < 0 ? (y + 1) / this.cellHeight - 1 : y / this.cellHeight;
    }

    public boolean inBounds(final int col, final int row) {
        return col >= 0 && row >= 0 && col < this.columns && row < this.rows;
    }

    /**
     * The tile type (0-7) of a cell; a cell outside the grid is a wall (type 1), so nothing walks
     * off the map.
     */
    public int tileAt(final int col, final int row) {
        if (!this.inBounds(col, row)) {
            return 1;
        }
        return this.tiles[row][col] >> 12 & 0x7;
    }

    public void paint(final Graphics g) {
        this.paintGrid(g);
    }

    /**
     * Draws what the camera shows.
     */
    public void paintGrid(final Graphics g) {
        this.drawSegment(g, this.camera.x(), this.camera.y(), this.camera.getWidth(), this.camera.getHeight(),
                this.camera.getX(), this.camera.getY());
    }

    /**
     * Draws the world rect (wx, wy, w, h) with its top-left corner at screen (sx, sy); with a
     * layer of at least that size, through the layer.
     */
    protected void drawSegment(final Graphics g, final int wx, final int wy, final int w, final int h, final int sx, final int sy) {
        final TileLayer layer = this.layer;
        if (layer == null || w > layer.image.getWidth() || h > layer.image.getHeight()) {
            this.drawCells(g, wx, wy, w, h, sx, sy);
            return;
        }
        final int lw = layer.image.getWidth();
        final int lh = layer.image.getHeight();
        if (!layer.valid || wx < layer.x || wy < layer.y || wx + w > layer.x + lw || wy + h > layer.y + lh) {
            final Graphics lg = layer.image.getGraphics();
            lg.setColor(0);
            lg.fillRect(0, 0, lw, lh);
            this.drawCells(lg, wx, wy, lw, lh, 0, 0);
            layer.x = wx;
            layer.y = wy;
            layer.valid = true;
        }
        g.drawRegion(layer.image, wx - layer.x, wy - layer.y, w, h, 0, sx, sy, Graphics.TOP | Graphics.LEFT);
    }

    private void drawCells(final Graphics g, final int wx, final int wy, final int w, final int h, final int sx, final int sy) {
        final int clipX = g.getClipX();
        final int clipY = g.getClipY();
        final int clipW = g.getClipWidth();
        final int clipH = g.getClipHeight();
        g.clipRect(sx, sy, w, h);
        final int col0 = Math.max(0, this.toCellX(wx));
        final int row0 = Math.max(0, this.toCellY(wy));
        final int col1 = Math.min(this.columns - 1, this.toCellX(wx + w - 1));
        final int row1 = Math.min(this.rows - 1, this.toCellY(wy + h - 1));
        for (int row = row0; row <= row1; ++row) {
            for (int col = col0; col <= col1; ++col) {
                this.paintCell(g, col, row, sx + col * this.cellWidth - wx, sy + row * this.cellHeight - wy);
            }
        }
        g.setClip(clipX, clipY, clipW, clipH);
    }

    /**
     * Draws one cell at screen (dx, dy): its tile image.
     */
    protected void paintCell(final Graphics g, final int col, final int row, final int dx, final int dy) {
        this.sheet.drawCell(g, this.tiles[row][col] & 0xFFF, dx, dy);
    }
}
