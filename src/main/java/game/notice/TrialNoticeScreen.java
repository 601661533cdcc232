package game.notice;

import app.screen.Fonts;
import app.screen.SceneController;
import game.GameController;
import game.menu.Hud;

import javax.microedition.lcdui.Graphics;

/**
 * 试玩版声明
 */
public class TrialNoticeScreen {

    private static TrialNoticeScreen instance;

    private TrialNoticeScreen() {}

    public static TrialNoticeScreen getInstance() {
        if (instance == null) instance = new TrialNoticeScreen();
        return instance;
    }

    public static void drawBackground(Graphics g) {
        // no-op
    }

    /**
     * Stays on this notice, with the game frozen behind it, until the confirm soft key that draw
     * shows is pressed; then the game is left for the main menu as from the pause menu.
     */
    public void update() {
        if (Hud.confirmButton.isClicked()) {
            GameController.getInstance().returnToStart();
        }
    }

    public void draw(Graphics g) {
        Fonts.clear(g);
        int cx = SceneController.centerX;
        int cy = SceneController.centerY;
        // Text is bottom-anchored. Lines sit at -2, -1, +1 and +2 line steps, which leaves one
        // blank line at centre. For example, lineHeight 14 gives a step of 16 and bottoms at
        // cy-32, cy-16, cy+16, cy+32.
        int lineH = Fonts.lineHeight + 2;
        int anchor = Graphics.HCENTER | Graphics.BOTTOM;
        g.setColor(0xFFD700);
        g.drawString("此为示例测试版本", cx, cy - lineH * 2, anchor);
        g.drawString("只限于示例公司使用", cx, cy - lineH, anchor);
        g.setColor(0xFF0000);
        g.drawString("如您从其它渠道获得", cx, cy + lineH, anchor);
        g.drawString("请勿转发，谢谢合作！", cx, cy + lineH * 2, anchor);
        Hud.draw(g, (byte) 1);
    }
}
