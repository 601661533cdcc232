/*
 * onEnter shifts the frames with alignment 20, which is (0,0), places the actor and sets its
 * movement bounds from frames 0 and 1. It then links the zone record named by targetId, copies
 * those bounds into it and loads the icon. Each tick, onUpdate checks the hero against that zone.
 * paintMap draws the label and the icon onto the map view.
 */
package game.entity;

import game.GameController;
import game.MainCanvas;
import game.MapView;
import game.SpriteCache;
import game.battle.MovingActor;
import engine.mobile.core.gfx.Sprite;
import java.io.DataInputStream;
import javax.microedition.lcdui.Graphics;

/**
 * A map exit with a label and icon. Touching the linked zone runs a script or changes the map.
 */
public class NamedActor extends BaseActor {
    private byte alignX;
    private byte alignY;
    private short labelWidth;
    private short targetId;
    private short nextEvent;
    public TriggerZone target;
    private String label;
    private Sprite icon;

    public NamedActor() {
        this.ticker.width = 14;
        this.kind = 0;
    }

    public void readData(DataInputStream input) throws Exception {
        super.readData(input);
        alignX = input.readByte();
        alignY = input.readByte();
        labelWidth = input.readShort();
        targetId = input.readShort();
        nextEvent = input.readShort();
        label = input.readUTF();
    }

    public void onEnter() {
        layoutAt(20);
        setPhase((byte) 1);
        placeCurrent();
        placeCursor(0, 0);
        // target is used unguarded here and in onUpdate, so targetId has to name an existing zone.
        target = GameController.scenes.getRecordK(targetId);
        // placeCursor must run first because it sets the movement bounds copied here.
        target.setArea(movement.getBounds());
        icon = SpriteCache.loadSprite(5010004);
        icon.setFrame(0);
        loadVisible();
    }

    /**
     * Touch takes priority over near. A positive nextEvent runs that script; otherwise
     * the hero is sent through the exit this actor's id names.
     */
    protected void onUpdate() {
        MovingActor hero = GameController.scenes.mainObject;
        // No zone checks happen on a tick where the hero reports it cannot move on.
        if (!hero.canMoveOn()) {
            return;
        }
        if (target.isTouching(hero)) {
            target.triggerTouch();
            if (nextEvent > 0) {
                MainCanvas.loadSoundEffect(nextEvent);
            } else {
                GameController.getInstance().waitForActor(ticker.height);
            }
        } else if (target.isNear(hero)) {
            target.triggerNear();
        }
    }

    public int getAlignX() {
        return alignX;
    }

    public int getAlignY() {
        return alignY;
    }

    public int getLabelWidth() {
        return labelWidth;
    }

    /**
     * Command 1 takes the same exit as a touch with no positive nextEvent; other codes are not
     * handled.
     */
    public boolean onCommand(int cmd) {
        boolean handled = false;
        switch (cmd) {
        case 1:
            GameController.getInstance().waitForActor(ticker.height);
            handled = true;
            break;
        }
        return handled;
    }

    public void paintMap(Graphics g, MapView mapView, int x, int y) {
        if (!isVisibleFlag()) {
            return;
        }
        // The label shows only when it is non-empty and the map zoom is locked. Anchor 33 is
        // HCENTER|BOTTOM, so it is centred on x with its bottom 4 pixels above y.
        if (label != null && !label.equals("") && mapView.isZoomLocked()) {
            g.setColor(0xF2DA92);
            g.drawString(label, x, y - 4, 33);
        }
        // Until zoom is ready, a 2 by 2 dot is drawn instead of the icon; the icon animation
        // advances once per paint.
        if (mapView.isZoomReady()) {
            icon.paint(g, x + 6, y + 6);
            icon.tick();
        } else {
            g.setColor(0x00FF);
            g.fillRect(x, y, 2, 2);
        }
    }
}
