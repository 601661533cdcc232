/*
 * Runs the hero's battle actor as one lazily created instance. Each update reads the current
 * action code from getDirection, polls input, and moves to other codes through setDirection and
 * changeState, while applyMove maps each code to a frame of the view sprite. Attacks test the
 * current frame's hit rect 0 against the scene's actors and kinds lists, count landed hits into a
 * turn number shown as the message number, and spawn effects. actCounter, bcCounter and
 * extraCounter are copied to and from SaveData.playerState by loadCounters and saveCounters.
 * initBattle must run before onEnter, and initSkillSlots must fill the static skillSlots array
 * before update, startSkill or the slot save methods run.
 */
package game.battle;

import game.GameConfig;
import game.GameController;
import game.SceneManager;
import game.SaveData;
import game.SpriteCache;
import game.battle.actor.ActorAnimator;
import game.battle.actor.ActorController;
import game.battle.action.AttackAction;
import game.battle.actor.BattleField;
import game.battle.actor.SkillController;
import game.battle.nothing.SkillSlot;
import game.data.GameEntity;
import game.data.TemplateRegistry;
import game.data.Tile;
import game.entity.ItemRecord;
import game.hud.effect.EffectPool;
import lib.engine.core.geom.Rect;
import lib.engine.core.keys.Flags;
import engine.mobile.core.gfx.Sprite;
import app.screen.GameScreen;
import app.screen.SceneController;
import lib.engine.core.util.Counter;
import engine.kit.core.math.PixelMath;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 主角战斗屏：主角站位、动作碰撞框、技能槽、体力条等独立战斗状态。
 */
public class BattleScreen extends MovingActor {

	// 各动作对应的动画编号
	private static byte ANIM_STAND = 0;
	/**
	 * Frame numbers that applyMove passes to view.setFrame; several action codes share a frame.
	 */
	private static byte ANIM_IDLE_ALT = 9;
	private static byte ANIM_HURT = 2;
	private static byte ANIM_DIE = 4;
	private static byte ANIM_DOWN = 3;
	private static byte ANIM_WALK = 1;
	private static byte ANIM_ATTACK_1 = 10;
	private static byte ANIM_ATTACK_2 = 11;
	private static byte ANIM_ATTACK_3 = 12;
	private static byte ANIM_ATTACK_4 = 13;
	private static byte ANIM_GUARD = 21;
	private static byte ANIM_GUARD_HIT = 20;
	private static byte ANIM_RESERVED = 30;

	// 伤害/命中标记。每次攻击动作开始时重置。
	private boolean flagHitA, flagHitB;

	// 按键标识，由 initFlagIds 初始化。
	public static long flagAttack;
	public static long flagDefend;
	public static long flagMagic;
	public static long flagItem;
	public static long flagGuard;
	public static long flagSpecial;
	public static long flagStart;
	public static long flagCast;
	public static long flagMagicAlt;
	public static long flagHeal;
	public static long flagChar;
	public static long flagCase;
	public static long flagWait;

	// 碰撞框
	private Rect rectA, rectB;

	/**
	 * Template entity 1, set by initBattle; it supplies the size, walk speed, attack values, crit
	 * rates, depth and overlay order used below.
	 */
	public GameEntity unit;
	private Sprite sprite;
	/**
	 * Sheet and variant of the currently loaded main and overlay sprites. refreshMap compares them
	 * with the equipped tiles so that it reloads only on a change; clearState zeroes them.
	 */
	private int mapId;
	private int mapVariant;
	private int mapIdOther;
	private int mapVariantOther;
	/**
	 * turnNum counts hits landed in a row; maxTurn keeps the highest count since onEnter.
	 */
	private int turnNum;
	public int maxTurn;
	/**
	 * Record id read by loadConfig and used by loadMap when it is passed -1.
	 */
	private int defaultTarget;

	/**
	 * bcCounter holds the points that startSkill spends and checkSkillUsable checks; extraCounter
	 * only round-trips the save's tick value.
	 */
	public Counter bcCounter;
	public Counter extraCounter;
	private Sprite overlaySprite;
	private SpriteHolder menu;
	/**
	 * Hit points: onHit subtracts from it, canMoveOn reads it, and getHp, addHp and getHpMax
	 * expose it. initBattle replaces this instance.
	 */
	public Counter actCounter = new Counter();

	/**
	 * True from startSkill until the skill action finishes; while set, acceptsHit rejects hits,
	 * canAct returns false and the skill slots are not updated.
	 */
	public boolean busy;

	private int comboStep;

	/**
	 * Slot of the last skill started; tryAttack and action 75 read its target, so they rely on a
	 * skill having started first.
	 */
	private SkillSlot currentSlot;

	public SkillController controller;

	/**
	 * Copies the key masks from Flags; until it runs every mask is zero. flagMagic and
	 * flagMagicAlt get the same flag.
	 */
	public static void initFlagIds() {
		flagAttack = Flags.LEFT;
		flagDefend = Flags.RIGHT;
		flagMagic = Flags.MAGIC;
		flagItem = Flags.GUARD;
		flagGuard = Flags.FIRE | Flags.FIRE_ALT;
		flagMagicAlt = Flags.MAGIC;
		flagStart = Flags.START;
		flagCast = Flags.CAST;
		flagHeal = Flags.HEAL;
		flagSpecial = Flags.SKILL_3;
		flagWait = Flags.SKILL_1;
		flagCase = Flags.SKILL_2;
		flagChar = Flags.EXTRA;
	}

	/**
	 * Reads one signed byte, so stored values above 127 come back negative.
	 */
	public void loadConfig(DataInputStream stream) throws Exception {
		defaultTarget = stream.readByte();
	}

	/**
	 * ticker and route are inherited state; route gets an ActorController bound to this actor.
	 */
	private BattleScreen() {
		ticker.mode = 1;
		route = new ActorController(this);
		menu = new SpriteHolder(this);
	}

	private static BattleScreen instance;

	/**
	 * Creates the instance on the first call; later calls return that same object.
	 */
	public static BattleScreen getInstance() {
		if (instance == null) {
			instance = new BattleScreen();
		}
		return instance;
	}

	/**
	 * resetState calls createViews, which reads unit, and animator.reset needs the animator, so
	 * initBattle must already have run.
	 */
	public void onEnter() {
		busy = false;
		resetState();
		// A hero felled in the last fight (action 27) stands again, or his first update would
		// fell him anew.
		setDirection((byte) 1);
		// The default map is placed only when no battle is pending.
		if (GameController.getInstance().currentBattle == null) {
			loadMap(-1);
		}
		animator.reset();
		turnNum = 0;
		maxTurn = 0;
		// paint draws this sprite over every frame, so it must be loaded whenever view is set.
		sprite = SpriteCache.loadSprite(1100011);
	}

	/**
	 * 创建计数器、装备与技能控制器。
	 */
	public void initBattle() {
		// Fresh counters, so values loaded earlier are lost until loadCounters runs again.
		actCounter = new Counter();
		bcCounter = new Counter();
		extraCounter = new Counter();

		animation = new BattleField();

		// animation is the BattleField whose slots refreshMap and the equip calls use.
		animator = new ActorAnimator(this, TemplateRegistry.getFrames(1));
		unit = (GameEntity) TemplateRegistry.entities.get(1);
		animator.level = 1;
		controller = new SkillController(animator);
		controller.setMaxLevel(99);
		controller.setParams(unit.jumpPower, unit.gravity, unit.fallLimit);
	}

	private void resetState() {
		resetFrozen();
		setFlipped(false);
		resetLoop();
		createViews();
	}

	/**
	 * Slot 1 of the battle field drives the main view from "/r6" and slot 0 drives the overlay
	 * from "/r18". Each layer releases its old frame before loading both sheet kinds for the new
	 * variant.
	 */
	public void refreshMap() {
		Tile cellA = TemplateRegistry.getTile(animation.getSlot(1).template.id);
		boolean resetMain = false;
		if (mapId != cellA.spriteId || mapVariant != cellA.variant) {
			resetMain = true;
			SpriteCache.releaseSpriteFrame(mapId, mapVariant);
			view = null;

			mapId = cellA.spriteId;
			mapVariant = cellA.variant;
			int[] col = {mapVariant};
			SpriteCache.loadSheet("/r6", mapId, col, (byte) 1, false);
			SpriteCache.loadSheet("/r6", mapId, col, (byte) 2, false);
			//加载贴图
			view = SpriteCache.loadSpriteFrame(mapId, mapVariant);
		}

		// 副图层
		Tile cellB = TemplateRegistry.getTile(animation.getSlot(0).template.id);
		if (mapIdOther != cellB.spriteId || mapVariantOther != cellB.variant) {
			SpriteCache.releaseSpriteFrame(mapIdOther, mapVariantOther);
			overlaySprite = null;

			mapIdOther = cellB.spriteId;
			mapVariantOther = cellB.variant;
			int[] col = {mapVariantOther};
			SpriteCache.loadSheet("/r18", mapIdOther, col, (byte) 1, false);
			SpriteCache.loadSheet("/r18", mapIdOther, col, (byte) 2, false);
			overlaySprite = SpriteCache.loadSpriteFrame(mapIdOther, mapVariantOther);
		}

		// 主图层变化后重新应用当前动作与位置
		if (resetMain) {
			changeState(getDirection(), getState());
			setPrevPos(getX(), getY());
		}
	}

	/**
	 * Maxima come from animator attributes 8 and 9. Saved gold becomes hit points, seed becomes bc
	 * points and tick becomes the extra value.
	 */
	public void loadCounters() {
		GameSnapshot snap = SaveData.playerState;
		actCounter.setMax(animator.getAttr(8));
		actCounter.setValue(snap.gold);
		// 存档值为零时回满
		if (actCounter.getValue() <= 0)
			actCounter.reset();
		// The maximum is set before setBc so the saved value is applied against the current limit.
		bcCounter.setMax(animator.getAttr(9));
		setBc(snap.seed);

		extraCounter.setValue(snap.tick);

	}

	/**
	 * Zero bits return false without calling getFrameIndex.
	 */
	public boolean checkTargetBits(int bits) {
		if (bits != 0) {
			return getFrameIndex(bits) != 0;
		}
		return false;
	}


	/**
	 * With view null, update, applyMove and paint all return early until refreshMap loads a sprite
	 * again. The zeroed ids force that reload unless the new tile is also sheet 0, variant 0.
	 */
	public void clearState() {
		sprite = null;
		view = null;
		overlaySprite = null;
		mapId = 0;
		mapVariant = 0;
		mapIdOther = 0;
		mapVariantOther = 0;

	}

	/**
	 * Maps an action code to a frame; for example code 4 sets ANIM_ATTACK_2, frame 11. Codes 3 to
	 * 6 clear both hit flags so each combo step starts without a chain request. Unknown codes keep
	 * the current frame but still run applyEffect and setAnimKind.
	 */
	protected void applyMove(byte event, byte dir) {
		if (view == null) {
			return;
		}

		switch (event) {
			case 1:
				view.setFrame(ANIM_STAND);
				break;
			case 2:
				view.setFrame(ANIM_WALK);
				break;
			case 3:
				resetFlags();
				view.setFrame(ANIM_ATTACK_1);
				break;
			case 4:
				resetFlags();
				view.setFrame(ANIM_ATTACK_2);
				break;
			case 5:
				resetFlags();
				view.setFrame(ANIM_ATTACK_3);
				break;
			case 6:
				resetFlags();
				view.setFrame(ANIM_ATTACK_4);
				break;
			case 24:
				view.setFrame(ANIM_HURT);
				break;
			case 25:
				view.setFrame(ANIM_DIE);
				resetLoop();
				break;
			case 27:
				view.setFrame(ANIM_DOWN);
				break;
			case 33:
				view.setFrame(ANIM_IDLE_ALT);
				break;
			case 34:
				view.setFrame(ANIM_GUARD);
				break;
			case 35:
				view.setFrame(0);
				break;
			case 36:
				view.setFrame(ANIM_GUARD_HIT);
				break;
			case 61:
				view.setFrame(5);
				break;
			case 62:
				view.setFrame(5);
				break;
			case 70:
				view.setFrame(19);
				break;
			case 71:
				view.setFrame(14);
				break;
			case 72:
				view.setFrame(19);
				break;
			case 73:
				view.setFrame(15);
				break;
			case 74:
				view.setFrame(16);
				break;
			case 75:
				view.setFrame(17);
				break;
			case 120:
				view.setFrame(0);
				break;
			case 121:
				view.setFrame(0);
				break;
			default:
				break;
		}

		applyEffect(event);
		setAnimKind(dir);
	}

	/**
	 * Runs one step: the action switch, then the phase switch, then updateLoop, slot updates and
	 * the frame tick. A flipped actor, set by action 27, skips everything.
	 */
	public void update() {
		if (view == null) {
			return;
		}

		if (isFlipped()) {
			return;
		}

		byte dir = getDirection();
		setMoving(false);
		switch (dir) {
			case 1:
			case 33:
				doAttack();
				break;
			case 2:
				doMove();
				break;
			case 3: {
				// Combo steps 3, 4 and 6 nudge the hero 1, 2 and 1 along his facing; step 5 stays
				// put.
				moveXAt(signedByDir(1, getState()), 1);
				doTargetAttack();
				checkCaptured();
				tryActivateSkill();
				break;
			}
			case 4: {
				moveXAt(signedByDir(2, getState()), 1);
				doTargetAttack();
				checkCaptured();
				tryActivateSkill();
				break;
			}
			case 5: {
				doTargetAttack();
				checkCaptured();
				tryActivateSkill();
				break;
			}
			case 6: {
				moveXAt(signedByDir(1, getState()), 1);
				doTargetAttack();
				checkCaptured();
				tryActivateSkill();
				break;
			}
			case 24:
				chooseDir((byte) 1, (byte) 25);
				break;
			case 25:
				finishCast();
				break;
			// Returning here skips the phase, loop and tick work for this update, since the hero
			// is being taken off the field.
			case 27:
				setFlipped(true);
				GameController.getInstance().goToMapFromMenu();
				return;
			case 32:
				tryAction((byte) 35);
				break;
			// Guard holds only while flagItem stays pressed; on release the hero stands.
			case 34:
				if (!GameScreen.input.isPressed(flagItem)) {
					setDirection((byte) 1);
				}
				break;
			case 35:
				tryAction((byte) 1);
				break;
			case 36:
				tryAction((byte) 34);
				if (!GameScreen.input.isPressed(flagItem)) {
					setDirection((byte) 1);
				}
				break;
			// Skill 1: frame 2 spawns an effect 20 px ahead of the hero, frame 12 returns to the
			// map, and frame 15 plays a sound and sways. The skill ends when the animation
			// finishes.
			case 71: {
				if (view.getFrame() == 2) {
					GameController.scenes.createEffect(1100012, 0, getState(), offsetX(getState(), 20), getFrameY() + 10);

				} else if (view.getFrame() == 12) {
					GameController.getInstance().returnToMap();
				}
				if (view.getFrame() == 15) {
					GameController.playSfx("1.wav", 1);
					GameController.getInstance().setSway(1, false);
				}
				if (tryAttack()) {

				}
				if (view.isFinished()) {
					setDirection((byte) 1);
					busy = false;
				}

				break;
			}
			// Skill 2 waits for its animation, then hands over to the moving action 73.
			case 72: {
				if (view.isFinished()) {
					setDirection((byte) 73);
					GameController.getInstance().returnToMap();
				}
				break;
			}
			// Moves 4 along the facing each update and hits whenever the frame has rect 0.
			case 73: {
				moveXAt(signedByDir(4, getState()), 1);
				tryAttack();
				if (view.isFinished()) {
					GameController.getInstance().returnToMap();
					setDirection((byte) 1);
					busy = false;
				}
				if (view.getFrame() == 25) {
					GameController.getInstance().setSway(1, false);
					GameController.playSfx("5.wav", 1);
				} else if (view.getFrame() == 0 || view.getFrame() == 16) {
					GameController.playSfx("3.wav", 1);
				}

				break;
			}
			// Skill 3 opening: frame 12 spawns the effect; at the end it goes to 75, the volley.
			case 74:
				if (view.getFrame() == 12) {
					GameController.scenes.createEffect(1100012, 0, getState(), offsetX(getState(), 20), getFrameY() + 10);
				}
				if (view.isFinished()) {
					GameController.playSfx("1.wav", 1);
					setDirection((byte) 75);
					GameController.getInstance().returnToMap();
				}

				break;
			// 连续三次在不同高度发出攻击
			case 75: {
				// The hit test runs on every update; projectiles are spawned only at the counts
				// checked below.
				tryAttack();
				// comboStep is zeroed only when slot 3 starts, and that goes through state 74
				// before reaching 75. Each update in state 75 adds one.
				comboStep++;
				// Volley timing: counts 4, 8 and 12 fire at frame Y, Y-30 and Y+30, and the skill
				// ends when the count reaches 25. Each shot starts at metrics x plus width, the
				// far edge of the level metrics, uses the opposite of the facing, and excludes the
				// slot's target.
				if (comboStep == 4) {

					Vector empty = new Vector();
					Targetable target = currentSlot.getTarget();
					if (target != null)
						empty.addElement(target);
					AttackAction action = makeTrigger(0, 0);
					action.setExclusions(empty);
					int triggerArg = MovingActor.level.getMetrics().x() + MovingActor.level.getMetrics().getWidth();
					int spawnY = getFrameY();
					GameController.scenes.createEffect(1001007, 0, oppositeDir(getState()), triggerArg, spawnY).setTarget(action, true);
				} else if (comboStep == 8) {
					Vector empty = new Vector();
					Targetable target = currentSlot.getTarget();
					if (target != null)
						empty.addElement(target);
					AttackAction action = makeTrigger(0, 0);
					action.setExclusions(empty);
					int triggerArg = MovingActor.level.getMetrics().x() + MovingActor.level.getMetrics().getWidth();
					int spawnY = getFrameY() - 30;
					GameController.scenes.createEffect(1001007, 0, oppositeDir(getState()), triggerArg, spawnY).setTarget(action, true);
					GameController.playSfx("6.wav", 1);
				} else if (comboStep == 12) {
					Vector empty = new Vector();
					Targetable target = currentSlot.getTarget();
					if (target != null)
						empty.addElement(target);
					AttackAction action = makeTrigger(0, 0);
					action.setExclusions(empty);
					int triggerArg = MovingActor.level.getMetrics().x() + MovingActor.level.getMetrics().getWidth();
					int spawnY = getFrameY() + 30;
					GameController.scenes.createEffect(1001007, 0, oppositeDir(getState()), triggerArg, spawnY).setTarget(action, true);
				}
				if (comboStep >= 25) {
					GameController.getInstance().returnToMap();
					setDirection((byte) 1);
					busy = false;
				}
				break;
			}
			case 89:
				tryAction((byte) 1);
				break;
			case 120:
			case 121:
				tryAction((byte) 1);
				break;
			default:
				break;
		}

		// Phases 1 and 13 finish the animation; phase 2 runs doEndTurn, which moves the actor and
		// picks the next action.
		switch (getPhase()) {
			case 1:
			case 13:
				finishAnim();
				break;
			case 2:
				doEndTurn();
				break;
			default:
				break;
		}

		updateLoop(true);

		if (!isBusy()) {
			// Slots update only when no skill action runs, so whatever they track pauses during a
			// skill.
			for (int i = 0; i < skillSlots.length; i++) {
				skillSlots[i].update();
			}
		}

		// setMoving(false) at the top of update means the frame advances only on turns where
		// nothing set movement.
		if (!isMoving()) {
			view.tick();
		}
	}

	/**
	 * Facing 3 is leftward, so the amount is subtracted: with x 100 and amount 20, facing 3 gives
	 * 80 and any other facing gives 120.
	 */
	private int offsetX(byte mode, int amount) {
		if (mode == 3)
			return getX() - amount;
		return getX() + amount;
	}

	/**
	 * Returns true after entering guard so the caller stops handling input this update.
	 */
	private boolean checkCaptured() {
		if (GameScreen.input.isPressed(flagItem)) {
			setDirection((byte) 34);
			return true;
		}
		return false;
	}

	/**
	 * Hits with zero push and lift and no sway, excluding the current slot's target. It returns
	 * true whenever the frame has rect 0, even if nothing was hit.
	 */
	private boolean tryAttack() {
		if (view.getRect(0) != null) {
			Vector empty = new Vector();
			Targetable target = currentSlot.getTarget();
			if (target != null)
				empty.addElement(target);
			attackTarget(0, 0, false, empty);
			return true;
		}
		return false;
	}

	/**
	 * Ignores non-positive damage. If hit points remain, a guarding hero goes to 36, otherwise to
	 * 24 with input cleared. Shake starts at 30 percent or less; for example 60 of 200 gives
	 * 60*100/200 = 30. Reaching zero goes to 25, and any hit resets the hit chain.
	 */
	public void onHit(int delta) {
		if (delta <= 0)
			return;
		actCounter.subtract(delta);
		if (actCounter.getValue() > 0) {
			if (isCasting())
				setDirection((byte) 36);
			else {
				setDirection((byte) 24);
				GameScreen.input.reset();
			}
			if (actCounter.getValue() * 100 / actCounter.getMax() <= 30)
				GameController.getInstance().startShake();
		} else {
			setDirection((byte) 25);
		}
		setTurn(0);
		GameController.vibrateWhenOn(500);
	}

	/**
	 * Standing: skills and guard take priority, then the fire key starts the combo, and left or
	 * right starts walking with a 3 px step.
	 */
	private void doAttack() {
		if (tryActivateSkill())
			return;

		if (checkCaptured())
			return;

		if (GameScreen.input.isPressed(flagGuard)) {
			doStart();
		} else if (GameScreen.input.isPressed(flagAttack)) {
			changeState((byte) 2, (byte) 3);
			moveXAt(-3, 1);
		} else if (GameScreen.input.isPressed(flagDefend)) {
			changeState((byte) 2, (byte) 4);
			moveXAt(3, 1);
		}

		// When the idle animation ends, a roll above 90 switches to alternate idle 33; it is never
		// chosen twice in a row, because from 33 the code returns to 1.
		if (view.isFinished()) {
			if (PixelMath.random(100) > 90 && getDirection() != 33)
				setDirection((byte) 33);
			else
				setDirection((byte) 1);
		}
	}

	private void doStart() {
		setDirection((byte) 3);
	}

	/**
	 * Walking repeats changeState only when the facing changes, and moves by the unit's walk speed
	 * each update; releasing every key returns to standing.
	 */
	private void doMove() {
		if (tryActivateSkill())
			return;

		if (checkCaptured())
			return;

		if (GameScreen.input.isPressed(flagGuard)) {
			doStart();
		} else if (GameScreen.input.isHeld(flagItem)) {
			setDirection((byte) 34);
		} else if (GameScreen.input.isPressed(flagAttack)) {
			if (getState() != 3)
				changeState((byte) 2, (byte) 3);
			moveXAt(-identity(unit.walkSpeed), 1);
		} else if (GameScreen.input.isPressed(flagDefend)) {
			if (getState() != 4)
				changeState((byte) 2, (byte) 4);
			moveXAt(identity(unit.walkSpeed), 1);
		} else {
			setDirection((byte) 1);
		}
	}

	// 技能键按住或对应快捷标记开启时，尝试释放三个技能槽
	private boolean tryActivateSkill() {
		// Checks slot 1, then 2, then 3; a held key whose slot fails checkSkillUsable falls
		// through to the next slot. It returns true only when a skill started.
		if ((GameScreen.input.isHeld(Flags.SKILL_1) || GameController.getInstance().hasFlag(0)) && checkSkillUsable((byte) 1)) {
			startSkill((byte) 1);
		} else if ((GameScreen.input.isHeld(Flags.SKILL_2) || GameController.getInstance().hasFlag(1)) && checkSkillUsable((byte) 2)) {
			startSkill((byte) 2);
		} else if ((GameScreen.input.isHeld(flagSpecial) || GameController.getInstance().hasFlag(2)) && checkSkillUsable((byte) 3)) {
			startSkill((byte) 3);
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Checks run in order learned, cost against bc points, then ready. The first failure shows a
	 * yellow label at the top of the hero's rect and stops.
	 */
	private boolean checkSkillUsable(byte slotNo) {
		SkillSlot slot = getSkillSlot(slotNo);
		if (!slot.isLearned()) {
			// 技能未解锁
			EffectPool.getInstance().showLabel("技能未学习", getX(), getY() - getCurrentRect().height, 0xFFFF00, 0, 2);
			return false;
		}
		if (slot.getCost() > bcCounter.getValue()) {
			// 体力不足
			EffectPool.getInstance().showLabel("体力不足", getX(), getY() - getCurrentRect().height, 0xFFFF00, 0, 2);
			return false;
		}
		if (!slot.isReady()) {
			// 技能冷却中
			EffectPool.getInstance().showLabel("技能冷却中", getX(), getY() - getCurrentRect().height, 0xFFFF00, 0, 2);
			return false;
		}
		return true;
	}

	public boolean isBusy() {
		return busy;
	}

	private void resetFlags() {
		flagHitA = false;
		flagHitB = false;
	}

	/**
	 * Combo steps 3 to 6 use attack and crit entries 0 to 3; step 6 also sways. A landed hit plays
	 * the step's sound.
	 */
	private void doTargetAttack() {
		short atkValue = 0, critRate = 0;
		boolean fallBack = false;
		byte cur = getDirection();
		String atkSound = null;
		switch (cur) {
			case 3:
				atkValue = unit.attackValues[0];
				critRate = unit.critRates[0];

				atkSound = "3.wav";
				break;
			case 4:
				atkValue = unit.attackValues[1];
				critRate = unit.critRates[1];

				atkSound = "4.wav";

				break;
			case 5:
				atkValue = unit.attackValues[2];
				critRate = unit.critRates[2];

				atkSound = "3.wav";

				break;
			case 6:
				atkValue = unit.attackValues[3];
				critRate = unit.critRates[3];

				atkSound = "5.wav";
				fallBack = true;
				break;
			default:
				break;
		}

		boolean asked = attackTarget(atkValue, critRate, fallBack, null);

		if (asked) {
			flagHitB = true;
			if (atkSound != null) {
				GameController.playSfx(atkSound, 1);
			}
		}

		// flagHitB is set true on every update, so chaining depends only on whether the fire key
		// was pressed during the step. Steps 3, 4 and 5 lead to the next step, while step 6 or no
		// press returns to standing.
		if (GameScreen.input.isPressed(flagGuard)) {
			flagHitA = true;
		}
		flagHitB = true;
		if (view.isFinished()) {
			// 攻击键在本段中按下过则接下一段
			if (flagHitB && flagHitA) {
				if (cur == 3) {
					setDirection((byte) 4);
					return;
				} else if (cur == 4) {
					setDirection((byte) 5);
					return;
				} else if (cur == 5) {
					setDirection((byte) 6);
					return;
				}
			}

			setDirection((byte) 1);
		}
	}

	/**
	 * Rect 0 of the current frame is the hit box; a frame without one cannot hit. Both target
	 * lists are tried even if the first one hits, the sway happens even on a miss, and only a hit
	 * advances the turn count.
	 */
	private boolean attackTarget(int push, int lift, boolean shake, Vector exclusions) {
		// 判断攻击范围
		Rect hitBox = view.getRect(0);
		if (hitBox == null)
			return false;

		AttackAction trigger = makeTrigger(push, lift);

		// 判断是否有目标在范围内
		boolean isMonsterA = tryMove(GameController.scenes.actors, hitBox, trigger, exclusions, false);
		boolean isMonsterB = tryMove(GameController.scenes.kinds, hitBox, trigger, exclusions, false);

		if (shake) {
			GameController.getInstance().setSway(1, false);
		}

		if (!isMonsterA && !isMonsterB)
			return false;

		advanceTurn();
		return true;
	}

	public void onContact(MovingActor actor) {
		int spawnY = actor.getFrameY();
		GameController.scenes.createEffect(1001004, 0, getState(), actor.getX(), spawnY);
	}

	/**
	 * The non-short-circuit ORs evaluate all three tests. Hits are refused when dead, looping, in
	 * action 92, busy, or in 25 or 27.
	 */
	public boolean acceptsHit(AttackAction action) {
		if (!canMoveOn() | looping | getDirection() == 92)
			return false;

		if (busy)
			return false;

		if (isIdleState())
			return false;

		return true;
	}

	/**
	 * Guard actions still take hits, reduced by adjustDamage, but are never knocked back.
	 */
	public boolean canBeKnockedBack(AttackAction action) {
		if (!acceptsHit(null))
			return false;
		if (isCasting())
			return false;
		return true;
	}

	/**
	 * True for action 34, guarding, and 36, a guard hit.
	 */
	private boolean isCasting() {
		return getDirection() == 34 || getDirection() == 36;
	}

	/**
	 * Runs during the death action: once the animation ends, the hero lies down in 27 and the game
	 * state is saved.
	 */
	private void finishCast() {
		if (view.isFinished()) {
			setDirection((byte) 27);
			GameController.getInstance().saveState();
		}
	}

	private void applyEffect(byte event) {
		removeFromGrid(unit.depth);
	}

	/**
	 * rectA is anchored at the bottom centre: width 20 and height 40 give (-10, -40, 20, 40).
	 */
	public void createViews() {
		rectB = new Rect();
		rectA = new Rect(-(unit.width >> 1), -unit.height, unit.width, unit.height);

	}

	/**
	 * A dead hero lands into 25, a living one into 32; from 32 update moves on to 35 and then to
	 * 1.
	 */
	private void doEndTurn() {
		setBounds(moveMode, jumpMode);
		stepMove();

		if (!canMoveOn()) {
			updateAnim((byte) 61, (byte) 62, (byte) 25);
		} else {
			updateAnim((byte) 61, (byte) 62, (byte) 32);
		}
	}

	/**
	 * Only a horizontal step larger than 5 switches to action 61.
	 */
	protected void jumpTo(int dx, int dy) {
		super.jumpTo(dx, dy);
		// 角色移动
		if (Math.abs(dx) > 5) {
			setDirection((byte) 61);
		}
	}

	protected boolean isIdleState() {
		byte dir = getDirection();
		return (dir == 25 || dir == 27);
	}

	public void setBc(int value) {
		bcCounter.setValue(value);
	}

	public void addBc(int amount) {
		bcCounter.add(amount);
	}

	public int getBcMax() {
		return bcCounter.getMax();
	}

	/**
	 * Example: turnNum 4 and maxTurn 4 become 5 and 5; setTurn pushes the new value to the message
	 * number.
	 */
	public void advanceTurn() {
		turnNum++;
		if (turnNum > maxTurn)
			maxTurn = turnNum;
		setTurn(turnNum);
	}

	public void setTurn(int turn) {
		this.turnNum = turn;
		GameController.getInstance().setMessageNumber(turn);
	}

	/**
	 * Starts a scripted event; checkCmd then runs it once per update.
	 */
	public void runMoveStep(game.layout.BoolUtil evt) {
		switch (evt.type) {
			case 100:
			case 109:
				stepTowardTarget(evt);
				break;
			case 110:
				setStateFromEvent(evt);
				break;
			case 112:
				startSkillEvent(evt);
				break;
			case 119:
				moveTo(evt);
				break;
			case 130:
				applyPosCmd(evt);
				break;
			case 132:
				applyVelY(evt);
				break;
			default:
				break;
		}
	}

	/**
	 * Returns whether the event has completed; types not listed count as done at once.
	 */
	public boolean checkCmd(game.layout.BoolUtil evt) {
		setMoving(false);
		boolean applied = true;
		switch (evt.type) {
			case 109:
				applied = handleCaseEvent(evt);
				break;
			case 110:
				applied = tryEvent(evt);
				break;
			case 112:
				applied = acceptEvent(evt);
				break;
			case 130:
				applied = checkTimedCmd(evt);
				break;
			case 132:
				applied = runStepY(evt);
				break;
			default:
				break;
		}
		resetIfIdle(applied);
		return applied;
	}

	protected void moveTo(game.layout.BoolUtil evt) {
		setPosition(evt.args[0], evt.args[1]);
	}

	/**
	 * Works only in phase 1: the hero faces 3 when the target x is to his left, else 4. For
	 * example x 50 and target 80 gives 4.
	 */
	protected void stepTowardTarget(game.layout.BoolUtil evt) {
		if (getPhase() == 1) {
			int x = getX();
			int y = getY();
			int dir = (x > evt.args[0]) ? 3 : 4;
			setPosition(x, y);
			changeState((byte) 2, (byte) dir);
		}
	}

	/**
	 * Phases 1 and 13 walk toward the target and snap onto it on arrival. In phase 2 the hero
	 * falls, and walking resumes once the phase returns to 1.
	 */
	protected boolean handleCaseEvent(game.layout.BoolUtil evt) {
		boolean applied = false;
		switch (getPhase()) {
			case 1:
			case 13: {
				int tx = evt.args[0];
				int ty = evt.args[1];
				applied = checkMoveHit(tx, ty, evt.args[2]);
				if (applied) {
					setDirection((byte) 1);
					setPosition(tx, ty);
				}
				finishAnim();
				break;
			}
			case 2:
				doAttackStep();
				if (getPhase() == 1) {
					stepTowardTarget(evt);
				}
				break;
			default:
				break;
		}
		endAction();
		return applied;
	}

	private void endAction() {
		if (canMoveOn()) {
			updateLoop(true);
			checkLevelEnd();
		}
	}

	private void doAttackStep() {
		setBounds(moveMode, jumpMode);
		stepMove();
		updateAnim((byte) 61, (byte) 62, (byte) 1);
	}

	/**
	 * Arrival is checked only for facings 3 and 4. After the step, facing 4 with x 75 and target
	 * 72 counts as arrived; any other facing never arrives.
	 */
	private boolean checkMoveHit(int tx, int ty, int range) {
		boolean applied = false;
		byte dir = getState();
		moveXAt(signedByDir(range, dir), 1);
		int x = getX();
		if (dir == 4) {
			if (x >= tx) {
				applied = true;
			}
		} else if (dir == 3) {
			if (x <= tx) {
				applied = true;
			}
		}
		return applied;
	}

	/**
	 * Builds a type 110 event: setStateFromEvent applies args[0] as the action, and tryEvent runs
	 * it until its animation ends, also finishing the animation when args[1] is 1.
	 */
	public game.layout.BoolUtil makeEvent(byte kind, boolean flag) {
		game.layout.BoolUtil evt = new game.layout.BoolUtil();
		evt.type = 110;
		evt.args = new int[2];
		evt.args[0] = kind;
		evt.args[1] = flag ? 1 : 0;
		evt.targetGroup = 1;
		return evt;
	}

	private void setStateFromEvent(game.layout.BoolUtil evt) {
		setDirection((byte) evt.args[0]);
	}

	/**
	 * In phase 1 the hero attacks on every update with no exclusions.
	 */
	private boolean tryEvent(game.layout.BoolUtil evt) {
		boolean applied = false;
		switch (getPhase()) {
			case 1:
				attackTarget(0, 0, false, null);
				if (view.isFinished()) {
					setDirection((byte) 1);
					applied = true;
				}
				if (evt.args[1] == 1) {
					finishAnim();
				}
				break;
			case 2:
				doAttackStep();
				break;
			default:
				break;
		}
		endAction();
		return applied;
	}

	private void startSkillEvent(game.layout.BoolUtil evt) {
		startSkill((byte) evt.args[0]);
	}

	private boolean acceptEvent(game.layout.BoolUtil evt) {
		return true;
	}

	private int identity(int value) {
		return value;
	}

	/**
	 * The overlay goes behind the view when unit.overlayBehind marks the current frame; the extra
	 * sprite is always drawn last. overlayBehind must cover every frame index, and overlaySprite
	 * must be loaded whenever view is.
	 */
	public void paint(Graphics graphics) {
		if (isFlipped())
			return;
		if (!visible)
			return;

		if (view != null) {
			int sx = getScreenX();
			int sy = getScreenY();
			int frameA = view.getFrame();
			int frameB = view.getTransform();
			if (unit.overlayBehind[frameA]) {
				overlaySprite.drawFrame(graphics, frameA, frameB, sx, sy);
				view.paint(graphics, sx, sy);
			} else {
				view.paint(graphics, sx, sy);
				overlaySprite.drawFrame(graphics, frameA, frameB, sx, sy);
			}
			sprite.drawFrame(graphics, frameA, frameB, sx, sy);
		}
	}

	/**
	 * 载入指定地图并放置角色；-1 表示使用默认地图。
	 */
	public void loadMap(int mapNo) {
		// The record's width and height give the cell to stand on, and its kind gives the facing;
		// phase 1 then starts the landing handling.
		int id = (mapNo == -1) ? defaultTarget : mapNo;
		ItemRecord info = GameController.scenes.getRecordG(id);
		placeAtCell(info.width, info.height);
		changeState((byte) 1, info.kind);
		setPhase((byte) 1);
		GameController.scenes.isFlagSet(info.y);
	}

	public void reloadStage() {
		resetSlots();
	}

	/**
	 * Equips four handles, learns all three skills, and sets the animator to level 99. The
	 * snapshot then gets full hit and bc points from attributes 8 and 9.
	 */
	public void resetSlots() {
		//取出的是引用，修改会直接反映到存档数据中
		GameSnapshot snap = SaveData.playerState;

		animation.equip(SceneManager.makeHandle(5));
		animation.equip(SceneManager.makeHandle(204));
		animation.equip(SceneManager.makeHandle(304));
		animation.equip(SceneManager.makeHandle(404));
		skillSlots[0].learn();
		skillSlots[1].learn();
		skillSlots[2].learn();
		animator.level = 99;
		animator.reset();
		snap.gold = animator.getAttr(8);
		snap.kind = 1;
		snap.level = 1;
		snap.seed = animator.getAttr(9);
		snap.tick = 0;
	}

	/**
	 * Starts a new snapshot. Mode 5 learns all three skills; any other mode learns only slot 1.
	 */
	public void startStage() {
		SaveData.playerState = new GameSnapshot();
		SaveData.playerState.reset();
		GameSnapshot snap = SaveData.playerState;
		animation.equip(SceneManager.makeHandle(1));
		animation.equip(SceneManager.makeHandle(201));
		animation.equip(SceneManager.makeHandle(301));
		animation.equip(SceneManager.makeHandle(401));
		//初始化技能槽
		initSkillSlots();
		skillSlots[0].learn();
		if (GameConfig.mode == 5) {
			skillSlots[1].learn();
			skillSlots[2].learn();
		}
		animator.level = 1;
		animator.reset();
		snap.gold = animator.getAttr(8);
		snap.kind = 2;
		snap.level = 2;
		snap.seed = animator.getAttr(9);
		snap.tick = 0;

	}

	/**
	 * 把各计数器的当前值写回存档。
	 */
	public void saveCounters() {
		// Inverse of loadCounters; without it the in-battle values never reach the save.
		SaveData.playerState.gold = actCounter.getValue();
		SaveData.playerState.seed = bcCounter.getValue();
		SaveData.playerState.tick = extraCounter.getValue();
	}

	public SpriteHolder getMenu() {
		return menu;
	}

	public boolean ignoresAttack(AttackAction action) {
		return false;
	}

	public void addHp(int amount) {
		actCounter.add(amount);
	}

	public int getHp() {
		return actCounter.getValue();
	}

	public int getHpMax() {
		return actCounter.getMax();
	}

	public boolean canMoveOn() {
		// True only while actCounter is above zero. acceptsHit, doEndTurn and endAction all depend
		// on it.
		return actCounter.getValue() > 0;
	}

	public int adjustDamage(int amount, AttackAction action) {
		// 防御状态下只取四分之一
		if (isCasting())
			return amount >> 2;
		return amount;
	}

	/**
	 * Icon frame pairs; only the first three rows are used, one for each slot.
	 */
	static final int[][] slotKeys = {{0, 1}, {2, 3}, {4, 5}, {6, 7}, {8, 9}};

	//技能
	public static SkillSlot[] skillSlots;

	/**
	 * Slot numbers are 1 to 3, matching the 1-based getSkillSlot, and all three share one icon
	 * sprite.
	 */
	public static void initSkillSlots() {
		skillSlots = new SkillSlot[3];
		Sprite spark = SpriteCache.loadSprite(5004013);
		for (int i = 0; i < skillSlots.length; i++) {
			skillSlots[i] = new SkillSlot(i + 1);
			skillSlots[i].setIcon(spark, slotKeys[i][0], slotKeys[i][1]);
		}
	}

	/**
	 * A slot at level 3 or more unlocks the next one. If slot 2 is already at level 3, one call
	 * can unlock both slots 2 and 3.
	 */
	private void promoteSkills() {
		if (skillSlots[0].level >= 3) {
			if (!skillSlots[1].isLearned()) {
				skillSlots[1].learn();
			}
		}
		if (skillSlots[1].level >= 3) {
			if (!skillSlots[2].isLearned()) {
				skillSlots[2].learn();
			}
		}
	}

	/**
	 * Writes every slot in index order; loadState must read the same count in the same order.
	 */
	public void writeSlots(DataOutputStream stream) throws Exception {
		for (int i = 0; i < skillSlots.length; i++) {
			skillSlots[i].save(stream);
		}
	}

	public void loadState(DataInputStream stream) throws Exception {
		for (int i = 0; i < skillSlots.length; i++) {
			skillSlots[i].load(stream);
		}
	}


	/**
	 * Slot numbers are 1-based; 0 or 4 throws ArrayIndexOutOfBoundsException.
	 */
	public SkillSlot getSkillSlot(byte slotNo) {
		return skillSlots[slotNo - 1];
	}

	/**
	 * An unknown slot returns before busy is set or points are spent. Example: bc max 100, value
	 * 40, cost 15 leaves 25, which is 25 percent, so shake starts.
	 */
	public void startSkill(byte slotNo) {
		switch (slotNo) {
			case 1:
				GameController.getInstance().setState((byte) 21);
				setDirection((byte) 71);
				break;
			case 2:
				GameController.getInstance().setState((byte) 21);
				setDirection((byte) 72);
				GameController.scenes.createEffect(1100012, 0, getState(), getX(), getFrameY() - 10);
				break;
			case 3: {
				comboStep = 0;
				setDirection((byte) 74);
				GameController.getInstance().setState((byte) 21);
				break;
			}
			default:
				return;
		}
		busy = true;
		currentSlot = skillSlots[slotNo - 1];
		currentSlot.timer.start(1, -1);
		currentSlot.use();
		bcCounter.subtract(currentSlot.getCost());
		if (bcCounter.getValue() * 100 / bcCounter.getMax() <= 30)
			GameController.getInstance().startShake();
		promoteSkills();
	}

	/**
	 * False while a skill runs, when the map is inactive, or during the landing actions 32 and 35.
	 */
	public boolean canAct() {
		if (busy) return false;
		if (!GameController.getInstance().isMapActive()) return false;
		byte dir = getDirection();
		return dir != 32 && dir != 35;
	}

	/**
	 * Spawns an effect above the main scene object, then refills hit and bc points to the current
	 * maxima.
	 */
	public void onRetreat() {
		MovingActor player = GameController.scenes.mainObject;
		GameController.scenes.createEffect(1100009, 0, (byte) 3, player.getX(), player.getY() - player.getCurrentRect().height);
		actCounter.setMax(animator.getAttr(8));
		bcCounter.setMax(animator.getAttr(9));
		bcCounter.reset();
		actCounter.reset();
	}

	/**
	 * Updates only the maxima; the current values are kept.
	 */
	public void syncCounters() {
		actCounter.setMax(animator.getAttr(8));
		bcCounter.setMax(animator.getAttr(9));
	}

}
