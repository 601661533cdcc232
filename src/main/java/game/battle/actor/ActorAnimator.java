package game.battle.actor;

import game.battle.ItemAction;
import game.battle.MovingActor;
import game.battle.action.ActorFrames;

/**
 * The level and attributes ("stats") of an actor. The attributes are the actor's growth table
 * read at its level, plus the stat vector of every item in the owner's equipment, when it has
 * one. Attribute indexes, shared with the item stat vectors of AnimationTable: 0 attack,
 * 1 defence, 8 max HP, 9 max BC (skill points); the other indexes are shown on the item panels
 * and take no part in the battle rules.
 * Callers set level, then call reset, which recomputes the attributes. A new one is at level 1.
 */
public class ActorAnimator {
    public short level;
    private MovingActor owner;
    private ActorFrames table;
    private int[] attributes;

    public ActorAnimator(MovingActor owner, ActorFrames table) {
        this.owner = owner;
        this.table = table;
        this.level = 1;
    }

    public void reset() {
        int count = this.table.size();
        this.attributes = new int[count];
        for (int i = 0; i < count; i++) {
            this.attributes[i] = this.table.valueAt(i, this.level);
        }
        BattleField equipment = this.owner.animation;
        if (equipment == null) {
            return;
        }
        for (int slot = 0; slot < BattleField.SLOTS; slot++) {
            ItemAction item = equipment.getSlot(slot);
            if (item != null) {
                int[] stats = item.getStats();
                for (int i = 0; i < count && i < stats.length; i++) {
                    this.attributes[i] += stats[i];
                }
            }
        }
    }

    public int getAttr(int index) {
        return this.attributes[index];
    }
}
