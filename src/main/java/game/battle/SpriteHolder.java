/*
 * Draws one of two engine sprites for an owner actor, at the owner's screen x and top y.
 * setPrimary sets the sprite that takes priority. setView decides whether an incoming view
 * replaces the secondary or only sets a frame on the one already held.
 */
package game.battle;

import javax.microedition.lcdui.Graphics;
import engine.mobile.core.gfx.Sprite;

public class SpriteHolder
{
    private MovingActor owner;
    public Sprite primary;
    public Sprite secondary;

    public SpriteHolder(MovingActor owner)
    {
        this.owner = owner;
    }

    public void setPrimary(Sprite primary)
    {
        this.primary = primary;
    }

    /**
     * Type 3 is tested before type 1, so a held type-1 view meeting a new type-3 view gets frame 3
     * and is kept. A null view, or no held view, always just replaces secondary.
     */
    public void setView(Sprite view)
    {
        if(view != null && this.secondary != null)
        {
            if(this.secondary.getType() != 3 && view.getType() != 3)
            {
                if(this.secondary.getType() != 1 && view.getType() != 1)
                {
                    this.secondary = view;
                }
                else
                {
                    this.secondary.setFrame(1);
                }
            }
            else
            {
                this.secondary.setFrame(3);
            }
        }
        else
        {
            this.secondary = view;
        }

    }

    /**
     * primary wins, and each paint ticks the drawn sprite once before drawing it.
     */
    public void paint(Graphics graphics)
    {
        int screenX = this.owner.getScreenX();
        int topY = this.owner.getTopY();
        if(this.primary != null)
        {
            this.primary.tick();
            this.primary.paint(graphics, screenX, topY);
        }
        else if(this.secondary != null)
        {
            this.secondary.tick();
            this.secondary.paint(graphics, screenX, topY);
        }

    }
}
