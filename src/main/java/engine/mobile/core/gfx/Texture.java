package engine.mobile.core.gfx;

import javax.microedition.lcdui.Image;

/**
 * One decoded image (a png entry). Sprites, cell grids and the image helpers draw its Image.
 */
public class Texture {

    private final Image image;

    public Texture(final Image image) {
        this.image = image;
    }

    public Image getImage() {
        return this.image;
    }

    public int getWidth() {
        return this.image.getWidth();
    }
}
