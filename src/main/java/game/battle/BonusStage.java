/*
 * Battle unit that must be knocked down twice. The first time its hp runs out, it queues a
 * scripted reward sequence in the CommandBuffer; the second time, it switches to effect 4. That
 * sequence contains an indicator of type 521, which runMoveStep answers by resetting hp.
 * onTurnStart moves between effects 6 and 14 by turn count, and initEffects adds an effect 14
 * bound to the strike and blunt icons.
 */
package game.battle;

import app.command.CommandBuffer;
import game.GameController;
import game.layout.BoolUtil;
import app.screen.FlagChecker;

public class BonusStage extends BattleUnit {
    public boolean visited;

    private int score;

    public void onTurnStart() {
        // Effects 1, 3, 6 and 14 go to 6, or to 14 with the turn count reset once turnCount
        // reaches 100. Effect 4 and any other effect stay unchanged.
        switch (this.currentEffect.id) {
            case 1:
            case 3:
            case 6:
            case 14:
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
        initSkillEffect();
        initMenu();
    }

    private void initMenu() {
        StageConfig sc = new StageConfig(14);
        bindCommands(sc, new BoolUtil[] { this.strikeIcon, this.bluntIcon });
        // Parameters come from slot 1 of unitData's powers, xs and ys.
        setEffectParams(sc, true, this.unitData.powers[1], this.unitData.xs[1], this.unitData.ys[1]);
        setEffectFlag(sc, false);
        addEffect(sc);
    }

    public void onEnd() {
        FlagChecker.getInstance().register(this);
    }

    public int getZero() {
        return 14;
    }

    public void runMoveStep(BoolUtil indicator) {
        super.runMoveStep(indicator);
        // Only type 521, the kind makeItem builds, resets hp; other indicators just run the parent
        // step.
        if (indicator.type == 521)
            useItem(indicator);
    }

    private BoolUtil makeItem() {
        BoolUtil ind = new BoolUtil(521);
        ind.targetGroup = 3;
        return ind;
    }

    private void useItem(BoolUtil indicator) {
        this.hp.reset();
    }

    public void onHit(int damage) {
        this.hp.subtract(damage);
        this.acted = true;
        if (this.hp.getValue() <= 0) {
            // The first drop to 0 or below sets visited and builds the rewards; a later one sets
            // effect 4.
            if (this.visited) {
                setEffect(4);
            } else {
                this.visited = true;
                buildRewards();
            }
        } else {
            GameController.setFocusItem(this);
            ++this.actionCount;
            onIdle();
            updateHpLevel();
        }
    }

    public void enterLevel(int phase) {
        super.enterLevel(phase);
        // Records the y at level entry; buildRewards uses it as the y argument of several
        // commands.
        this.score = getY();
    }

    /**
     * Sets effect 14, then enqueues commands in order between start(40) and commit(). The item
     * from makeItem sits in the middle of the batch, after the two effect commands placed at this
     * unit's x and score.
     */
    private void buildRewards() {
        setEffect(14);
        CommandBuffer cmds = CommandBuffer.getInstance();
        cmds.start(40);
        cmds.addPairLookup(16, 4);

        cmds.addRectCommand(3, 0, 1, 10);
        cmds.addTripleCommand(3, 0, 1);
        BoolUtil i = makeCmd((short) 502, (byte) 2, getX() + 4, 10);
        i.targetGroup = 3;
        cmds.enqueue(i);

        cmds.addLookupCommand(1);
        cmds.addLongCommand(5);

        cmds.addSixArgCommand(1001005, 0, getX(), this.score, getDirection(), 1);

        cmds.addFourArgCommand(3, 0, 1, 0);
        cmds.addLongCommand(5);

        cmds.addTripleIndexCommand(250, this.score, 10);
        cmds.addFlaggedCommand(3, 0, 1, 300, this.score);
        cmds.addSixArgCommand(1001005, 1, getX(), this.score, getDirection(), 1);

        cmds.addLongCommand(3);

        cmds.addFourArgCommand(3, 0, 1, 1);
        cmds.addRegionCommand(3, 0, 1, 12, -1);
        cmds.addRegionCommand(3, 0, 1, 13, 100);
        cmds.enqueue(makeItem());
        cmds.addRegionCommand(3, 0, 1, 0, 0);

        cmds.addLookupCommand(2);
        cmds.addRectCommand(1, 0, 1, 10);
        cmds.addTripleCommand(1, 0, 1);
        cmds.addIndexCommand(0, 4);
        cmds.commit();
    }
}
