/*
 * A static cache of images, sprite data and alpha images keyed by integer, with a persistent tier
 * and a temporary tier. loadSheetsOfType reads files named by index with a .png or .sprite
 * extension from a resource pack. It can recolour frames with .plte palettes from /r26 and stores
 * the results through putCached. The getters read through getCached, which checks the temporary
 * tier first. clearTemp and the release methods remove only temporary entries.
 */
package game;

import engine.mobile.core.gfx.Texture;
import engine.mobile.core.gfx.Sprite;
import app.graphics.SpriteInfo;
import app.resource.IntMap;
import engine.kit.core.math.PixelMath;
import app.resource.ResourceEntry;
import app.resource.ResourceLoader;

import java.util.Vector;

public final class SpriteCache {

    private static IntMap persistentImages;
    private static IntMap persistentSprites;
    private static IntMap persistentFrames;
    private static IntMap tempImages;
    private static IntMap tempSprites;
    private static IntMap tempFrames;

    static {
        persistentImages = new IntMap();
        persistentSprites = new IntMap();
        persistentFrames = new IntMap();
        tempImages = new IntMap();
        tempSprites = new IntMap();
        tempFrames = new IntMap();
    }

    /**
     * Kind 1 holds images, kind 2 holds SpriteInfo and kind 3 holds alpha images. Any other kind
     * stores nothing.
     */
    private static void putCached(final Object value, final byte kind, final int slotIndex, final boolean persistent) {
        if (persistent) {
            switch (kind) {
                case 1: {
                    persistentImages.put(slotIndex, value);
                    break;
                }
                case 2: {
                    persistentSprites.put(slotIndex, value);
                    break;
                }
                case 3: {
                    persistentFrames.put(slotIndex, value);
                    break;
                }
            }
        } else {
            switch (kind) {
                case 1: {
                    tempImages.put(slotIndex, value);
                    break;
                }
                case 2: {
                    tempSprites.put(slotIndex, value);
                    break;
                }
                case 3: {
                    tempFrames.put(slotIndex, value);
                    break;
                }
            }
        }
    }

    /**
     * Checks the temporary tier first, so a temporary entry hides a persistent one under the same
     * key. Returns null when neither tier has the key.
     */
    private static Object getCached(final byte kind, final int slotIndex) {
        Object result = null;
        switch (kind) {
            case 1: {
                result = tempImages.get(slotIndex);
                if (result == null) {
                    result = persistentImages.get(slotIndex);
                    break;
                }
                break;
            }
            case 2: {
                result = tempSprites.get(slotIndex);
                if (result == null) {
                    result = persistentSprites.get(slotIndex);
                    break;
                }
                break;
            }
            case 3: {
                result = tempFrames.get(slotIndex);
                if (result == null) {
                    result = persistentFrames.get(slotIndex);
                    break;
                }
                break;
            }
        }
        return result;
    }

    public static void clearTemp() {
        tempImages.clear();
        tempSprites.clear();
        tempFrames.clear();
    }

    public static void releaseSprite(final int sheetIndex) {
        releaseSpriteFrame(sheetIndex, 0);
    }

    /**
     * Images are removed by combined key, while sprite data and kind 3 images are removed by raw
     * sheet index. Sheet 12 frame 3 removes image 12003 and entries 12.
     */
    public static void releaseSpriteFrame(final int sheetIndex, final int frameIndex) {
        final int cacheKey = cacheKey(sheetIndex, frameIndex);
        tempImages.remove(cacheKey);
        tempSprites.remove(sheetIndex);
        tempFrames.remove(sheetIndex);
    }

    public static void releaseSprites(final int[] sheetIndices) {
        for (int i = 0; i < sheetIndices.length; ++i) {
            releaseSprite(sheetIndices[i]);
        }
    }

    /**
     * Returns null unless both the frame 0 image and the sprite data for this sheet are cached.
     */
    public static Sprite loadSprite(final int sheetIndex) {
        final Texture image = getImage(sheetIndex, 0);
        final SpriteInfo info = getSpriteInfo(sheetIndex);
        if (image == null || info == null) {
            return null;
        }
        return new Sprite(image, info);
    }

    /**
     * Pairs the image of one palette frame with the sheet's shared sprite data.
     */
    public static Sprite loadSpriteFrame(final int sheetIndex, final int frameIndex) {
        final Texture image = getImage(sheetIndex, frameIndex);
        final SpriteInfo info = getSpriteInfo(sheetIndex);
        if (image == null || info == null) {
            return null;
        }
        return new Sprite(image, info);
    }

    public static Texture getImage(final int index, final int frameIndex) {
        final int cacheKey = cacheKey(index, frameIndex);
        return (Texture) getCached((byte) 1, cacheKey);
    }

    public static Texture getFirstImage(final int index) {
        final int cacheKey = cacheKey(index, 0);
        return (Texture) getCached((byte) 1, cacheKey);
    }

    public static SpriteInfo getSpriteInfo(final int index) {
        return (SpriteInfo) getCached((byte) 2, index);
    }

    /**
     * Wraps one index, and its frame list if given, into the array form loadSheetsOfType takes.
     */
    public static final void loadSheet(final String path, final int index, final int[] frames, final byte kind, final boolean persistent) {
        final int[] indices = { index };
        final int[][] frameArrays = (frames == null) ? null : new int[][] { frames };
        loadSheetsOfType(path, indices, frameArrays, kind, persistent);
    }

    /**
     * Loads images and then sprite data for the same indices from the same pack. Both go to the
     * same tier.
     */
    public static final void loadSheets(final String path, final int[] indices, final int[][] frames, final boolean persistent) {
        loadSheetsOfType(path, indices, frames, (byte) 1, persistent);
        loadSheetsOfType(path, indices, frames, (byte) 2, persistent);
    }

    public static final void loadSheetsOfType(final String path, final int[] indices, final int[][] frames, final byte kind, final boolean persistent) {
        // An empty index list returns before any pack is opened.
        if (indices.length <= 0) {
            return;
        }
        final ResourceLoader resource = new ResourceLoader(path);
        ResourceEntry imageEntry = null;
        ResourceEntry spriteEntry = null;
        final int count = indices.length;
        final String[] fileNames = new String[count];
        // Only kind 2 reads .sprite files. Kinds 1 and 3 both read .png.
        final String ext = (kind == 2) ? ".sprite" : ".png";
        for (int i = 0; i < count; ++i) {
            fileNames[i] = indices[i] + ext;
        }
        // loaded[i] is used as the entry for indices[i].
        final ResourceEntry[] loaded = resource.loadEntries(fileNames);
        final IntMap imageCache = new IntMap();
        // Palettes are needed only for images that list frames.
        if (frames != null && kind == 1) {
            loadPalettes(frames, imageCache);
        }
        for (int i = 0; i < count; ++i) {
            switch (kind) {
                case 1: {
                    // A sheet with no frame list is stored as its plain image under frame 0.
                    if (frames == null || frames[i] == null) {
                        final int key = cacheKey(indices[i], 0);
                        putCached(loaded[i].toImage(), (byte) 1, key, persistent);
                        break;
                    }
                    for (int f = 0; f < frames[i].length; ++f) {
                        final int frame = frames[i][f];
                        final int key2 = cacheKey(indices[i], frame);
                        final ResourceEntry palette = (ResourceEntry) imageCache.get(frame);
                        Texture image;
                        // Frames without a loaded palette use the plain image. This includes frame
                        // 0, which loadPalettes never fetches.
                        if (palette == null) {
                            image = loaded[i].toImage();
                        } else {
                            image = loaded[i].imageWithPalette(palette, false);
                        }
                        putCached(image, (byte) 1, key2, persistent);
                    }
                    break;
                }
                case 2: {
                    putCached(new SpriteInfo(loaded[i]), (byte) 2, indices[i], persistent);
                    break;
                }
                case 3: {
                    // Kind 3 images are keyed by raw index, not by cacheKey.
                    final Texture image2 = loaded[i].imageWithAlpha(true);
                    putCached(image2, (byte) 3, indices[i], persistent);
                    break;
                }
            }
        }
    }

    /**
     * Fills result with a palette entry for each nonzero frame number found in frames.
     */
    private static void loadPalettes(final int[][] frames, final IntMap result) {
        if (frames == null) {
            return;
        }
        final ResourceLoader palResource = new ResourceLoader("/r26");
        final Vector uniqueFrames = new Vector();
        for (int i = 0; i < frames.length; ++i) {
            if (frames[i] != null) {
                for (int j = 0; j < frames[i].length; ++j) {
                    if (frames[i][j] != 0) {
                        PixelMath.addInt(uniqueFrames, frames[i][j]);
                    }
                }
            }
        }
        final int[] frameArray = PixelMath.toIntArray(uniqueFrames);
        // With no nonzero frames, no palette pack request is made.
        if (frameArray.length == 0) {
            return;
        }
        final String[] names = new String[frameArray.length];
        for (int i = 0; i < names.length; ++i) {
            names[i] = frameArray[i] + ".plte";
        }
        final ResourceEntry[] palettes = palResource.loadEntries(names);
        for (int i = 0; i < palettes.length; ++i) {
            result.put(frameArray[i], palettes[i]);
        }
    }

    // Combines sheet and frame into a single cache key
    private static final int cacheKey(final int sheetIndex, final int frameIndex) {
        // Sheet 12 frame 3 gives 12003. Frame numbers must stay below 1000, or keys collide with
        // the next sheet: sheet 12 frame 1000 equals sheet 13 frame 0.
        return sheetIndex * 1000 + frameIndex;
    }
}
