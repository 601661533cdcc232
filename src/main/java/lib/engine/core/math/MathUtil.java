package lib.engine.core.math;

/**
 * Integer math helper (the screen scale is PixelMath.scale).
 */
public final class MathUtil {
    private MathUtil() {
    }

    public static int abs(int n) {
        return n < 0 ? -n : n;
    }
}
