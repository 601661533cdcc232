package game.battle.actor;

import game.battle.MovingActor;

/**
 * A per-actor helper bound to its owner; the battle actors create one for themselves and keep it
 * in MovingActor.route. Nothing in the game reads it, so it only holds the owner.
 */
public class ActorController {
    private MovingActor owner;

    public ActorController(MovingActor owner) {
        this.owner = owner;
    }
}
