/*
 * A menu entry of type 2 that draws its label centred over a highlight and, when activated, closes
 * the current talk screen and runs the script with its stored action ID.
 */
package app.screen;

import app.screen.Fonts;
import game.GameController;

import javax.microedition.lcdui.Graphics;

/** 操作项 */
class ActionItem extends MenuEntry
{
    private int actionId;
    ActionItem(String text, int _actionId)
    {
        this.text = text;
        this.actionId = _actionId;
        this.type = 2;
    }

    // ===========================
    // ============= 绘制 ==========
    // ===========================
    void paintLabel(Graphics g, int x, int y)
    {
        TalkRegistry.drawHighlight(
            g,
            x,
            y,
            0x306A76
            );
        g.setColor(0xFFFFFF);
        // Drawing from y minus half a line height with a TOP anchor centres the text vertically on
        // y.
        g.drawString(text, x, y - Fonts.lineHeight / 2, Graphics.HCENTER | Graphics.TOP);
    }

    // ===========================
    // =========== 行为 ===========
    // ===========================
    void activate()
    {
        // 关闭当前界面并执行对应的操作
        TalkRegistry.current().close();
        // The screen is closed before the script starts, so the script runs with that screen
        // already gone.
        GameController.getInstance().runScript(actionId, (byte) 3);
    }
}
