package anim;

import game.PathGridView;

import javax.microedition.lcdui.Graphics;

/**
 * Paint callback of a PathGridView. The view calls paint for its body band, with the clip set to
 * that band and the Graphics translated by the view's sway offset, and refresh when its contents
 * change.
 */
public interface Painter {

    void refresh();

    void paint(Graphics g, PathGridView view, int x, int y);
}
