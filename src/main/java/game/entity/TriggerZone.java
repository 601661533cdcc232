package game.entity;

import game.battle.MovingActor;
import lib.engine.core.geom.Rect;

/**
 * The zone that a trigger actor (NamedActor, TimerActor) links to by id: a scene record TileDef.
 * The trigger hands it the trigger's own region with setArea, then every frame asks whether the
 * hero touches that area or is near it, and tells the zone which of the two holds.
 */
public interface TriggerZone
{
    void setArea(Rect area);

    boolean isTouching(MovingActor hero);

    void triggerTouch();

    boolean isNear(MovingActor hero);

    void triggerNear();
}
