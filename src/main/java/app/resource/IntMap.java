package app.resource;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A Hashtable keyed by int. keys() yields the keys as Integer; the order is unspecified.
 */
public class IntMap {
    private final Hashtable table = new Hashtable();

    /**
     * Stores value under key, replacing any earlier value.
     */
    public void put(int key, Object value) {
        this.table.put(new Integer(key), value);
    }

    /**
     * The value under key, or null.
     */
    public Object get(int key) {
        return this.table.get(new Integer(key));
    }

    public Object remove(int key) {
        return this.table.remove(new Integer(key));
    }

    public void clear() {
        this.table.clear();
    }

    public int size() {
        return this.table.size();
    }

    public Enumeration keys() {
        return this.table.keys();
    }

    public Enumeration elements() {
        return this.table.elements();
    }
}
