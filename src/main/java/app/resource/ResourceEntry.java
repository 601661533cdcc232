package app.resource;

import engine.mobile.core.gfx.Texture;

import javax.microedition.lcdui.Image;

/**
 * One entry of a resource pack: its bytes, and for a png entry the decoded image.
 *
 * A palette entry (".plte") is the raw payload of a PNG PLTE chunk: one red, green, blue byte
 * triple for each colour, in palette index order. imageWithPalette writes these colours over the
 * indexed png's own palette (from index 0, as far as both reach) and decodes the result.
 */
public class ResourceEntry {
    private final byte[] data;

    ResourceEntry(byte[] data) {
        this.data = data;
    }

    public byte[] getBytes() {
        return this.data;
    }

    public Texture toImage() {
        return new Texture(decode(this.data, false));
    }

    /**
     * The image; with processAlpha true it is rebuilt from its ARGB pixels through
     * Image.createRGBImage, so every pixel keeps its own alpha.
     */
    public Texture imageWithAlpha(boolean processAlpha) {
        return new Texture(decode(this.data, processAlpha));
    }

    /**
     * This png with its palette replaced by the colours of the palette entry; processAlpha as for
     * imageWithAlpha.
     */
    public Texture imageWithPalette(ResourceEntry palette, boolean processAlpha) {
        byte[] png = new byte[this.data.length];
        System.arraycopy(this.data, 0, png, 0, png.length);
        // Chunks follow the 8-byte signature: length, type, data, then a CRC over type and data.
        int pos = 8;
        while (pos + 8 <= png.length) {
            int length = readInt(png, pos);
            if (png[pos + 4] == 'P' && png[pos + 5] == 'L' && png[pos + 6] == 'T' && png[pos + 7] == 'E') {
                byte[] colours = palette.getBytes();
                System.arraycopy(colours, 0, png, pos + 8, Math.min(colours.length, length));
                writeInt(png, pos + 8 + length, crc(png, pos + 4, length + 4));
                break;
            }
            pos += length + 12;
        }
        return new Texture(decode(png, processAlpha));
    }

    private static Image decode(byte[] png, boolean processAlpha) {
        Image image = Image.createImage(png, 0, png.length);
        if (!processAlpha) {
            return image;
        }
        int w = image.getWidth();
        int h = image.getHeight();
        int[] argb = new int[w * h];
        image.getRGB(argb, 0, w, 0, 0, w, h);
        return Image.createRGBImage(argb, w, h, true);
    }

    private static int readInt(byte[] b, int pos) {
        return ((b[pos] & 0xFF) << 24) | ((b[pos + 1] & 0xFF) << 16) | ((b[pos + 2] & 0xFF) << 8) | (b[pos + 3] & 0xFF);
    }

    private static void writeInt(byte[] b, int pos, int value) {
        b[pos] = (byte) (value >>> 24);
        b[pos + 1] = (byte) (value >>> 16);
        b[pos + 2] = (byte) (value >>> 8);
        b[pos + 3] = (byte) value;
    }

    /**
     * The CRC-32 that PNG chunks carry, over length bytes of b from off.
     */
    private static int crc(byte[] b, int off, int length) {
        int c = 0xFFFFFFFF;
        for (int i = off; i < off + length; ++i) {
            c ^= b[i] & 0xFF;
            for (int k = 0; k < 8; ++k) {
                c = (c >>> 1) ^ (0xEDB88320 & -(c & 1));
            }
        }
        return ~c;
    }
}
