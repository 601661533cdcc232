package lib.core.ui.math;

/**
 * Pixel positions to and from the 16.16 fixed-point numbers the motion engine works in.
 */
public final class CoordConverter {
    private static final int FRACTION_BITS = 16;

    private CoordConverter() {
    }

    public static long fromPixel(int px) {
        return (long) px << FRACTION_BITS;
    }

    /**
     * The whole pixels of v; the fraction is dropped (toward negative infinity).
     */
    public static long toPixel(long v) {
        return v >> FRACTION_BITS;
    }
}
