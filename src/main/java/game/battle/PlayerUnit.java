/*
 * Battle actor with a life counter and template data looked up by id. readFrom (or initData) must
 * run before onEnter, which fills life from the animator, places the unit on its cell, and puts it
 * in phase 1. update first dispatches on the current gesture code from getDirection(), then on the
 * phase. Gesture 24 is used for hurt reactions and 25 for death, where experience and gold are
 * paid once the view finishes. onHit lowers life and picks the gesture, and the cooldown field
 * paces how often finishAttack restarts an attack.
 */
package game.battle;

import lib.engine.core.geom.Rect;
import lib.engine.core.util.Counter;
import game.GameController;
import game.battle.actor.ActorAnimator;
import game.battle.actor.ActorController;
import game.battle.action.AttackAction;
import game.data.Template;
import game.data.TemplateRegistry;
import app.screen.FlagChecker;

import java.io.DataInputStream;

public class PlayerUnit extends MovingActor {
    /**
     * Its current and maximum values are exposed through getPadX and getPadY.
     */
    private Counter life = new Counter();

    private short cellX;
    private short cellY;
    private byte facing;
    public Template data;
    private short cooldown;
    private boolean attacking;
    private short hitCount;

    /**
     * Alive means life above 0; acceptsHit, phase 1 and handleChase all depend on this.
     */
    public boolean canMoveOn() {
        return this.life.getValue() > 0;
    }

    public void addLife(int amount) {
        this.life.add(amount);
    }

    public int getPadX() {
        return this.life.getValue();
    }

    public int getPadY() {
        return this.life.getMax();
    }

    public PlayerUnit() {
        // Group 2, the scene's actor list.
        this.ticker.mode = 2;
        setFlipped(true);
        this.route = new ActorController(this);
    }

    /**
     * Sets template, animator and the ticker's start column, row and layer; onEnter needs both
     * data and animator.
     */
    public void initData(int charDataId) {
        this.data = TemplateRegistry.findTemplate(charDataId);
        this.animator = new ActorAnimator(this, TemplateRegistry.getFrames(this.data.charId));
        this.animator.reset();
        this.ticker.setColumn(this.data.startX);
        this.ticker.setRow(this.data.startY);
        this.ticker.setLayer(this.data.baseDir);
    }

    /**
     * cellX, cellY and facing are only stored here; onEnter uses them to place and turn the unit.
     */
    public void readFrom(DataInputStream dataInputStream) throws Exception {
        this.ticker.height = dataInputStream.readShort();
        initData(dataInputStream.readShort());
        this.cellX = dataInputStream.readShort();
        this.cellY = dataInputStream.readShort();
        this.facing = dataInputStream.readByte();
    }

    public void onEnter() {
        setFlipped(false);
        this.animator.reset();
        this.ticker.width = (short) this.data.speed;
        // Max life comes from attribute 8 of the animator, not from the template. reset then
        // refills it.
        this.life.setMax(this.animator.getAttr(8));
        this.life.reset();
        removeFromGrid(this.data.rank);
        setState((byte) 1, this.facing);
        placeAtCell(this.cellX, this.cellY);
        setPhase((byte) 1);
        resetFrozen();
    }

    /**
     * Maps gestures to view frames. Gestures 61 and 62 share frame 9, and 116 reuses frame 0.
     * Unlisted gestures keep the current frame, and setAnimKind runs in every case.
     */
    protected void applyMove(byte currentGesture, byte direction) {
        switch (currentGesture) {
            case (byte) 1:
                this.view.setFrame(0);
                break;
            case (byte) 2:
                this.view.setFrame(1);
                break;
            case (byte) 3:
                this.view.setFrame(5);
                break;
            case (byte) 24:
                this.view.setFrame(2);
                break;
            case (byte) 25:
                this.view.setFrame(3);
                break;
            case (byte) 27:
                this.view.setFrame(4);
                break;
            case (byte) 32:
                this.view.setFrame(6);
                break;
            case (byte) 35:
                this.view.setFrame(8);
                break;
            case (byte) 61:
                this.view.setFrame(9);
                break;
            case (byte) 62:
                this.view.setFrame(9);
                break;
            case (byte) 116:
                this.view.setFrame(0);
                break;
        }
        setAnimKind(direction);
    }

    public void update() {
        int scale;
        // A frozen unit skips the whole update, including the view tick.
        if (this.frozen) {
            return;
        }
        setMoving(false);
        applyFriction();
        switch (getDirection()) {
            case (byte) 1:
            case (byte) 2:
                handleIdle();
                break;
            case (byte) 3:
            case (byte) 4:
                // Gestures 3 and 4 both push the main object with strength 5 and no lift, then try
                // action 1.
                goIdle((byte) 1);
                break;
            case (byte) 24:
                chooseDir((byte) 1, (byte) 25);
                break;
            case (byte) 25:
                // Rewards wait until the view's run ends. Exp and gold are scaled by flipScale for
                // flipped templates, otherwise by 1.
                if (this.view.isFinished()) {
                    setFlipped(true);
                    if (this.data.flip) {
                        scale = TemplateRegistry.flipScale;
                    } else {
                        scale = 1;
                    }
                    GameController.addBattleExp(MovingActor.pixelX(this.animator.level, scale));
                    GameController.addBattleGold(MovingActor.pixelY(this.animator.level, scale));
                    FlagChecker.getInstance().register(this);
                }
                resetView();
                // Returning here skips cooldown decay and phase handling while the death gesture
                // is active.
                return;
            case (byte) 71:
                // Gesture 71 adds a lift of 12 to the push before trying action 1.
                playEffect(5, 12);
                tryAction((byte) 1);
                break;
            case (byte) 116:
                tryAction((byte) 2);
                break;
        }
        // The cooldown drops by one on each update that gets this far, never going below 0.
        decayCooldown();
        switch (getPhase()) {
            case (byte) 1:
                // Phase 1 acts only while alive; phase 2 hands movement to handleChase.
                if (canMoveOn() && !this.frozen) {
                    tryAttack();
                    finishAnim();
                }
                break;
            case (byte) 2:
                handleChase();
                break;
        }
        // The view only advances on updates where the unit did not move.
        if (!isMoving()) {
            this.view.tick();
        }
    }

    /**
     * A horizontal jump with magnitude above 5 uses gesture 61, otherwise 24. For example, nx = 6
     * gives 61 and nx = -5 gives 24.
     */
    protected void jumpTo(int nx, int ny) {
        super.jumpTo(nx, ny);
        if (Math.abs(nx) > 5) {
            setDirection((byte) 61);
        } else {
            setDirection((byte) 24);
        }
    }

    /**
     * If the main object is alive and can interact, the unit faces it. Because ready stays false,
     * an out-of-range target leads to chooseNext(2), and an in-range one leads to gesture 1 with
     * attacking set for finishAttack. Otherwise the gesture is 1.
     */
    private void handleIdle() {
        MovingActor target = GameController.scenes.mainObject;
        if (target.canMoveOn() && target.canInteract()) {
            faceTo(target);
            this.attacking = false;
            boolean ready = false;
            if (checkNearby()) {
                this.attacking = true;
            }
            if (!this.attacking && !ready) {
                chooseNext((byte) 2);
            } else {
                setDirection((byte) 1);
            }
        } else {
            setDirection((byte) 1);
        }
    }

    public void onHit(int damage) {
        // Zero or negative damage is ignored and not counted in hitCount.
        if (damage <= 0) {
            return;
        }
        this.hitCount++;
        this.life.subtract(damage);
        // While the controller is paused, a fatal hit leaves 1 life instead.
        if (GameController.getInstance().isPaused() && this.life.getValue() <= 0) {
            this.life.setValue(1);
        }
        if (this.life.getValue() > 0) {
            if (canInterrupt()) {
                setDirection((byte) 24);
            }
            GameController.setFocusItem(this);
        } else if (getPhase() == 1) {
            setDirection((byte) 25);
        }
    }

    private boolean canInterrupt() {
        byte gesture = getDirection();
        // Gestures 34, 70, 71, 72 and 73 cannot be interrupted by a hit; 34 is what adjustDamage
        // sets for ranged hits.
        return (gesture == (byte) 34 || gesture == (byte) 70 || gesture == (byte) 72 || gesture == (byte) 71 || gesture == (byte) 73) ? false : true;
    }

    private boolean checkNearby() {
        MovingActor target = GameController.scenes.mainObject;
        // Range is checked on the x axis only. The unit turns to the target only when the two do
        // not already face each other, but in-range is returned either way.
        boolean inRange = Math.abs(target.getX() - getX()) <= this.data.range;
        if (inRange && !facesAway(target)) {
            faceTo(target);
        }
        return inRange;
    }

    private boolean isCooldownReady() {
        return this.cooldown == (short) 0;
    }

    private void decayCooldown() {
        if (this.cooldown > (short) 0) {
            this.cooldown = (short) (this.cooldown - 1);
        }
    }

    /**
     * Example: with data.cooldown 30, the next attack waits for 30 decays, and gesture 3 sends
     * update to goIdle(1).
     */
    private void resetCooldown() {
        this.cooldown = (short) this.data.cooldown;
        setDirection((byte) 3);
    }

    private void goIdle(byte action) {
        playEffect(5, 0);
        tryAction(action);
    }

    /**
     * Does nothing when the view has no rect 0. Otherwise the main object is pushed by a trigger
     * made from push and lift.
     */
    private void playEffect(int push, int lift) {
        Rect r = this.view.getRect(0);
        if (r != null) {
            tryFollow(GameController.scenes.mainObject, r, makeTrigger(push, lift), null);
        }
    }

    void chooseNext(byte defaultGesture) {
        byte startFacing = getState();
        // Moves along x by data.baseDamage, signed by the current facing state. Success gives
        // gesture 1, failure the given default.
        if (moveXAt(MovingActor.signedByDir(this.data.baseDamage, startFacing), 1)) {
            setDirection((byte) 1);
        } else {
            setDirection(defaultGesture);
        }
    }

    public boolean acceptsHit(AttackAction action) {
        if (!canMoveOn()) {
            return false;
        }
        return true;
    }

    public void interrupt() {
        setDirection((byte) 116);
    }

    private void handleChase() {
        setBounds(MovingActor.moveMode, MovingActor.jumpMode);
        stepMove();
        if (!canMoveOn()) {
            updateAnim((byte) 61, (byte) 62, (byte) 25);
        } else {
            updateAnim((byte) 61, (byte) 62, (byte) 1);
        }
    }

    private void tryAttack() {
        finishAttack();
    }

    /**
     * Restarts the cooldown only when an attack is pending and the previous cooldown has run out.
     */
    private void finishAttack() {
        if (this.attacking && isCooldownReady()) {
            resetCooldown();
            this.attacking = false;
        }
    }

    public boolean canBeKnockedBack(AttackAction action) {
        if (action == null) {
            return true;
        }
        if (getPhase() == 2) {
            return true;
        }
        // Only pushes beyond 12 in either direction knock the unit back, besides null actions and
        // phase 2.
        if (Math.abs(action.distance) > 12) {
            return true;
        }
        return false;
    }

    public boolean moveByX(int dx) {
        // Zero movement returns false without moving; other moves are bounded by the level's min
        // and max x.
        if (dx != 0) {
            return moveWithin(dx, MovingActor.level.getMinX(), MovingActor.level.getMaxX());
        }
        return false;
    }

    public boolean isRanged(AttackAction action) {
        return false;
    }

    public int adjustDamage(int damage, AttackAction action) {
        int adjusted = damage;
        // isRanged is false in this class, so damage passes through unchanged. An override would
        // quarter it by shifting, so 10 becomes 2, and set gesture 34.
        if (isRanged(action)) {
            adjusted >>= 2;
            setDirection((byte) 34);
        }
        return adjusted;
    }

    public int getZero() {
        return this.data.moveSpeed;
    }
}
