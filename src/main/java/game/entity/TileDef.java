package game.entity;

import game.battle.MovingActor;
import java.io.DataInputStream;
import lib.engine.core.geom.Rect;

/**
 * Section K of a scene file (SceneManager.loadFile), keyed by id: the zone a trigger actor
 * (NamedActor, TimerActor) links to by its targetId. The trigger hands it its region with
 * setArea. The zone reports a touch once when the hero steps into it, and is armed again once the
 * hero is seen outside it but within one level cell of it. Record layout: short id.
 */
public class TileDef implements TriggerZone {
    public short id;
    private Rect area = new Rect();
    private Rect nearArea = new Rect();
    private boolean entered;

    public void readData(DataInputStream input) throws Exception {
        id = input.readShort();
    }

    public void setArea(Rect r) {
        area.copyFrom(r);
        int margin = MovingActor.level.getCellSize();
        nearArea.set(r.x - margin, r.y - margin, r.width + margin * 2, r.height + margin * 2);
    }

    public boolean isTouching(MovingActor hero) {
        return !entered && hero.overlapsRect(area);
    }

    public void triggerTouch() {
        entered = true;
    }

    public boolean isNear(MovingActor hero) {
        return !hero.overlapsRect(area) && hero.overlapsRect(nearArea);
    }

    public void triggerNear() {
        entered = false;
    }
}
