package game.battle.action;

import game.battle.MovingActor;
import game.battle.actor.ActorAnimator;

import java.util.Vector;

/**
 * One hit: the attacker's stats, the knock-back it gives (push along x in the attacker's facing,
 * and lift, the upward start speed; a lift of 0 slides the victim instead of throwing it), the
 * attacker's facing and the actors it must skip. distance is the push signed by the facing; the
 * victims' canBeKnockedBack hooks read it.
 */
public class AttackAction {
    public ActorAnimator attacker;
    public int push;
    public int lift;
    public byte dir;
    public int distance;
    private Vector exclusions;

    public AttackAction(ActorAnimator attacker, int push, int lift, byte dir) {
        this.attacker = attacker;
        this.push = push;
        this.lift = lift;
        this.dir = dir;
        this.distance = MovingActor.signedByDir(push, dir);
    }

    /**
     * Copies everything but the actors to skip, which the copy's owner sets afresh.
     */
    public AttackAction(AttackAction other) {
        this.attacker = other.attacker;
        this.push = other.push;
        this.lift = other.lift;
        this.dir = other.dir;
        this.distance = other.distance;
    }

    /**
     * actors may be null, which skips no one.
     */
    public void setExclusions(Vector actors) {
        this.exclusions = actors;
    }

    public boolean excludes(MovingActor actor) {
        return this.exclusions != null && this.exclusions.contains(actor);
    }
}
