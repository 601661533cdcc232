package app.graphics;

import app.resource.ResourceEntry;
import lib.engine.core.geom.Rect;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * A parsed ".sprite" entry: the frames cut from a sheet image, the rects each frame carries, and
 * the animations. Many Sprites share one; it names no image, so any png of the same layout (a
 * palette variant, another sheet) can be drawn with it.
 *
 * Format, big-endian as DataInputStream reads it:
 *   short frameCount
 *   frameCount times:
 *     short x, y, width, height   the frame's area in the png
 *     short dx, dy                where the area's top-left corner is drawn, relative to the anchor
 *     byte  rectCount
 *     rectCount times: short x, y, width, height   a rect relative to the anchor (rect 0 is the
 *                                                  hit or attack box, a bar's area, a touch area)
 *   short animationCount
 *   animationCount times:
 *     short length
 *     length times: short frameId   the frame shown on each tick, in order; hold a frame by
 *                                   repeating it
 * A frame of width or height 0 draws nothing.
 */
public class SpriteInfo {

    /** Per frame: x, y, width, height in the image, then dx, dy from the anchor. */
    public final short[][] frames;
    /** Per frame: its rects, four shorts (x, y, width, height) each. */
    public final short[][] rects;
    /** Per animation: the frame id of each tick. */
    public final short[][] animations;

    public SpriteInfo(final ResourceEntry entry) {
        final DataInputStream in = new DataInputStream(new ByteArrayInputStream(entry.getBytes()));
        try {
            final int frameCount = in.readShort();
            this.frames = new short[frameCount][6];
            this.rects = new short[frameCount][];
            for (int f = 0; f < frameCount; ++f) {
                for (int i = 0; i < 6; ++i) {
                    this.frames[f][i] = in.readShort();
                }
                this.rects[f] = new short[in.readByte() * 4];
                for (int i = 0; i < this.rects[f].length; ++i) {
                    this.rects[f][i] = in.readShort();
                }
            }
            final int animationCount = in.readShort();
            this.animations = new short[animationCount][];
            for (int a = 0; a < animationCount; ++a) {
                this.animations[a] = new short[in.readShort()];
                for (int i = 0; i < this.animations[a].length; ++i) {
                    this.animations[a][i] = in.readShort();
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
    }

    /**
     * A new Rect for rect number index of the frame, relative to the anchor; null if the frame
     * has no such rect.
     */
    public Rect getRect(final int frame, final int index) {
        if (frame < 0 || frame >= this.rects.length || index * 4 >= this.rects[frame].length) {
            return null;
        }
        final short[] r = this.rects[frame];
        final int i = index * 4;
        return new Rect(r[i], r[i + 1], r[i + 2], r[i + 3]);
    }
}
