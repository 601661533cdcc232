package game.battle.actor;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * The hero's experience bar and level-up. Experience gathers in current; when it reaches the
 * capacity of the hero's level, the hero rises a level (up to the maximum level) and the stats are
 * recomputed. The capacity of level L is a * L * L + b * L + c, from the three curve parameters.
 * Saved as short level, then int current experience.
 */
public class SkillController {
    private ActorAnimator stats;
    private int maxLevel;
    private int curveA;
    private int curveB;
    private int curveC;
    private int current;

    public SkillController(ActorAnimator stats) {
        this.stats = stats;
    }

    public void setMaxLevel(int maxLevel) {
        this.maxLevel = maxLevel;
    }

    public void setParams(int a, int b, int c) {
        this.curveA = a;
        this.curveB = b;
        this.curveC = c;
    }

    public int getCurrent() {
        return this.current;
    }

    public int getCapacity() {
        int level = this.stats.level;
        return this.curveA * level * level + this.curveB * level + this.curveC;
    }

    /**
     * Adds amount of experience, levelling up as often as it fills the bar. At the maximum level the
     * bar stops full. Every caller passes -1 as the second value, and no rule depends on it.
     */
    public void addExperience(int amount, int unused) {
        this.current += amount;
        while (this.stats.level < this.maxLevel && this.current >= this.getCapacity()) {
            this.current -= this.getCapacity();
            this.stats.level++;
            this.stats.reset();
        }
        if (this.stats.level >= this.maxLevel && this.current > this.getCapacity()) {
            this.current = this.getCapacity();
        }
    }

    public void load(DataInputStream in) throws Exception {
        this.stats.level = in.readShort();
        this.current = in.readInt();
        this.stats.reset();
    }

    public void save(DataOutputStream out) throws Exception {
        out.writeShort(this.stats.level);
        out.writeInt(this.current);
    }

    /**
     * Scales a battle reward by the group's level against the hero's: in full while the hero is
     * not above the group, otherwise by groupLevel / heroLevel.
     */
    public static int resolve(int value, int groupLevel, int heroLevel) {
        if (heroLevel <= groupLevel) {
            return value;
        }
        return value * groupLevel / heroLevel;
    }
}
