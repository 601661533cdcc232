package engine.kit.midp.gfx;

import javax.microedition.lcdui.Graphics;

/**
 * Paints a two-colour band thickness pixels thick: line by line across the thickness the colour
 * runs from the first colour to the second (reversed: from the second to the first). Without
 * shading the whole band has the first colour.
 */
public class DialogBox {

    private final int thickness;
    private final boolean shaded;
    private int from;
    private int to;

    public DialogBox(final int thickness, final boolean shaded) {
        this.thickness = thickness;
        this.shaded = shaded;
    }

    public void setColors(final int from, final int to) {
        this.from = from;
        this.to = to;
    }

    public int getThickness() {
        return this.thickness;
    }

    /**
     * A band length pixels wide from (x, y), shading downward.
     */
    public void drawHorizontal(final Graphics g, final int x, final int y, final int length, final boolean reversed) {
        for (int i = 0; i < this.thickness; ++i) {
            g.setColor(this.colorAt(reversed ? this.thickness - 1 - i : i));
            g.drawLine(x, y + i, x + length - 1, y + i);
        }
    }

    /**
     * A band length pixels high from (x, y), shading rightward.
     */
    public void drawVertical(final Graphics g, final int x, final int y, final int length, final boolean reversed) {
        for (int i = 0; i < this.thickness; ++i) {
            g.setColor(this.colorAt(reversed ? this.thickness - 1 - i : i));
            g.drawLine(x + i, y, x + i, y + length - 1);
        }
    }

    private int colorAt(final int line) {
        if (!this.shaded || this.thickness < 2) {
            return this.from;
        }
        int color = 0;
        for (int shift = 0; shift <= 16; shift += 8) {
            final int a = this.from >> shift & 0xFF;
            final int b = this.to >> shift & 0xFF;
            color |= (a + (b - a) * line / (this.thickness - 1)) << shift;
        }
        return color;
    }
}
