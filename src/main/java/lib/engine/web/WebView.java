package lib.engine.web;

import app.screen.Fonts;
import game.GameMidlet;
import game.MainCanvas;
import game.menu.Hud;
import lib.engine.core.geom.Rect;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;

/**
 * The "more games" page: the portal address shown in the view rect, with the soft-key labels in
 * the strip below it. The left soft key opens the address in the phone's browser (goBack); the
 * right one quits the game, saving the options as the ordinary exit does.
 */
public class WebView {

    private Rect view;
    private String url;
    private int screenWidth;
    private int screenHeight;
    private boolean fullScreen;
    private boolean swapSoftKeys;

    public WebView(Rect view, String url) {
        this.view = view;
        this.url = url;
    }

    /**
     * In full-screen mode the page covers the whole screen; swapSoftKeys puts the left soft key's
     * label on the right.
     */
    public void setup(int screenW, int screenH, boolean fullScreen, boolean swapSoftKeys) {
        this.screenWidth = screenW;
        this.screenHeight = screenH;
        this.fullScreen = fullScreen;
        this.swapSoftKeys = swapSoftKeys;
    }

    /**
     * Runs each frame while the page is up.
     */
    public void show() {
        if (MainCanvas.isLeftSoftPressed()) {
            this.goBack();
        } else if (MainCanvas.isRightSoftPressed()) {
            MainCanvas.getInstance().quitGame();
        }
    }

    /**
     * Drops the key press that opened the page, so the page waits for a new one.
     */
    public void hide() {
        Hud.clearKeys();
    }

    /**
     * Opens the portal address. When the phone can only do that after the game has closed, the
     * game quits as the ordinary exit does.
     */
    public void goBack() {
        try {
            if (GameMidlet.getInstance().platformRequest(this.url)) {
                MainCanvas.getInstance().quitGame();
            }
        } catch (ConnectionNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void draw(Graphics g) {
        int x = 0;
        int y = 0;
        int w = this.screenWidth;
        int h = this.screenHeight;
        if (!this.fullScreen) {
            x = this.view.x;
            y = this.view.y;
            w = this.view.width;
            h = this.view.height;
        }
        Fonts.clear(g);
        int cx = x + w / 2;
        int cy = y + h / 2;
        Fonts.drawText(g, "更多游戏", cx, cy - 2, 0xFFFFFF, 0, Graphics.BOTTOM | Graphics.HCENTER);
        g.setColor(0xFFFF00);
        g.drawString(this.url, cx, cy + 2, Graphics.TOP | Graphics.HCENTER);
        String left = "确定";
        String right = "退出";
        if (this.swapSoftKeys) {
            left = "退出";
            right = "确定";
        }
        g.setColor(0xFFFFFF);
        g.drawString(left, 2, this.screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString(right, this.screenWidth - 2, this.screenHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
    }
}
