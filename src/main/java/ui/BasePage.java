package ui;

import javax.microedition.lcdui.Graphics;

/**
 * One page (tab) of the character menu, MainScreen. MainScreen calls onSelect when the page's tab
 * gains focus and, if canEnter allows, onEnter when the player goes down into the page; while
 * the page has focus it runs update and paint every frame.
 */
public abstract class BasePage
{
    abstract void onEnter();

    abstract void update();

    abstract void paint(Graphics g, int x, int y);

    public abstract void onSelect();

    /**
     * A page can refuse entry; by default it lets the player in.
     */
    boolean canEnter()
    {
        return true;
    }
}
