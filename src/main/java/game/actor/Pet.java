/*
 * Map creature that can chase the player and start a battle on contact. load reads its battle,
 * reward and spawn settings after the base fields. onEnter restores a saved state 4, loads its
 * sprite and picks a minimap marker frame. update does nothing while hidden or in state 4;
 * otherwise it runs the base update, ticks the sprite, then tries to aggro and to start a battle.
 * setState adds the chase, return-home and rest behaviour, and chaseTarget sends it home when the
 * player strays more than 10 cells from where the chase began. onFinish puts it into the rest
 * state.
 */
package game.actor;

import engine.mobile.core.gfx.Sprite;

import game.GameController;
import game.MapView;
import game.SpriteCache;
import game.battle.MovingActor;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public class Pet extends Monster {
    public short rewardGroup;
    public short battleId;
    public short spawnSetId;
    public short bossKind;
    private boolean aggressive;
    /**
     * Number of ticks spent in state 4. setState(4) copies it into timer.
     */
    private short duration;
    /**
     * Aggro radius in cells of 16 pixels, used by tryAttack.
     */
    private byte rangeUnit;
    public byte battleMapId;
    public byte battleMapSubId;
    public byte bonusEventId;
    public short enemyLevel;
    public int itemId;
    private boolean hasCommand;
    private byte command;
    /** 开始追击时自身所在的格子 X（离开过远时返回此处） */
    private short homeX;
    /** 开始追击时自身所在的格子 Y */
    private short homeY;
    public Sprite sprite;
    private Sprite effectSprite;

    /**
     * Fields are read in stream order after super.load, so the order here must match the data.
     */
    public void load(DataInputStream in) throws Exception {
        super.load(in);
        rewardGroup = in.readShort();
        battleId = in.readShort();
        spawnSetId = in.readShort();
        bossKind = in.readShort();
        aggressive = in.readBoolean();
        duration = in.readShort();
        rangeUnit = in.readByte();
        battleMapId = in.readByte();
        battleMapSubId = in.readByte();
        bonusEventId = in.readByte();
        enemyLevel = in.readShort();
        itemId = in.readInt();
        System.out.println(itemId);
    }

    public void save(DataOutputStream out) throws Exception {
        // Only aiState is written, as one byte. loadLegacy reads that byte back as command.
        out.writeByte(aiState);
    }

    public void loadLegacy(DataInputStream in) throws Exception {
        hasCommand = true;
        command = in.readByte();
    }

    public void onEnter() {
        super.onEnter();
        // Of the saved values, only state 4 is restored. Any other saved byte is ignored.
        if (hasCommand && command == 0x04) {
            setState(command);
        }
        sprite = SpriteCache.loadSprite(itemId);
        System.out.println(itemId);
        boolean nullSprite = (sprite == null);
        System.out.println(nullSprite);
        // The map marker frame is chosen in priority order: rewardGroup above 0, then item, then
        // aggressive, otherwise frame 5.
        effectSprite = SpriteCache.loadSprite(5010004);
        if (rewardGroup > 0) {
            effectSprite.setFrame(3);
        } else if (itemId > 0) {
            effectSprite.setFrame(7);
        } else if (aggressive) {
            effectSprite.setFrame(4);
        } else {
            effectSprite.setFrame(5);
        }
    }

    public void update() {
        if (!isVisibleFlag()) return;
        if (aiState == 4) return;
        super.update();
        if (sprite != null) sprite.tick();
        tryAttack();
        tryCapture();
    }

    private void tryCapture() {
        // The flag is set here and cleared when a map starts, so only one pet is added per map
        // visit through this path.
        if (!GameController.scenes.mainObject.canInteract()) return;
        if (!GameController.mapLoaded && sharesRoute(GameController.scenes.mainObject)) {
            GameController.mapLoaded = true;
            GameController.getInstance().setBattle(this);
            // After the battle is set, the player's direction is reset to 1, its key-input mode 1.
            GameController.scenes.mainObject.setDirection((byte) 1);
        }
    }

    private void tryAttack() {
        // Only an aggressive pet in state 1 starts a chase. Example: rangeUnit 3 gives a 48-pixel
        // box on each axis around the player.
        if (aggressive && aiState == 1
                && GameController.scenes.mainObject.canInteract()
                && isNear(GameController.scenes.mainObject, rangeUnit * 16)) {
            setState((byte) 2);
        }
    }

    protected void onStateThree() {
        // State 3 ends once the return path has finished.
        if (!moving) setState((byte) 1);
    }

    protected void onStateFour() {
        // timer is used as a countdown, loaded from duration by setState(4). Reaching 0
        // returns the pet to state 1.
        if (timer <= 0) return;
        timer--;
        if (timer == 0) setState((byte) 1);
    }

    public void onFinish() {
        setState((byte) 4);
    }

    public void paint(Graphics g) {
        // Resting or hidden pets draw nothing, not even the base paint.
        if (aiState == 4) return;
        if (!isVisibleFlag()) return;
        if (sprite != null) {
            sprite.paint(g, getScreenX(), getScreenY());
        }
        super.paint(g);
    }

    public void paintMap(Graphics g, MapView mapView, int x, int y) {
        if (aiState == 4) return;
        if (!isVisibleFlag()) return;
        if (mapView.isZoomReady()) {
            effectSprite.paint(g, x, y);
            effectSprite.tick();
        } else {
            g.setColor(0x00FF00);
            g.fillRect(x - 1, y - 1, 2, 2);
        }
        // The overlay's secondary sprite is drawn 4 pixels above the marker and animated here.
        if (overlay.secondary != null) {
            overlay.secondary.paint(g, x, y - 4);
            overlay.secondary.tick();
        }
    }

    public void clearView() {
        super.clearView();
        // target is cleared too, so a later chaseTarget drops back to state 1.
        target = null;
    }

    /**
     * 2 = 开始追击主角并记下自身位置，3 = 返回记下的位置，4 = 按 duration 计时
     */
    protected void setState(byte newState) {
        // The base setState runs first. State 2 records the pet's own cell as home when the chase
        // begins.
        super.setState(newState);
        switch (newState) {
            case 2:
                target = GameController.scenes.mainObject;
                homeX = (short) getLevelX();
                homeY = (short) getLevelY();
                break;
            case 3:
                moveTo(homeX, homeY);
                break;
            case 4:
                timer = duration;
                break;
        }
    }

    protected void chaseTarget(MovingActor target) {
        // Without a target the chase is abandoned for state 1.
        if (this.target == null) {
            setState((byte) 1);
            return;
        }
        super.chaseTarget(target);
        // The player's cell is compared with home, not the pet's own cell. Example: home (5,5)
        // with the player at (16,5) gives 11 > 10, so the pet returns.
        if (Math.abs(this.target.getLevelX() - homeX) > 10
                || Math.abs(this.target.getLevelY() - homeY) > 10) {
            setState((byte) 3);
        }
    }
}
