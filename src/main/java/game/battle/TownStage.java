/*
 * Town battle unit that cannot be knocked back and changes effects by turn count and by hits.
 * After 100 turns it enters effect 11, which spawns a row of actors from sprite sheet 1001008
 * across the level and then moves to effect 12. Hits lower hp, clamped at 0. At 0 the unit takes
 * effect 4; otherwise onIdle picks effect 3, or effect 12 once more than five surviving hits have
 * been counted. Effect 11 binds branchIcon, effect 12 binds moveIcon, and effect index 13 opens a
 * dialog aimed at BattleScreen instead of the usual frame.
 */
package game.battle;

import lib.engine.core.geom.Rect;
import engine.kit.core.math.PixelMath;
import game.GameController;
import game.SpriteCache;
import game.battle.action.AttackAction;
import game.layout.BoolUtil;
import app.screen.FlagChecker;

public class TownStage extends BattleUnit {
    private BoolUtil branchIcon;

    private BoolUtil moveIcon;

    public TownStage() {
        // NONE, MOVE and WAIT all share value 0 for this stage, and STATE_STUN shares 6 with
        // ACTION_ATTACK.
        ACTION_NONE = 0;
        ACTION_MOVE = 0;
        ACTION_WAIT = 0;
        ACTION_GUARD = 1;
        ACTION_ITEM = 2;
        ACTION_FLEE = 3;
        ACTION_DEFEND = 4;
        ACTION_SKILL = 5;
        ACTION_ATTACK = 6;
        STATE_STUN = 6;
        STATE_DEAD = 7;
    }

    protected void initIcons() {
        super.initIcons();
        this.branchIcon = newBranchCommand((byte) 72);
        this.moveIcon = newMoveCommand((byte) 73, 12, false);
    }

    /**
     * Never knocked back, whatever the action.
     */
    public boolean canBeKnockedBack(AttackAction action) {
        return false;
    }

    public void onEnter() {
        super.onEnter();
        // Preloads the sheet that the effect 11 spawn uses.
        SpriteCache.loadSheets("/r10", new int[] {1001008}, null, false);
    }

    public void onTurnStart() {
        switch (this.currentEffect.id) {
            case 1:
            case 3:
            case 6:
            case 12:
                // Effect 12 counts turns like 1, 3 and 6, so the row can spawn again after another
                // 100 turns.
                if (this.turnCount >= 100) {
                    this.turnCount = 0;
                    setEffect(11);
                    return;
                }
                setEffect(6);
                return;
            case 4:
                return;
            case 11: {
                // spawn a row of actors every 80 pixels across the level
                int x = PixelMath.random(80);
                AttackAction trig = makeTrigger(this.unitData.xs[0], this.unitData.ys[0]);
                // Spawns from the random start up to level.getWidth(), 80 pixels apart, then
                // moves on to effect 12 so the row spawns only once.
                for (; x < MovingActor.level.getWidth(); x += 80) {
                    GameController.scenes.createEffect(1001008, 0, (byte) 3, x, getY()).setTarget(trig, false);
                }
                setEffect(12);
                return;
            }
            default:
                return;
        }
    }

    protected void initEffects() {
        super.initEffects();
        initSkillEffect();
        initItemEffect();
        initShopEffect();
    }

    private void initItemEffect() {
        StageConfig sc = new StageConfig(11);
        bindCommands(sc, new BoolUtil[] { this.branchIcon });
        setEffectFlag(sc, false);
        addEffect(sc);
    }

    private void initShopEffect() {
        StageConfig sc = new StageConfig(12);
        bindCommands(sc, new BoolUtil[] { this.moveIcon });
        setEffectFlag(sc, false);
        addEffect(sc);
    }

    public void onEnd() {
        FlagChecker.getInstance().register(this);
    }

    protected void showEffectFrame(int delay, int width, int height) {
        // Effect index 13 replaces the normal frame with openDialog; every other index uses the
        // parent's frame.
        if (getEffectIndex() == 13) {
            openDialog();
        } else {
            super.showEffectFrame(delay, width, height);
        }
    }

    private void openDialog() {
        // Does nothing when the view has no rect 0.
        Rect r = this.view.getRect(0);
        if (r != null) {
            tryFollow(BattleScreen.getInstance(), r, makeTrigger(0, 0), null);
        }
    }

    public void onHit(int damage) {
        this.hp.subtract(damage);
        // A negative value after the hit is set to 0, so the zero check below sees
        // exactly 0.
        if (this.hp.getValue() < 0)
            this.hp.setValue(0);
        this.acted = true;
        if (this.hp.getValue() == 0) {
            setEffect(4);
        } else {
            GameController.setFocusItem(this);
            // actionCount rises before onIdle, so the sixth surviving hit is the one that reaches
            // effect 12.
            ++this.actionCount;
            onIdle();
            updateHpLevel();
        }
    }

    protected void onIdle() {
        // Counts above 5 restart the count and give effect 12; otherwise the unit takes effect 3.
        if (this.actionCount > 5) {
            this.actionCount = 0;
            setEffect(12);
        } else {
            setEffect(3);
        }
    }

    public int getZero() {
        return 16;
    }
}
