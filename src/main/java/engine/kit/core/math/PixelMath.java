package engine.kit.core.math;

import app.screen.SceneController;

import java.util.Random;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Static helpers: the record store (one store a name, holding one record), decimal digits,
 * random numbers, the screen scale, and small int-array and int-Vector helpers.
 */
public final class PixelMath {
    /** Width the layouts were designed for; scale maps it to the real screen width. */
    private static final int DESIGN_WIDTH = 176;
    private static final Random random = new Random();
    /** Each store holds one record, the first one added to it. */
    private static final int RECORD_ID = 1;

    private PixelMath() {
    }

    /**
     * The bytes of the single record in store name, or null when the store does not exist or
     * holds no record.
     */
    public static byte[] read(String name) throws Exception {
        RecordStore store;
        try {
            store = RecordStore.openRecordStore(name, false);
        } catch (RecordStoreNotFoundException e) {
            return null;
        }
        try {
            if (store.getNumRecords() == 0) {
                return null;
            }
            return store.getRecord(RECORD_ID);
        } finally {
            store.closeRecordStore();
        }
    }

    /**
     * Opens or creates store name and replaces its single record with data.
     */
    public static void write(String name, byte[] data) throws Exception {
        RecordStore store = RecordStore.openRecordStore(name, true);
        try {
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(RECORD_ID, data, 0, data.length);
            }
        } finally {
            store.closeRecordStore();
        }
    }

    /**
     * Decimal digits of n (0 or more), most significant first; 0 gives {0}. For example 305 gives {3, 0, 5}.
     */
    public static int[] toDigits(int n) {
        int count = 1;
        for (int rest = n / 10; rest != 0; rest /= 10) {
            ++count;
        }
        int[] digits = new int[count];
        for (int i = count - 1; i >= 0; --i) {
            digits[i] = n % 10;
            n /= 10;
        }
        return digits;
    }

    /**
     * A random int from 0 up to but not including n.
     */
    public static int random(int n) {
        return random.nextInt(n);
    }

    /**
     * A random int from lo up to but not including hi.
     */
    public static int randomInRange(int lo, int hi) {
        return lo + random.nextInt(hi - lo);
    }

    /**
     * A distance in design pixels (the 176-pixel-wide layout) in pixels of the real screen width.
     * For example 30 on a 240-wide screen gives 40.
     */
    public static int scale(int n) {
        return n * SceneController.screenWidth / DESIGN_WIDTH;
    }

    public static void fill(int[] a, int value) {
        for (int i = 0; i < a.length; ++i) {
            a[i] = value;
        }
    }

    /**
     * Appends x as an Integer unless the Vector already holds it.
     */
    public static void addInt(Vector v, int x) {
        Integer value = new Integer(x);
        if (!v.contains(value)) {
            v.addElement(value);
        }
    }

    /**
     * The Integers of v as an int array, in element order.
     */
    public static int[] toIntArray(Vector v) {
        int[] a = new int[v.size()];
        for (int i = 0; i < a.length; ++i) {
            a[i] = ((Integer) v.elementAt(i)).intValue();
        }
        return a;
    }

    /**
     * Sorts the rows in place by their value in column col (insertion sort, so equal rows keep
     * their order).
     */
    public static void sortRows(int[][] rows, int col, boolean ascending) {
        for (int i = 1; i < rows.length; ++i) {
            int[] row = rows[i];
            int j = i - 1;
            while (j >= 0 && (ascending ? rows[j][col] > row[col] : rows[j][col] < row[col])) {
                rows[j + 1] = rows[j];
                --j;
            }
            rows[j + 1] = row;
        }
    }
}
