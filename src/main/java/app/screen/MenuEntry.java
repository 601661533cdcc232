package app.screen;

import javax.microedition.lcdui.Graphics;

/**
 * One entry of a talk/menu list (TalkRegistry): its label text and entry type (2 is an action
 * entry, ActionItem). The list draws the label and activates the chosen entry.
 */
abstract class MenuEntry
{
    String text;
    int type;

    abstract void paintLabel(Graphics g, int x, int y);

    abstract void activate();
}
