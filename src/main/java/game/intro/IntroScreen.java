/*
 * Singleton that plays the startup LoadingAnimation; init must run before update or draw. Once the
 * animation finishes, update drops it and switches to stage 2 in fast mode, or to the menu
 * otherwise.
 */
package game.intro;

import app.screen.SceneController;
import game.GameConfig;
import game.MainCanvas;

import javax.microedition.lcdui.Graphics;

public class IntroScreen {

    private static IntroScreen instance;
    private LoadingAnimation animation;

    private IntroScreen() {}

    public static IntroScreen getInstance() {
        if (instance == null) instance = new IntroScreen();
        return instance;
    }

    public void init() {
        animation = new LoadingAnimation();
    }

    public void update() {
        animation.updatePhase();
        if (animation.isFinished()) {
            // The finished animation is released before the stage changes.
            animation = null;
            if (GameConfig.fastMode) {
                MainCanvas.getInstance().setStage((byte) 2);
            } else {
                MainCanvas.getInstance().resetToMenu();
            }
        }
    }

    public void draw(Graphics g) {
        animation.draw(g, SceneController.centerX, SceneController.centerY);
    }
}
