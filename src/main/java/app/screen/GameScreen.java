package app.screen;

import lib.engine.core.keys.Flags;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Base class of the game canvas: a full-screen GameCanvas with the frame loop thread. Each frame
 * the loop updates the key state, calls render with the canvas's off-screen Graphics, flushes it
 * and sleeps out the rest of the frame period. render is the only call: the subclass runs its own
 * updateStage from render. Key and pointer events fill the static key state (keys and touch).
 */
public abstract class GameScreen extends GameCanvas implements Runnable {

    /** Key state; input is the same object. */
    public static KeyInput keys = new KeyInput();
    public static KeyInput input = keys;
    /** Pointer state: Flags.ACTION while the pointer is down, plus its position. */
    public static KeyInput touch = new KeyInput();
    /** Frame period in ms: 8 frames a second, the rate the countdowns are written for. */
    public static int vibrateUnit = 125;

    /** The off-screen Graphics each frame is drawn with. */
    public Graphics graphics;
    protected Object pending;

    private Thread loop;
    private volatile boolean running;
    private volatile boolean paused;

    public GameScreen() {
        super(false);
        setFullScreenMode(SceneController.fullScreenMode);
        SceneController.setScreen(getWidth(), getHeight(), hasPointerEvents());
        // Taken after the mode change, which replaces the off-screen buffer.
        graphics = getGraphics();
    }

    /**
     * Starts the frame loop, or resumes it after onPause; there is never a second loop thread.
     */
    public void start() {
        paused = false;
        if (loop == null) {
            running = true;
            loop = new Thread(this);
            loop.start();
        }
        onEnter();
    }

    public void onPause() {
        paused = true;
        onExit();
    }

    public void destroy() {
        running = false;
        onDestroy();
    }

    public void onEnter() {
    }

    public void onExit() {
    }

    public void onDestroy() {
    }

    protected abstract void updateStage();

    protected abstract void render(Graphics g);

    public void run() {
        while (running) {
            long begin = System.currentTimeMillis();
            if (!paused) {
                keys.update();
                touch.update();
                render(graphics);
                flushGraphics();
            }
            long wait = vibrateUnit - (System.currentTimeMillis() - begin);
            if (wait > 0) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    protected void keyPressed(int keyCode) {
        keys.keyDown(toFlags(keyCode));
    }

    protected void keyReleased(int keyCode) {
        keys.keyUp(toFlags(keyCode));
    }

    protected void pointerPressed(int x, int y) {
        touch.pointAt(x, y);
        touch.keyDown(Flags.ACTION);
    }

    protected void pointerDragged(int x, int y) {
        touch.pointAt(x, y);
    }

    protected void pointerReleased(int x, int y) {
        touch.pointAt(x, y);
        touch.keyUp(Flags.ACTION);
    }

    /**
     * The Flags bit of a key code (0 for a key the game does not use). The soft, clear and digit
     * keys go by code; the rest go by their game action.
     */
    private int toFlags(int keyCode) {
        switch (keyCode) {
            case -6:
                return Flags.SOFT_LEFT;
            case -7:
                return Flags.SOFT_RIGHT;
            case -8:
                return Flags.CANCEL;
            case KEY_NUM5:
                return Flags.FIRE_ALT;
            case KEY_NUM0:
                return Flags.SELECT;
            case KEY_STAR:
                return Flags.START;
            case KEY_POUND:
                return Flags.KEY_SLOT5;
        }
        switch (getGameAction(keyCode)) {
            case UP:
                return Flags.UP;
            case DOWN:
                return Flags.DOWN;
            case LEFT:
                return Flags.LEFT;
            case RIGHT:
                return Flags.RIGHT;
            case FIRE:
                return Flags.FIRE;
            case GAME_A:
                return Flags.GAME_A;
            case GAME_B:
                return Flags.GAME_B;
            case GAME_C:
                return Flags.GAME_C;
            case GAME_D:
                return Flags.KEY_SLOT4;
        }
        return 0;
    }
}
