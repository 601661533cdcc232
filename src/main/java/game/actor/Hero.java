/*
 * Player character on the map. update counts down idleTimer, which blocks interaction for 20 ticks
 * after onEnter. While an auto-walk runs, holding any direction or fire key on an active map
 * cancels it and hands control back to key input; otherwise the path is stepped. getDirection
 * chooses the input mode: 1 uses a fixed 3-pixel step and can trigger a monster, 2 uses
 * getStepSize. canInteract combines idleTimer with the static enabled flag for other actors to
 * query. paint adds a mount sprite and a no-encounter label, and paintMap draws the minimap
 * marker.
 */
package game.actor;

import engine.mobile.core.gfx.Sprite;
import lib.engine.core.keys.Flags;
import app.screen.Fonts;
import app.screen.GameScreen;

import game.GameController;
import game.MapView;
import game.SaveData;
import game.SpriteCache;
import game.battle.BattleScreen;
import game.data.TemplateRegistry;
import game.data.Tile;
import game.entity.ChoiceActor;
import game.layout.BoolUtil;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public class Hero extends GameCharacter {

    /**
     * Static, so it is shared by every Hero. While false, canInteract returns false and paint
     * shows the label.
     */
    private static boolean enabled = true;

    private Sprite sprite;
    /**
     * Set to 20 by onEnter and decremented once per update. canInteract is false while it is above
     * 0.
     */
    private int idleTimer;
    /**
     * Read as one byte by readState, and used by onEnter only when pendingValue is 0.
     */
    private int defaultDirection;
    private Sprite mountSprite;
    private int sheetId;
    private int variant;

    public boolean checkCmd(BoolUtil event) {
        // resetView runs before every event is passed on to the base class.
        resetView();
        return super.checkCmd(event);
    }

    public void onEnter() {
        setDirection((byte) 1);
        // A saved position is used only when both coordinates differ from Integer.MIN_VALUE.
        // Otherwise the hero enters the level, and pendingValue 0 means use defaultDirection
        // from readState.
        if (SaveData.playerState.lastSaveA != Integer.MIN_VALUE
                && SaveData.playerState.lastSaveB != Integer.MIN_VALUE) {
            setPrevPos(SaveData.playerState.lastSaveA, SaveData.playerState.lastSaveB);
            view.setFrame(SaveData.playerState.stateFlags);
        } else {
            enterLevel(GameController.pendingValue == 0 ? defaultDirection : GameController.pendingValue);
        }
        // Bounds, grid removal and idleTimer are set whichever entry branch was taken.
        setBounds(8, 8);
        removeFromGrid(0);
        idleTimer = 20;
        // Minimap marker sprite, parked on frame 2 and animated by paintMap.
        sprite = SpriteCache.loadSprite(5010004);
        sprite.setFrame(2);
    }

    public void readState(DataInputStream in) throws Exception {
        defaultDirection = in.readByte();
    }

    public void update() {
        if (idleTimer > 0) idleTimer--;
        if (moving) {
            // A held key cancels the walk and handles input in the same tick. The early return
            // also skips resetView and checkInteraction for that tick.
            if (GameController.getInstance().isMapActive() && (GameScreen.input.isHeld(Flags.UP) || GameScreen.input.isHeld(Flags.DOWN) || GameScreen.input.isHeld(Flags.LEFT) || GameScreen.input.isHeld(Flags.RIGHT) || GameScreen.input.isHeld(Flags.FIRE))) {
                idleCounter = 0;
                moving = false;
                handleInput();
                return;
            }
            checkMoving();
        } else if (GameController.getInstance().isMapActive()) {
            handleInput();
        }
        resetView();
        checkInteraction();
    }

    private void checkInteraction() {
        if (GameScreen.input.isHeld(BattleScreen.flagGuard)) {
            // Every element of layerOne is cast to ChoiceActor. The first running one that shares
            // a route is told to start waiting, and the scan stops there.
            for (int i = 0; i < GameController.scenes.layerOne.size(); ++i) {
                ChoiceActor action = (ChoiceActor) GameController.scenes.layerOne.elementAt(i);
                if (sharesRoute(action) && action.isRunning()) {
                    action.startWaiting();
                    return;
                }
            }
        }
    }

    private void handleInput() {
        // Direction values 1 and 2 select the input mode here. Any other value ignores input.
        switch (getDirection()) {
            case 1:
                // Action or confirm first tries to trigger a nearby monster. Only if none is found
                // does the normal movement run.
                if (GameScreen.input.isHeld(Flags.ACTION | Flags.CONFIRM) && tryInteract()) return;
                moveDefault();
                break;
            case 2:
                moveByKey();
                break;
        }
    }

    private void moveByKey() {
        // Keys are checked in a fixed priority (attack, defend, magic, item), so only one axis
        // moves per tick.
        if (GameScreen.input.isPressed(BattleScreen.flagAttack)) {
            if (getState() != 3) setState((byte) 2, (byte) 3);
            // The step is getStepSize(), a fixed 6 pixels.
            moveX(-identity(getStepSize()), 1, true);
        } else if (GameScreen.input.isPressed(BattleScreen.flagDefend)) {
            if (getState() != 4) setState((byte) 2, (byte) 4);
            moveX(identity(getStepSize()), 1, true);
        } else if (GameScreen.input.isPressed(BattleScreen.flagMagic)) {
            if (getState() != 1) setState((byte) 2, (byte) 1);
            moveY(-identity(getStepSize()), 1, true);
        } else if (GameScreen.input.isPressed(BattleScreen.flagItem)) {
            if (getState() != 2) setState((byte) 2, (byte) 2);
            moveY(identity(getStepSize()), 1, true);
        } else {
            // With no movement key held, the mode falls back to 1.
            setDirection((byte) 1);
        }
    }

    private int identity(int value) {
        return value;
    }

    private void moveDefault() {
        if (GameScreen.input.isPressed(BattleScreen.flagAttack)) {
            setState((byte) 2, (byte) 3);
            moveX(-3, 1, true);
        } else if (GameScreen.input.isPressed(BattleScreen.flagDefend)) {
            setState((byte) 2, (byte) 4);
            moveX(3, 1, true);
        } else if (GameScreen.input.isPressed(BattleScreen.flagMagic)) {
            setState((byte) 2, (byte) 1);
            moveY(-3, 1, true);
        } else if (GameScreen.input.isPressed(BattleScreen.flagItem)) {
            setState((byte) 2, (byte) 2);
            moveY(3, 1, true);
        } else {
            if (GameScreen.input.isHeld(BattleScreen.flagGuard)) {
            }
        }
        // tryAction runs after every branch, including when no key was pressed.
        tryAction((byte) 1);
    }

    public boolean isVisible() { return true; }
    public boolean canMoveOn() { return true; }

    /**
     * Triggers the nearest monster within 30 units
     */
    private boolean tryInteract() {
        // Searches within 30 units of this hero. A hit is released and ends input handling for the
        // tick.
        Monster nearest = GameController.scenes.findMatch(this, 30);
        if (nearest != null) {
            nearest.release();
            return true;
        }
        return false;
    }

    /**
     * 刚进入场景的短时间内或关闭遇敌时为 false
     */
    public boolean canInteract() {
        if (idleTimer > 0) return false;
        return enabled;
    }

    public void paint(Graphics g) {
        if (isFlipped()) return;
        if (!visible) return;
        if (view != null) {
            int x = getScreenX();
            int y = getScreenY();
            view.paint(g, x, y);
            if (mountSprite != null) {
                // The mount is drawn with the body's current frame and transform, so both stay
                // aligned.
                mountSprite.drawFrame(g, view.getFrame(), view.getTransform(), x, y);
            }
        }
        overlay.paint(g);
        if (!enabled) {
            // The label sits 40 pixels above the hero's screen position.
            Fonts.drawText(g, "不遇敌", getScreenX(), getScreenY() - 40, 0xFFFF00, 0, Graphics.BOTTOM | Graphics.HCENTER);
        }
    }

    public void refreshMap() {
        // The sheets are reloaded only when the battle animation's template points to a different
        // sheet or variant. The old frame is released before view is replaced.
        animation = BattleScreen.getInstance().animation;
        // The template comes from slot 1 of the battle animation.
        Tile template = TemplateRegistry.getTile(animation.getSlot(1).template.id);
        if (sheetId != template.spriteId || variant != template.variant) {
            SpriteCache.releaseSpriteFrame(sheetId, variant);
            view = null;
            sheetId = template.spriteId;
            variant = template.variant;
            int[] ids = new int[] { variant };
            SpriteCache.loadSheet("/r25", sheetId, ids, (byte) 1, false);
            SpriteCache.loadSheet("/r25", sheetId, ids, (byte) 2, false);
            view = SpriteCache.loadSpriteFrame(sheetId, variant);
        }
        // The state and previous position are reapplied so the new view shows the current facing
        // without a jump.
        changeState(getDirection(), getState());
        setPrevPos(getX(), getY());
    }

    public void paintMap(Graphics g, MapView mapView, int x, int y) {
        if (mapView.isZoomLocked()) {
            g.setColor(0xF2DA92);
            g.drawString("靖天", x, y + 3, Graphics.TOP | Graphics.HCENTER);
        }
        // When zoom is ready the animated marker is drawn. Otherwise a 2x2 red square is drawn
        // centred on (x, y).
        if (mapView.isZoomReady()) {
            sprite.paint(g, x, y);
            sprite.tick();
        } else {
            g.setColor(0xFF0000);
            g.fillRect(x - 1, y - 1, 2, 2);
        }
    }

    public int getStepSizeX() { return getStepSize(); }
    public int getStepSizeY() { return getStepSize(); }

    /**
     * Fixed at 6 whatever stepSize holds, so the overrides above ignore step sizes set by 0x85
     * events.
     */
    public int getStepSize() {
        return 6;
    }
}
