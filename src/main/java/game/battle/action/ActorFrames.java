package game.battle.action;

/**
 * The growth table of one character or unit kind, from which ActorAnimator takes its attributes.
 * Each attribute has its value at level 1 and the amount it gains with every further level, so
 * attribute i at level L is base[i] + gain[i] * (L - 1). The attribute indexes are the ones
 * ActorAnimator lists. TemplateRegistry builds one per growth record it loads.
 */
public class ActorFrames {
    private int[] base;
    private int[] gain;

    public ActorFrames(int[] base, int[] gain) {
        this.base = base;
        this.gain = gain;
    }

    public int size() {
        return this.base.length;
    }

    public int valueAt(int index, int level) {
        return this.base[index] + this.gain[index] * (level - 1);
    }
}
