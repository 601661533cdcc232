/*
 * Plays an effect animation and hides itself by flipping once a set number of view cycles have
 * finished. create places it at a point, createFollowing pins it to an actor whose position is
 * copied on every update, and restart reuses the instance. After setTarget, each update also tests
 * the view's first rect for hits with the given attack action.
 */
package game.battle;

import game.GameController;
import game.battle.action.AttackAction;
import lib.engine.core.geom.Rect;

public class Projectile extends MovingActor
{
    /**
     * Frame that applyMove shows for any action.
     */
    private byte effectKind;
    /**
     * View cycles left before the projectile hides; starts at 1.
     */
    private short remainingFrames;
    private MovingActor target;
    private boolean started;
    private int effectId;
    private AttackAction targetActor;
    private boolean loop;

    public void setTarget(AttackAction targetActor, boolean loop)
    {
        this.targetActor = targetActor;
        this.loop = loop;
    }

    private Projectile(int effectId, int effectKind)
    {
        this.remainingFrames = 1;
        this.effectId = effectId;
        // The ticker must be set before refreshView resolves the view, and reset runs last so the
        // new view is in place when the state is set.
        this.ticker.setColumnAndRow(effectId);
        this.effectKind = (byte)effectKind;
        this.refreshView();
        this.reset();
    }

    public void reset()
    {
        this.changeState((byte)1, this.getState());
        this.addToGrid();
        this.started = false;
    }

    public static Projectile create(int effectId, int effectKind, byte direction, int x, int y)
    {
        Projectile projectile = new Projectile(effectId, effectKind);
        projectile.setDirectionY(direction);
        projectile.setPosition(x, y);
        return projectile;
    }

    public void restart(byte direction, int x, int y)
    {
        this.setPosition(x, y);
        this.changeState((byte)1, direction);
        this.started = false;
        this.setFlipped(false);
    }

    public static Projectile createFollowing(int effectId, int effectKind, byte direction, MovingActor target)
    {
        Projectile projectile = new Projectile(effectId, effectKind);
        projectile.setDirectionY(direction);
        projectile.target = target;
        projectile.followTarget();
        return projectile;
    }

    private void followTarget()
    {
        if(this.target != null)
        {
            this.setPosition(this.target.getX(), this.target.getY());
        }

    }

    /**
     * Zero is refused; other values keep only their low 8 bits as a signed byte, so 300 becomes
     * 44.
     */
    public void setFrames(int frames)
    {
        if(frames == 0)
        {
            throw new IllegalArgumentException();
        }
        else
        {
            this.remainingFrames = (short)((byte)frames);
        }
    }

    protected void applyMove(byte action, byte dir)
    {
        this.view.setFrame(this.effectKind);
        this.setAnimKind(dir);
    }

    public void update()
    {
        if(this.isFlipped())
        {
            return;
        }
        else
        {
            this.setMoving(false);
            this.followTarget();
            // Each finished view counts one cycle; at zero the projectile flips, and later updates
            // return at once.
            if(this.view.isFinished())
            {
                if(this.remainingFrames > 0)
                {
                    --this.remainingFrames;
                }

                if(this.remainingFrames == 0)
                {
                    this.setFlipped(true);
                }
            }

            // The first update after create or restart only marks started, so the first frame is
            // not ticked past; later frames tick only while not moving.
            if(this.started)
            {
                if(!this.isMoving())
                {
                    this.view.tick();
                }
            }
            else
            {
                this.started = true;
            }

            // With loop set, the view's first rect is tested against the scene's actors and kinds;
            // otherwise it is tested only against the main object.
            if(this.targetActor != null)
            {
                Rect rect = this.view.getRect(0);
                if(this.loop)
                {
                    this.tryMove(GameController.scenes.actors, rect, this.targetActor, null, false);
                    this.tryMove(GameController.scenes.kinds, rect, this.targetActor, null, false);
                }
                else
                {
                    this.tryFollow(GameController.scenes.mainObject, rect, this.targetActor, null);
                }
            }

        }
    }
}
