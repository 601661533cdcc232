package engine.mobile.core.gfx;

import javax.microedition.lcdui.Graphics;

/**
 * An image cut into equal cells, numbered row by row from 0: a bitmap digit font (cell i is
 * glyph i; glyphs past 9 are extra signs such as a separator) or a sheet of map tiles.
 */
public class RenderCanvas {

    private final Texture image;
    private final int cellWidth;
    private final int cellHeight;
    private final int columns;

    private RenderCanvas(final Texture image, final int cellWidth, final int cellHeight) {
        this.image = image;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        this.columns = image.getWidth() / cellWidth;
    }

    /**
     * The image divided into rows x cols cells.
     */
    public static RenderCanvas create(final Texture image, final int rows, final int cols) {
        return new RenderCanvas(image, image.getWidth() / cols, image.getImage().getHeight() / rows);
    }

    /**
     * The image divided into cells of cellWidth x cellHeight pixels.
     */
    public static RenderCanvas createGrid(final Texture image, final int cellWidth, final int cellHeight) {
        return new RenderCanvas(image, cellWidth, cellHeight);
    }

    /**
     * Draws cell n with its top-left corner at (x, y).
     */
    public void drawCell(final Graphics g, final int n, final int x, final int y) {
        g.drawRegion(this.image.getImage(), n % this.columns * this.cellWidth, n / this.columns * this.cellHeight,
                this.cellWidth, this.cellHeight, 0, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws the glyphs side by side, spacing pixels apart, the whole row placed at (x, y) by a
     * Graphics anchor (0 is TOP | LEFT).
     */
    public void drawDigits(final Graphics g, final int[] glyphs, int x, int y, final int spacing, final int anchor) {
        final int width = glyphs.length * (this.cellWidth + spacing) - spacing;
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= width / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= width;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= this.cellHeight / 2;
        } else if ((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0) {
            y -= this.cellHeight;
        }
        for (int i = 0; i < glyphs.length; ++i) {
            this.drawCell(g, glyphs[i], x, y);
            x += this.cellWidth + spacing;
        }
    }
}
