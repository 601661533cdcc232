/*
 * Singleton wrapping a TitleMenu. init builds it with the fast-mode setting and the screen layout,
 * and update forwards each tick to it. draw renders it and, once it is done, turns sound on when
 * isContinue is true and off otherwise, then drops the menu.
 */
package game.intro;

import app.screen.SceneController;
import app.engine.menu.TitleMenu;
import game.GameConfig;
import game.MainCanvas;

import javax.microedition.lcdui.Graphics;

/**
 * Title screen with New Game / Continue selection
 */
public class TitleScreen {
    private static TitleScreen instance;
    private TitleMenu screen;

    private TitleScreen() {}

    public static TitleScreen getInstance() {
        if (instance == null) instance = new TitleScreen();
        return instance;
    }

    public void init() {
        screen = new TitleMenu(GameConfig.fastMode);
        screen.setLayout(SceneController.titleX, SceneController.titleY, SceneController.titleWidth);
    }

    public void update() {
        screen.updateTitle();
    }

    public void draw(Graphics g) {
        screen.render(g);
        if (screen.isDone()) {
            if (screen.isContinue()) {
                MainCanvas.getInstance().turnSoundOn();
            } else {
                MainCanvas.getInstance().turnSoundOff();
            }
            // The menu is released after the choice, so init must run again before the next update
            // or draw.
            screen = null;
        }
    }
}
