/*
 * Runs one battle unit as a small script machine. setUnit loads the template and animator; onEnter
 * then builds command templates in initIcons, copies them into numbered effects in initEffects,
 * fills hp from the animator and selects effect 1. Each update outside phase 2 advances the
 * current effect's linked command chain through runQueue. runMoveStep applies a command's action
 * by its type code, and checkCmd reports when that type is finished. When a chain completes,
 * onTurnStart picks the next effect. onHit calls onIdle, which selects effect 3, or on death
 * selects effect 4, whose only step flips the unit so update stops.
 */
package game.battle;

import game.GameController;
import game.data.TemplateRegistry;
import game.data.UnitData;
import game.layout.BoolUtil;
import game.layout.SlotList;
import game.battle.actor.ActorAnimator;
import game.battle.actor.ActorController;
import game.battle.action.ActorFrames;
import game.battle.action.AttackAction;
import lib.engine.core.util.Counter;
import app.resource.IntMap;
import engine.kit.core.math.PixelMath;
import lib.engine.core.geom.Rect;

/**
 * A battle participant driven by effects. Each effect id maps to a StageConfig whose linked
 * command list runQueue works through in update, and checkCmd decides whether a step is done.
 */
public abstract class BattleUnit extends MovingActor
{
    /**
     * Frame numbers that applyMove passes to view.setFrame. They are static but not final, so
     * assigning one changes the frames of every unit.
     */
    public static byte ACTION_NONE = 0;
    public static byte ACTION_MOVE = 1;
    public static byte ACTION_WAIT = 1;
    public static byte ACTION_GUARD = 2;
    public static byte ACTION_ITEM = 3;
    public static byte ACTION_FLEE = 4;
    public static byte ACTION_DEFEND = 5;
    public static byte ACTION_SKILL = 6;
    public static byte ACTION_ATTACK = 7;
    public static byte ACTION_SPECIAL = 8;
    public static byte STATE_END = 11;
    public static byte STATE_STUN = 10;
    public static byte STATE_DEAD = 11;
    /**
     * Effects by id, filled by initEffects during onEnter; getEffect casts whatever is stored
     * under an id, and setEffect uses the result at once.
     */
    private IntMap effectQueue;
    /**
     * Command templates made by initIcons. Effects hold copies that share each template's args
     * array, so a write into args through one copy is seen by the template and every other copy.
     */
    protected BoolUtil attackIcon;
    protected BoolUtil moveIcon;
    protected BoolUtil waitIcon;
    protected BoolUtil strikeIcon;
    protected BoolUtil guardIcon;
    protected BoolUtil skillIcon;
    protected BoolUtil fleeIcon;
    protected BoolUtil itemIcon;
    protected BoolUtil defendIcon;
    protected BoolUtil specialIcon;
    protected BoolUtil comboIcon;
    protected BoolUtil slashIcon;
    protected BoolUtil pierceIcon;
    protected BoolUtil bluntIcon;
    protected BoolUtil magicIcon;
    /**
     * Set only through setEffect; it stays null until onEnter selects effect 1, and update,
     * checkCmd and acceptsHit read it without a null check.
     */
    protected StageConfig currentEffect;
    protected int turnCount;
    public UnitData unitData;
    /**
     * Grows by one for each hit that leaves the unit alive.
     */
    protected int actionCount;
    /**
     * The maximum comes from animator attribute 8 in onEnter; hp at or below zero means dead for
     * canMoveOn, update and onHit.
     */
    protected Counter hp;
    public byte hpLevel;
    /**
     * Grid cell handed to placeAtCell when the unit enters.
     */
    public short posX;
    public short posY;
    public byte facing;
    /**
     * Set by onHit and cleared, together with finished, each time the effect chain completes in
     * update.
     */
    public boolean acted;
    public boolean finished;
    /**
     * Checks counted by a 305 command since applyIdle zeroed it.
     */
    public int idleFrames;
    /**
     * Copied from the unit template in setUnit; initIcons uses it as the range of the skill and
     * guard commands, so setUnit must run first.
     */
    public int speed;

    public boolean canMoveOn()
    {
        return hp.getValue() > 0;
    }

    public void addHp(int amount)
    {
        hp.add(amount);
    }

    /**
     * Returns the current hp value, and getPadY returns the hp maximum.
     */
    public int getPadX()
    {
        return hp.getValue();
    }

    public int getPadY()
    {
        return hp.getMax();
    }

    /**
     * A zero step always returns false without calling moveWithin.
     */
    public boolean moveByX(int dx)
    {
        return dx != 0 ? moveWithin(dx, MovingActor.level.getMinX(), MovingActor.level.getMaxX()) : false;
    }

    /**
     * Whether a hit knocks the unit back. The checks run in order. A null action, phase 2, or a
     * distance beyond 12 either way knocks back even a dead or flipped unit. Only a live, unflipped
     * unit falls through to the current effect's visible flag.
     */
    public boolean canBeKnockedBack(AttackAction action)
    {
        return action == null ? true : (getPhase() == 2 ? true : (Math.abs(action.distance) > 12 ? true : (!canMoveOn() ? false : (this.isFlipped() ? false : this.currentEffect.visible))));
    }

    /**
     * The route controller and ticker mode are fixed here; unitData and animator stay null until
     * setUnit, which onEnter needs to have run.
     */
    public BattleUnit()
    {
        this.effectQueue = new IntMap();
        this.hp = new Counter();
        this.ticker.mode = 3;
        this.route = new ActorController(this);
    }

    /**
     * unitId is narrowed to short in ticker.width, and level to short on the animator.
     * checkMove later uses the level to pick the reward and bonus.
     */
    public void setUnit(int unitId, int level)
    {
        this.unitData = TemplateRegistry.getUnit(unitId);
        this.ticker.width = (short)unitId;
        this.speed = this.unitData.speed;
        ActorFrames frames = TemplateRegistry.getFrames(this.unitData.frameSetId);
        this.animator = new ActorAnimator(this, frames);
        this.animator.level = (short)level;
    }

    public void onEnter()
    {
        // Column and row feed the ticker that refreshView resolves into view, so both must be set
        // before it.
        this.ticker.setColumn(this.unitData.column);
        this.ticker.setRow(this.unitData.row);
        this.refreshView();
        this.animator.reset();
        // The maximum comes from the animator, so its reset must run first. hp.reset follows so it
        // runs against the new maximum.
        this.hp.setMax(this.animator.getAttr(8));
        this.hp.reset();
        // Icons must exist before initEffects, because copyCommand reads each template's type and
        // args.
        this.initIcons();
        this.initEffects();
        // update treats phase 2 as free movement and runs the effect chain only in other phases.
        this.setPhase((byte)1);
        this.setState((byte)1, this.facing);
        this.removeFromGrid(this.unitData.layer);
        this.placeAtCell(this.posX, this.posY);
        this.resetFrozen();
        // Effect 1 exists only after initEffects; selecting it also selects slot 0 of its chain.
        this.setEffect(1);
    }

    protected void addEffect(StageConfig effect)
    {
        this.effectQueue.put(effect.id, effect);
    }

    protected StageConfig getEffect(int id)
    {
        return (StageConfig)this.effectQueue.get(id);
    }

    protected int getEffectIndex()
    {
        return this.currentEffect.id;
    }

    protected void setEffect(int id)
    {
        // Selecting an effect, even the current one, puts its chain back on the first slot.
        this.currentEffect = this.getEffect(id);
        this.currentEffect.layout.select(0);
    }

    protected void bindCommands(StageConfig effect, BoolUtil[] commands)
    {
        effect.layout = this.buildCommands(commands);
    }

    protected void setEffectParams(StageConfig effect, boolean enabled, int delay, int width, int height)
    {
        effect.enabled = enabled;
        // Delay narrows to short, and width and height to byte, so a width of 200 is stored as
        // -56.
        effect.delay = (short)delay;
        effect.width = (byte)width;
        effect.height = (byte)height;
    }

    protected void setEffectFlag(StageConfig effect, boolean visible)
    {
        // For a live unit, the visible flag decides whether acceptsHit takes a hit, and it is also
        // the last case of canBeKnockedBack.
        effect.visible = visible;
    }

    protected void initEffects()
    {
        this.initRestEffect();
        this.initAttackEffect();
        this.initWaitEffect();
        this.initComboEffect();
        this.initSkillEffect();
    }

    private void initRestEffect()
    {
        StageConfig effect = new StageConfig(1);
        this.bindCommands(effect, new BoolUtil[]{this.attackIcon});
        this.setEffectFlag(effect, true);
        this.addEffect(effect);
    }

    private void initAttackEffect()
    {
        StageConfig effect = new StageConfig(3);
        this.bindCommands(effect, new BoolUtil[]{this.moveIcon});
        this.setEffectFlag(effect, true);
        this.addEffect(effect);
    }

    private void initComboEffect()
    {
        StageConfig effect = new StageConfig(10);
        this.bindCommands(effect, new BoolUtil[]{this.comboIcon});
        this.setEffectFlag(effect, true);
        this.addEffect(effect);
    }

    private void initWaitEffect()
    {
        // Effect 4 is the chain onHit selects on death: its single 506 step plays state 25 and,
        // through checkMove, ends the unit.
        StageConfig effect = new StageConfig(4);
        this.bindCommands(effect, new BoolUtil[]{this.waitIcon});
        this.setEffectFlag(effect, false);
        this.addEffect(effect);
    }

    protected void initSkillEffect()
    {
        // The chain faces the main object (307), closes in to range (309), then plays states 3 and
        // 4 (501). It is the only effect this class passes to setEffectParams, using the first
        // entries of the template's powers, xs and ys.
        StageConfig effect = new StageConfig(6);
        this.bindCommands(effect, new BoolUtil[]{this.strikeIcon, this.guardIcon, this.slashIcon, this.pierceIcon});
        this.setEffectParams(effect, true, this.unitData.powers[0], this.unitData.xs[0], this.unitData.ys[0]);
        this.addEffect(effect);
    }

    /**
     * Copies the commands into a SlotList linked by index, so three commands get next values 1, 2
     * and -1. An empty array yields an empty list.
     */
    private SlotList buildCommands(BoolUtil[] commands)
    {
        int count = commands.length;
        SlotList list = new SlotList(count);

        for(int index = 0; index < count; ++index)
        {
            linkCommand(list, commands[index], index, count);
        }

        return list;
    }

    private static void linkCommand(SlotList list, BoolUtil command, int index, int count)
    {
        BoolUtil copy = copyCommand(command);
        if(index == count - 1)
        {
            // -1 marks the last slot, so the chain ends there.
            copy.next = -1;
        }
        else
        {
            copy.next = (short)(index + 1);
        }

        list.setSlot(index, copy);
    }

    private static BoolUtil copyCommand(BoolUtil source)
    {
        // Only type and args carry over; targetGroup and other fields keep the new BoolUtil's
        // defaults, and args is the same array, not a copy.
        BoolUtil copy = new BoolUtil();
        copy.args = source.args;
        copy.type = source.type;
        return copy;
    }

    public abstract void onTurnStart();

    protected void jumpTo(int x, int y)
    {
        super.jumpTo(x, y);
        this.setDirection((byte)61);
    }

    public void update()
    {
        // A flipped unit, as set by checkMove at the end of effect 4, does nothing at all.
        if(this.isFlipped())
        {
            return;
        }

        this.setMoving(false);
        if(this.getPhase() == 2)
        {
            // Phase 2 only moves and animates, and the effect chain does not advance until the
            // phase changes. Once stepping stops, the view is reset.
            this.setBounds(MovingActor.moveMode, MovingActor.jumpMode);
            this.stepMove();
            this.updateAnim((byte)61, (byte)62, (byte)1);
            if(!this.isMoving())
            {
                this.resetView();
            }

        }
        else
        {
            ++this.turnCount;
            this.applyFriction();
            boolean done = false;
            // A null layout or a direction of 27 leaves done false, so nothing restarts on this
            // update.
            if(this.currentEffect.layout != null && this.canContinue())
            {
                done = this.runQueue(this.currentEffect.layout);
            }

            // Both canContinue and hp are read after the chain has run; the hp test keeps a unit
            // that died during this update from starting a new turn.
            if(done && this.canContinue() && this.hp.getValue() > 0)
            {
                // When the battle screen allows action, the subclass picks the next effect;
                // otherwise the unit falls back to effect 1.
                if(BattleScreen.getInstance().canAct())
                {
                    this.onTurnStart();
                }
                else
                {
                    this.setEffect(1);
                }

                this.acted = false;
                this.finished = false;
            }

        }
    }

    /**
     * Direction 27 pauses the chain. Commands 504, 512 and 518 copy args[0] into the direction,
     * and checkTarget sets it to 1 on arrival.
     */
    protected boolean canContinue()
    {
        return this.getDirection() == 27 ? false : true;
    }

    /**
     * Builds the command templates. For example, comboIcon is a 305 counter that plays state 101
     * for up to 30 checks and rewinds the view if it finishes sooner, while fleeIcon does the same
     * with state 70 for 8 checks.
     */
    protected void initIcons()
    {
        this.attackIcon = this.newBranchCommand((byte)1);
        this.slashIcon = this.newBranchCommand((byte)3);
        this.pierceIcon = this.newBranchCommand((byte)4);
        this.bluntIcon = this.newBranchCommand((byte)5);
        this.magicIcon = this.newBranchCommand((byte)6);
        // The factory order is state, range, velocity: here state 14, range speed and velocity
        // actionArg. The jump command below uses the same order, with the template's jumpTarget as
        // velocity.
        this.skillIcon = this.newPathCommand(14, this.speed, this.unitData.actionArg);
        this.guardIcon = this.newJumpCommand(2, this.speed, this.unitData.jumpTarget);
        this.strikeIcon = this.newEndCommand();
        this.waitIcon = this.newWaitCommand((byte)25);
        this.moveIcon = this.newBranchCommand((byte)24);
        this.itemIcon = this.newFaceCommand((byte)71, this.unitData.actionArg);
        this.defendIcon = this.newFaceCommand((byte)73, this.unitData.faceArg);
        this.specialIcon = this.newSkillCommand((byte)14, this.unitData.actionArg);
        this.comboIcon = this.newMoveCommand((byte)101, 30, false);
        this.fleeIcon = this.newMoveCommand((byte)70, 8, false);
    }

    /**
     * Applies a command's action by its type code; a type without a case does nothing here.
     * checkCmd tests the same codes to decide when the step is done.
     */
    public void runMoveStep(BoolUtil command)
    {
        switch(command.type)
        {
            case 130:
                this.applyPosCmd(command);
                break;
            case 131:
                this.applyMoveCmd(command);
                break;
            case 132:
                this.applyVelY(command);
                break;
            case 134:
                this.applyDirCmd(command);
                break;
            case 135:
                this.runWait(command);
                break;
            case 136:
                this.applyVelCmd(command);
                break;
            case 305:
                this.applyIdle(command);
                break;
            case 307:
                this.endTurn(command);
                break;
            case 309:
                this.applyJump(command);
                break;
            case 310:
                this.runPath(command);
                break;
            case 501:
                this.applyDirection(command);
                break;
            case 502:
                this.jumpIfIdle(command);
                break;
            case 504:
                this.applyFlag(command);
                break;
            case 506:
                this.applyCommandValue(command);
                break;
            case 512:
                this.jumpIfCondition(command);
                break;
            case 518:
                this.jumpIfFlag(command);
                break;
            case 519:
                this.updateDamageTarget(command);
        }

    }

    /**
     * Types without a case count as done, so 134, 136 and 307 rely on super.checkCmd alone.
     * While the current effect is enabled, its hit frame is applied on every check.
     */
    public boolean checkCmd(BoolUtil command)
    {
        // The inherited check runs first and is ANDed into the result at the end, so it can hold
        // back any type. setMoving(false) clears movement before the type checks that move the
        // unit.
        boolean allowed = super.checkCmd(command);
        this.setMoving(false);
        boolean result = true;
        switch(command.type)
        {
            case 130:
                result = this.checkTimedCmd(command);
                break;
            case 131:
                result = this.runStepX(command);
                break;
            case 132:
                result = this.runStepY(command);
                break;
            case 135:
                result = this.checkWaitCmd(command);
                break;
            case 305:
                result = this.checkCounter(command);
                break;
            case 309:
                result = this.checkAttackOrder(command);
                break;
            case 310:
                result = this.checkFacing(command);
                break;
            case 501:
                result = this.checkEffectDone(command);
                break;
            case 502:
                result = this.checkTarget(command);
                break;
            case 504:
                result = this.checkReady(command);
                break;
            case 506:
                result = this.checkMove(command);
                break;
            case 512:
                result = this.checkCondition(command);
                break;
            case 518:
                result = this.checkDamage(command);
                break;
            case 519:
                result = this.checkAnim(command);
        }

        if(this.currentEffect.enabled)
        {
            this.showEffectFrame(this.currentEffect.delay, this.currentEffect.width, this.currentEffect.height);
        }

        result = result & allowed;
        this.resetIfIdle(result);
        return result;
    }

    protected void showEffectFrame(int delay, int width, int height)
    {
        // Tests the trigger made from width and height, at the view's first rect, against the main
        // object; without that rect nothing is tested.
        Rect rect = this.view.getRect(0);
        if(rect != null)
        {
            this.tryFollow(GameController.scenes.mainObject, rect, this.makeTrigger(width, height), null);
        }

    }

    protected void jumpIfIdle(BoolUtil command)
    {
        // Acts only in phase 1. It faces state 4 when x is at or left of args[1] and state 3
        // otherwise, so at x 50 with args[1] 80 the unit takes facing 4. State 4 moves rightward
        // and 3 leftward, as stepTowards and checkRange show. Setting the same position again also
        // pushes it to the view.
        if(this.getPhase() == 1)
        {
            int x = this.getX();
            int y = this.getY();
            int state;
            if(x <= command.args[1])
            {
                state = 4;
            }
            else
            {
                state = 3;
            }

            this.setPosition(x, y);
            this.setState((byte)command.args[0], (byte)state);
        }

    }

    protected boolean checkTarget(BoolUtil command)
    {
        boolean reached = false;
        // Phases 1 and 13 walk toward args[1] by args[2] per check and set direction 1 on arrival.
        // Phase 2 keeps moving and, once the phase is back to 1, re-aims with jumpIfIdle. Phase 2
        // and every unlisted phase return false.
        switch(this.getPhase())
        {
            case 1:
            case 13:
                int targetX = command.args[1];
                int step = command.args[2];
                reached = this.checkRange(targetX, this.getY(), step);
                if(reached)
                {
                    this.setDirection((byte)1);
                }

                this.finishAnim();
                break;
            case 2:
                this.setupAttack();
                if(this.getPhase() == 1)
                {
                    this.jumpIfIdle(command);
                }
        }

        return reached;
    }

    private void setupAttack()
    {
        this.setBounds(MovingActor.moveMode, MovingActor.jumpMode);
        this.stepMove();
        this.updateAnim((byte)61, (byte)62, (byte)1);
    }

    private boolean checkRange(int targetX, int y, int step)
    {
        boolean reached = false;
        byte state = this.getState();
        int dx = MovingActor.signedByDir(step, state);
        // A true result from moveXAt ends the step at once. Otherwise arrival means x has reached
        // targetX in the facing's direction, so facing 4 with target 100 needs x >= 100. A facing
        // other than 3 or 4 never arrives here.
        if(this.moveXAt(dx, 1))
        {
            return true;
        }
        else
        {
            int x = this.getX();
            if(state == 4)
            {
                if(x >= targetX)
                {
                    reached = true;
                }
            }
            else if(state == 3)
            {
                if(x <= targetX)
                {
                    reached = true;
                }
            }

            return reached;
        }
    }

    private void applyFlag(BoolUtil command)
    {
        // Same action as jumpIfCondition and jumpIfFlag: args[0] becomes the direction.
        this.setDirection((byte)command.args[0]);
    }

    private boolean checkReady(BoolUtil command)
    {
        boolean ready = false;
        if(this.view.isFinished())
        {
            return true;
        }

        return ready;
    }

    // 0 = high, 1 = medium, 2 = low health
    protected byte updateHpLevel()
    {
        // Percentages are compared by multiplying rather than dividing. With max 200, current 90,
        // high 50 and low 20, 9000 is below 10000 but at least 4000, so the level is 1.
        int current = this.hp.getValue();
        int max = this.hp.getMax();
        int level;
        if(current * 100 >= max * this.unitData.hpHighPercent)
        {
            level = 0;
        }
        else if(current * 100 >= max * this.unitData.hpLowPercent)
        {
            level = 1;
        }
        else
        {
            level = 2;
        }

        if(level != this.hpLevel)
        {
            this.setHpLevel((byte)level);
        }

        return (byte)level;
    }

    public void setHpLevel(byte hpLevel)
    {
        this.hpLevel = hpLevel;
    }

    /**
     * Type 506: its action sets state args[0], and checkMove ends the unit once the view finishes.
     * waitIcon uses state 25.
     */
    public BoolUtil newWaitCommand(byte state)
    {
        BoolUtil command = new BoolUtil(506);
        command.args = new int[1];
        command.args[0] = state;
        command.targetGroup = 3;
        return command;
    }

    private void applyCommandValue(BoolUtil command)
    {
        this.setState((byte)command.args[0], this.getState());
    }

    /**
     * Runs once the view finishes. It flips the unit, then calls onEnd and grants the reward and
     * bonus picked by the level. From then on update returns early, so this unit's queue no longer
     * reaches here.
     */
    private boolean checkMove(BoolUtil command)
    {
        if(this.view.isFinished())
        {
            this.setFlipped(true);
            this.onEnd();
            GameController.addBattleExp(MovingActor.pixelX(this.animator.level, TemplateRegistry.rewardTable));
            GameController.addBattleGold(MovingActor.pixelY(this.animator.level, 20));
            return true;
        }

        return false;
    }

    /**
     * Type 501: the action sets state args[0], and the step ends when the view finishes; args[1]
     * stays 0.
     */
    public BoolUtil newBranchCommand(byte state)
    {
        BoolUtil command = new BoolUtil(501);
        command.args = new int[2];
        command.args[0] = state;
        command.targetGroup = 3;
        return command;
    }

    private void applyDirection(BoolUtil command)
    {
        this.setState((byte)command.args[0], this.getState());
    }

    private boolean checkEffectDone(BoolUtil command)
    {
        boolean done = false;
        if(this.view.isFinished())
        {
            done = true;
        }

        return done;
    }

    /**
     * Type 305 holds a state, a check limit and a mode. resetState true stores 0, which makes
     * checkCounter set the state again when the view finishes early; false stores 1, which rewinds
     * the view.
     */
    public BoolUtil newMoveCommand(byte state, int count, boolean resetState)
    {
        BoolUtil command = new BoolUtil(305);
        command.args = new int[3];
        command.args[0] = state;
        command.args[1] = count;
        command.args[2] = resetState ? 0 : 1;
        command.targetGroup = 3;
        return command;
    }

    private void applyIdle(BoolUtil command)
    {
        int state = command.args[0];
        this.setState((byte)state, this.getState());
        this.idleFrames = 0;
    }

    /**
     * The limit wins over everything: with limit 30, the 30th check after applyIdle ends the step
     * whether or not the view has finished.
     */
    private boolean checkCounter(BoolUtil command)
    {
        boolean done = false;
        short limit = (short)command.args[1];
        ++this.idleFrames;
        if(this.idleFrames >= limit)
        {
            done = true;
        }
        else if(this.view.isFinished())
        {
            if(command.args[2] == 0)
            {
                this.setState((byte)command.args[0], this.getState());
            }
            else
            {
                this.view.reset();
            }
        }

        return done;
    }

    private void jumpIfCondition(BoolUtil command)
    {
        this.setDirection((byte)command.args[0]);
    }

    private boolean checkCondition(BoolUtil command)
    {
        boolean done = false;
        if(this.view.isFinished())
        {
            done = true;
        }

        return done;
    }

    /**
     * Type 307 has no args; its action only turns the unit toward the main object.
     */
    public BoolUtil newEndCommand()
    {
        BoolUtil command = new BoolUtil(307);
        command.args = new int[0];
        command.targetGroup = 3;
        return command;
    }

    private void endTurn(BoolUtil command)
    {
        this.faceTo(GameController.scenes.mainObject);
    }

    /**
     * Type 518: the action sets the direction to args[0], and each check then slides args[1]
     * pixels in the facing's sign until the view finishes.
     */
    public BoolUtil newFaceCommand(byte state, int step)
    {
        BoolUtil command = new BoolUtil(518);
        command.args = new int[2];
        command.args[0] = state;
        command.args[1] = step;
        command.targetGroup = 3;
        return command;
    }

    private void jumpIfFlag(BoolUtil command)
    {
        this.setDirection((byte)command.args[0]);
    }

    private boolean checkDamage(BoolUtil command)
    {
        this.moveByX(MovingActor.signedByDir(command.args[1], this.getState()));
        return this.view.isFinished();
    }

    /**
     * Type 519: the action writes a random x into args[1] and aims at it. checkAnim then runs
     * checkTarget, which walks there at the step in args[2].
     */
    public BoolUtil newSkillCommand(byte state, int step)
    {
        return this.makeCmd((short)519, state, 0, step);
    }

    private void updateDamageTarget(BoolUtil command)
    {
        // args is shared with the template, so the new target x replaces the value for every copy.
        command.args[1] = this.pickTargetX();
        this.jumpIfIdle(command);
    }

    // picks a point in the half of the field away from the target
    private int pickTargetX()
    {
        // With level edges 0 and 240, the margins give 20 to 220 and a middle of 120, so a main
        // object at 150 sends the unit somewhere between 20 and 120.
        int left = MovingActor.level.getMinX() + 20;
        int right = MovingActor.level.getMaxX() - 20;
        int middle = (left + right) / 2;
        if(GameController.scenes.mainObject.getX() > middle)
        {
            return PixelMath.randomInRange(left, middle);
        }

        return PixelMath.randomInRange(middle, right);
    }

    private boolean checkAnim(BoolUtil command)
    {
        return this.checkTarget(command);
    }

    /**
     * The type 310 args are velocity, a slot that runPath fills with the stop x, state and range.
     */
    public BoolUtil newPathCommand(int state, int range, int velocity)
    {
        BoolUtil command = new BoolUtil(310);
        command.args = new int[4];
        command.args[0] = velocity;
        command.args[1] = 0;
        command.args[2] = state;
        command.args[3] = range;
        command.targetGroup = 3;
        return command;
    }

    public void runPath(BoolUtil command)
    {
        // Aims at the main object, stores where to stop and switches to the command's state.
        command.args[1] = this.stepTowards(GameController.scenes.mainObject, command.args[3], command.args[0]);
        this.setState((byte)command.args[2], this.getState());
    }

    // faces the target and returns the x to stop at, at most range away from it
    private int stepTowards(Sprite target, int range, int velocity)
    {
        // With the target at 100 and the unit at 160, range 30 and state 3 after faceTo give destX
        // 130 and a negative velocity. A unit at 110 is only 10 away, so the range shrinks to 10
        // and destX is 110, its own x.
        this.faceTo(target);
        int targetX = target.getX();
        int distance = Math.abs(targetX - this.getX());
        if(distance < range)
        {
            range = distance;
        }

        int velocityX;
        int destX;
        if(this.getState() == 3)
        {
            velocityX = -velocity;
            destX = targetX + range;
        }
        else
        {
            destX = targetX - range;
            velocityX = velocity;
        }

        this.setX2(velocityX);
        return destX;
    }

    private boolean checkFacing(BoolUtil command)
    {
        // Moves toward the stop x that runPath stored, passing whether the unit faces 4.
        return this.moveAlong(command.args[1], true, this.getState() == 4);
    }

    /**
     * The type 309 args are velocity, state, range and 0, an order that differs from
     * newPathCommand's.
     */
    private BoolUtil newJumpCommand(int state, int range, int velocity)
    {
        BoolUtil command = new BoolUtil(309);
        command.args = new int[4];
        command.args[0] = velocity;
        command.args[1] = state;
        command.args[2] = range;
        command.args[3] = 0;
        command.targetGroup = 3;
        return command;
    }

    private void applyJump(BoolUtil command)
    {
        this.stepTowards(GameController.scenes.mainObject, command.args[2], command.args[0]);
        this.setState((byte)command.args[1], this.getState());
    }

    private boolean checkAttackOrder(BoolUtil command)
    {
        MovingActor target = GameController.scenes.mainObject;
        int distance = this.distanceTo(target);
        // Done once within args[2] of the main object. Otherwise each check re-aims and moves, so
        // with range 40 at distance 55 the unit heads for the point 40 short of the target.
        if(distance <= command.args[2])
        {
            return true;
        }
        else
        {
            int destX = this.stepTowards(target, command.args[2], command.args[0]);
            this.moveAlong(destX, true, this.getState() == 4);
            return false;
        }
    }

    private int distanceTo(Sprite target)
    {
        int x = this.getX();
        int targetX = target.getX();
        return Math.abs(targetX - x);
    }

    /**
     * Pause overrides all other checks. Otherwise dead or flipped units accept no hits, and live
     * ones follow the visible flag, which effect 4 clears.
     */
    public boolean acceptsHit(AttackAction action)
    {
        return GameController.getInstance().isPaused() ? true : (this.isFlipped() ? false : (!this.canMoveOn() ? false : this.currentEffect.visible));
    }

    /**
     * A unit with hp 5 hit for 8 falls to effect 4. A surviving unit gets focus, then onIdle
     * restarts effect 3, and only then is hpLevel recomputed.
     */
    public void onHit(int damage)
    {
        this.hp.subtract(damage);
        this.acted = true;
        if(this.hp.getValue() <= 0)
        {
            this.setEffect(4);
        }
        else
        {
            GameController.setFocusItem(this);
            ++this.actionCount;
            this.onIdle();
            this.updateHpLevel();
        }

    }

    /**
     * Effect 3 holds the single 501 step built from moveIcon, which plays state 24.
     */
    protected void onIdle()
    {
        this.setEffect(3);
    }

    abstract void onEnd();

    /**
     * ACTION_MOVE and ACTION_WAIT are both 1, and STATE_END and STATE_DEAD both 11. So actions 2
     * and 14 set the same type, as do 61, 125 and 73. The facing is applied for every action,
     * listed or not.
     */
    public void applyMove(byte action, byte dir)
    {
        switch(action)
        {
            case 1:
                this.view.setFrame(ACTION_NONE);
                break;
            case 2:
                this.view.setFrame(ACTION_MOVE);
                break;
            case 3:
                this.view.setFrame(ACTION_DEFEND);
                break;
            case 4:
                this.view.setFrame(ACTION_SKILL);
                break;
            case 5:
                this.view.setFrame(ACTION_ATTACK);
                break;
            case 6:
                this.view.setFrame(10);
                break;
            case 14:
                this.view.setFrame(ACTION_WAIT);
                break;
            case 24:
                this.view.setFrame(ACTION_GUARD);
                break;
            case 25:
                this.view.setFrame(ACTION_ITEM);
                break;
            case 27:
                this.view.setFrame(ACTION_FLEE);
                break;
            case 61:
            case 125:
                this.view.setFrame(STATE_END);
                break;
            case 70:
                // Action 70 also spawns a scene effect 10 pixels above the unit's frame y, in the
                // unit's current state.
                GameController.scenes.createEffect(1100012, 0, this.getState(), this.getX(), this.getFrameY() - 10);
                this.view.setFrame(ACTION_SPECIAL);
                break;
            case 72:
                this.view.setFrame(STATE_STUN);
                break;
            case 73:
                this.view.setFrame(STATE_DEAD);
                break;
            case 101:
                this.view.setFrame(8);
        }

        this.setAnimKind(dir);
    }
}
