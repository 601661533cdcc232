package lib.engine.core.util;

/**
 * A value with a maximum (hit points, action points). add stops at the maximum; subtract may take
 * the value to zero or below, which callers read as empty.
 */
public class Counter {
    private int value;
    private int max;

    public int getValue() {
        return this.value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getMax() {
        return this.max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void add(int amount) {
        this.value += amount;
        if (this.value > this.max) {
            this.value = this.max;
        }
    }

    public void subtract(int amount) {
        this.value -= amount;
    }

    /**
     * Fills the value to the maximum.
     */
    public void reset() {
        this.value = this.max;
    }
}
