package game.battle.actions;

import game.battle.MovingActor;
import game.battle.action.AttackAction;

import java.util.Vector;

import lib.engine.core.geom.Rect;

/**
 * Hit resolution. A target is hit when it is not removed (flipped), not among the action's actors
 * to skip, overlaps the hit box and accepts hits (acceptsHit). The damage is the attacker's attack
 * (attribute 0) less the target's defence (attribute 1, when the target has stats), never below
 * 0; the target may reduce it (adjustDamage) before it takes it (onHit). A target that accepts the
 * knock-back (canBeKnockedBack) is then pushed and lifted by the action (applyMoveStep), and the
 * attacker is told of the contact (onContact).
 */
public class MoveResolver {

    /**
     * Tries every actor of targets; true when at least one was hit. Every caller passes false for
     * single, and no rule depends on it.
     */
    public static boolean resolveMove(MovingActor attacker, Vector targets, Rect hitBox, AttackAction action, boolean single) {
        boolean hit = false;
        for (int i = 0; i < targets.size(); i++) {
            if (resolveMove(attacker, (MovingActor) targets.elementAt(i), hitBox, action)) {
                hit = true;
            }
        }
        return hit;
    }

    public static boolean resolveMove(MovingActor attacker, MovingActor target, Rect hitBox, AttackAction action) {
        if (target.isFlipped() || action.excludes(target) || !target.overlapsRect(hitBox) || !target.acceptsHit(action)) {
            return false;
        }
        int damage = action.attacker.getAttr(0);
        if (target.animator != null) {
            damage -= target.animator.getAttr(1);
        }
        if (damage < 0) {
            damage = 0;
        }
        target.onHit(target.adjustDamage(damage, action));
        if (target.canBeKnockedBack(action)) {
            target.applyMoveStep(action.push, action.lift, action.dir);
        }
        attacker.onContact(target);
        return true;
    }
}
