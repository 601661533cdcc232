package game.battle.actor;

import game.battle.ItemAction;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * The hero's equipment: four slots, each holding one item or null. An item goes into the slot of
 * its template id's hundred-block: ids below 100 into slot 0 (the weapon, drawn as the overlay
 * sheet), 200-299 into slot 1 (the body sheet), 300-399 into 2 and 400-499 into 3. The map hero
 * shares the same object.
 * Saved as the four slots in order, each as ItemAction.writeRef writes it (short template id,
 * -1 for an empty slot, then byte variant).
 */
public class BattleField {
    public static final int SLOTS = 4;
    private ItemAction[] slots = new ItemAction[SLOTS];

    /**
     * Puts the item into its slot, replacing the item that was there.
     */
    public void equip(ItemAction item) {
        int block = item.template.id / 100;
        this.slots[(block == 0) ? 0 : block - 1] = item;
    }

    public ItemAction getSlot(int index) {
        return this.slots[index];
    }

    /**
     * The item in the slot after the one holding item; null when item is not equipped or is in
     * the last slot.
     */
    public ItemAction nextAfter(ItemAction item) {
        for (int i = 0; i < SLOTS - 1; i++) {
            if (this.slots[i] == item) {
                return this.slots[i + 1];
            }
        }
        return null;
    }

    public void save(DataOutputStream out) throws Exception {
        for (int i = 0; i < SLOTS; i++) {
            ItemAction.writeRef(this.slots[i], out);
        }
    }

    public void load(DataInputStream in) throws Exception {
        for (int i = 0; i < SLOTS; i++) {
            this.slots[i] = ItemAction.readRef(in);
        }
    }
}
