/*
 * Boss battle unit. It preloads sprite sheet 1001006 on entry, and while effect 14 shows view
 * frame 69 it creates a scene effect from that sheet, aimed by a trigger sized from the effect's
 * width and height. Turn handling moves between effects 6 and 14 by turn count, and its effect 14
 * binds the strike, flee and blunt icons. When the battle ends, it goes to stage 23 if
 * GameConfig.mode is 5 and otherwise registers with FlagChecker.
 */
package game.battle;

import game.GameConfig;
import game.GameController;
import game.MainCanvas;
import game.SpriteCache;
import game.layout.BoolUtil;
import app.screen.FlagChecker;

public class BossStage extends BattleUnit {
    public BossStage() {
        ACTION_SPECIAL = 12;
    }

    public void onEnter() {
        super.onEnter();
        SpriteCache.loadSheets("/r10", new int[] {1001006}, null, false);
    }

    public void update() {
        super.update();
        // Checked on every update, so a new effect is created on each update while the view stays
        // on frame 69.
        if (this.currentEffect != null && this.currentEffect.id == 14 && this.view.getFrame() == 69) {
            GameController.scenes.createEffect(1001006, 0, getState(), projectX(50), getY()).setTarget(
                    makeTrigger(this.currentEffect.width, this.currentEffect.height), false);
        }
    }

    public void onTurnStart() {
        switch (this.currentEffect.id) {
            case 1:
            case 3:
            case 6:
            case 14:
                // After 100 turns, the count restarts and effect 14 begins.
                if (this.turnCount >= 100) {
                    this.turnCount = 0;
                    setEffect(14);
                    return;
                }
                setEffect(6);
                return;
            case 4:
                return;
            default:
                return;
        }
    }

    protected void initEffects() {
        super.initEffects();
        initBossEffect();
    }

    protected void initIcons() {
        super.initIcons();
        // Replaces the parent's defend icon with face command 4, 5.
        this.defendIcon = newFaceCommand((byte) 4, 5);
    }

    private void initBossEffect() {
        StageConfig sc = new StageConfig(14);
        bindCommands(sc, new BoolUtil[] { this.strikeIcon, this.fleeIcon, this.bluntIcon });
        setEffectParams(sc, true, this.unitData.powers[1], this.unitData.xs[1], this.unitData.ys[1]);
        setEffectFlag(sc, false);
        addEffect(sc);
    }

    public void onEnd() {
        switch (GameConfig.mode) {
            case 5:
                MainCanvas.getInstance().setStage((byte) 23);
                return;
            default:
                FlagChecker.getInstance().register(this);
                return;
        }
    }

    public int getZero() {
        return 12;
    }
}
