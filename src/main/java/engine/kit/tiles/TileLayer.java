package engine.kit.tiles;

import javax.microedition.lcdui.Image;

/**
 * An off-screen buffer that keeps a drawn piece of a tile map: the world rect from (x, y) of the
 * buffer's size. A CanvasView draws its tiles into it once and copies them out on each paint
 * until the view moves past the piece or is invalidated.
 */
public class TileLayer {

    public final Image image;
    public int x;
    public int y;
    public boolean valid;

    public TileLayer(final int width, final int height) {
        this.image = Image.createImage(width, height);
    }
}
