/*
 * onEnter shifts the frames with alignment 20, sets the movement bounds from frames 0 and 1, and
 * copies them into the zone named by targetId. onUpdate then checks the hero against that zone,
 * testing touch before near. Commands go to the base handleCommand, so codes 1 to 3 change the
 * actor's active state.
 */
package game.entity;

import game.GameController;
import game.battle.MovingActor;
import java.io.DataInputStream;
import javax.microedition.lcdui.Graphics;

/**
 * An invisible trigger that is never updated. Touching its zone runs the scene event named by
 * eventId.
 */
public class TimerActor extends BaseActor {
    private short eventId;
    private short targetId;
    private TriggerZone target;

    public TimerActor() {
        this.ticker.width = 12;
        this.kind = 0;
    }

    public void readData(DataInputStream input) throws Exception {
        super.readData(input);
        eventId = input.readShort();
        targetId = input.readShort();
    }

    public void onEnter() {
        layoutAt(20);
        // Needs at least two frames, and must come before the zone lookup because the next lines
        // copy these bounds.
        placeCursor(0, 0);
        target = GameController.scenes.getRecordK(targetId);
        target.setArea(movement.getBounds());
    }

    protected void onUpdate() {
        MovingActor hero = GameController.scenes.mainObject;
        if (!hero.canMoveOn()) {
            return;
        }
        if (target.isTouching(hero)) {
            target.triggerTouch();
            GameController.scenes.isFlagSet(eventId);
        } else if (target.isNear(hero)) {
            target.triggerNear();
        }
    }

    public boolean onCommand(int cmd) {
        return handleCommand(cmd);
    }

    public void paint(Graphics g) {
    }

    public boolean canUpdate() {
        return false;
    }
}
