package game.battle.nothing;

import engine.mobile.core.gfx.Sprite;
import game.battle.BattleScreen;
import game.battle.Targetable;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

import lib.engine.core.util.Counter;

/**
 * One of the hero's three skills (type 1-3). A skill is usable once learned; each use costs BC
 * (10 for type 1, 20 for type 2, 30 for type 3) and counts toward the next skill level, which
 * takes 10 uses times the current level (10 at level 1, 20 at level 2, ...). The timer is the
 * cooldown: it is started when the skill is used and moves on each update of the slot, and the
 * skill is ready again once it is back at 0. BattleScreen starts it at 1 with step -1 and
 * updates the slots only while the hero is not busy, so a skill is ready on the first update
 * after it has run.
 * Saved as boolean learned, short level, short uses counted toward the next level.
 */
public class SkillSlot {
    private static final int[] COSTS = { 10, 20, 30 };

    public int type;
    public int level;
    public Counter progress;
    public Timer timer;
    private boolean learned;
    private Sprite icon;
    private int litFrame;
    private int dimFrame;

    public SkillSlot(int type) {
        this.type = type;
        this.level = 1;
        this.progress = new Counter();
        this.progress.setMax(10 * this.level);
        this.timer = new Timer();
    }

    /**
     * litFrame is drawn while the skill can be used, dimFrame otherwise.
     */
    public void setIcon(Sprite sheet, int litFrame, int dimFrame) {
        this.icon = sheet;
        this.litFrame = litFrame;
        this.dimFrame = dimFrame;
    }

    public boolean isLearned() {
        return this.learned;
    }

    public void learn() {
        this.learned = true;
    }

    public int getCost() {
        return COSTS[this.type - 1];
    }

    public boolean isReady() {
        return this.timer.value <= 0;
    }

    /**
     * Counts one use; the count rolls over into the next level when it reaches the maximum.
     */
    public void use() {
        this.progress.add(1);
        if (this.progress.getValue() >= this.progress.getMax()) {
            this.level++;
            this.progress.setMax(10 * this.level);
            this.progress.setValue(0);
        }
    }

    public void update() {
        if (this.timer.value > 0) {
            this.timer.value += this.timer.step;
        }
    }

    /**
     * The skill's caster, the hero: BattleScreen leaves it out of the actors the skill's hits reach.
     */
    public Targetable getTarget() {
        return BattleScreen.getInstance();
    }

    /**
     * Draws the icon at (x, y). On the battle HUD (live) the icon is dim while the skill is
     * cooling down; in the skill list a skill not yet learned is dim; the detail panel (full)
     * always shows it lit.
     */
    public void paint(Graphics g, int x, int y, boolean live, boolean full) {
        boolean lit = full || (this.learned && (!live || this.isReady()));
        this.icon.drawFrame(g, lit ? this.litFrame : this.dimFrame, 0, x, y);
    }

    public void save(DataOutputStream out) throws Exception {
        out.writeBoolean(this.learned);
        out.writeShort(this.level);
        out.writeShort(this.progress.getValue());
    }

    public void load(DataInputStream in) throws Exception {
        this.learned = in.readBoolean();
        this.level = in.readShort();
        this.progress.setMax(10 * this.level);
        this.progress.setValue(in.readShort());
    }

    /**
     * The cooldown count: start sets the value and the step it moves by on each update of the
     * slot; it stops at 0.
     */
    public static class Timer {
        int value;
        int step;

        public void start(int value, int step) {
            this.value = value;
            this.step = step;
        }
    }
}
