package engine.kit.core.geom;

/**
 * One axis of the overview map: converts a map position (pixels of the real map, whose cells are
 * gridScale pixels) to a pixel of the overview (whose cells are viewScale pixels), and back.
 */
public class AxisScale {
    private int viewScale;
    private int gridScale;

    public void setScales(int viewScale, int gridScale) {
        this.viewScale = viewScale;
        this.gridScale = gridScale;
    }

    /**
     * Map position to overview pixel. For example view scale 6 and grid scale 16 turn 160 into 60.
     */
    public int toPixel(int mapCoord) {
        return mapCoord * this.viewScale / this.gridScale;
    }

    /**
     * Overview pixel back to the map position under it.
     */
    public int toCell(int pixel) {
        return pixel * this.gridScale / this.viewScale;
    }
}
