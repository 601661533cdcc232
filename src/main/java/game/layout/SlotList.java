/*
 * Holds a fixed number of slot records, one selected index and a three-value state. select resets
 * the state to idle; markBusy and markDone then advance it, and isDone reports the final value.
 */
package game.layout;

public class SlotList {
    public static final byte STATE_IDLE = 0;
    public static final byte STATE_BUSY = 1;
    public static final byte STATE_DONE = 2;
    private BoolUtil[] slots;
    private int selectedIndex;
    private byte state;

    public SlotList(int count) {
        slots = new BoolUtil[count];
    }

    public void setSlot(int index, BoolUtil record) {
        slots[index] = record;
    }

    public BoolUtil getSlot(int index) {
        return slots[index];
    }

    public BoolUtil getSelected() {
        return slots[selectedIndex];
    }

    /**
     * The index is not checked here; getSelected throws for any index outside 0 to count-1.
     */
    public void select(int index) {
        selectedIndex = index;
        state = STATE_IDLE;
    }

    public void markBusy() {
        state = STATE_BUSY;
    }

    public void markDone() {
        state = STATE_DONE;
    }

    public byte getState() {
        return state;
    }

    public int getSlotCount() {
        return slots.length;
    }

    public boolean isDone() {
        return state == STATE_DONE;
    }
}
