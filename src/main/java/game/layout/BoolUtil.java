package game.layout;

/**
 * One command of a script or AI command list (a SlotList): an opcode, its int arguments, the index
 * of the slot that runs next (-1 = end of list), whether the list goes on to it in the same pass,
 * and the (group, id, slot) triple that finds the unit a 100–599 command goes to. Also the
 * int/boolean conversion commands use for boolean arguments.
 */
public class BoolUtil {
    public int type;
    public int[] args;
    public short next;
    public boolean immediate;
    public int targetGroup;
    public int targetId;
    public int targetSlot;

    public BoolUtil() {
    }

    public BoolUtil(int type) {
        this.type = type;
    }

    public static int toInt(boolean value) {
        return value ? 1 : 0;
    }

    public static boolean toBool(int value) {
        return value != 0;
    }
}
