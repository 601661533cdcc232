/*
 * Base for on-screen objects. It keeps a short x and y mirrored into an optional engine sprite
 * view, which refreshView resolves from a MapPosition. The flipped flag is what the update methods
 * of BattleUnit and Projectile treat as a stop. paint draws nothing while view is null.
 */
package game.battle;

import javax.microedition.lcdui.Graphics;

public abstract class Sprite
{
    public MapPosition ticker = new MapPosition();
    protected short x;
    protected short y;
    public engine.mobile.core.gfx.Sprite view;
    private boolean flipped;

    public final void setPosition(int x, int y)
    {
        this.setX(x);
        this.setY(y);
    }

    public void setX(int x)
    {
        // The field keeps a short, so 40000 is stored as -25536, while the view gets the full int.
        this.x = (short)x;
        if(this.view != null)
        {
            this.view.setX(x);
        }

    }

    public void setY(int y)
    {
        this.y = (short)y;
        if(this.view != null)
        {
            this.view.setY(y);
        }

    }

    public final int getX()
    {
        return this.x;
    }

    public final int getY()
    {
        return this.y;
    }

    public final boolean isFlipped()
    {
        return this.flipped;
    }

    public void setFlipped(boolean flipped)
    {
        this.flipped = flipped;
    }

    public abstract void update();

    public void paint(Graphics graphics)
    {
        if(this.view == null)
        {
            return;
        }

        this.view.paint(graphics, this.x, this.y);
    }

    public final void refreshView()
    {
        // Must be called again after the ticker changes for the view to match it.
        this.view = this.ticker.resolve();
    }

    public void clearView()
    {
        this.view = null;
    }
}
