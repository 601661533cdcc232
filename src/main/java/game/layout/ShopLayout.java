package game.layout;

import app.screen.SceneController;
import lib.engine.core.geom.Rect;

import javax.microedition.lcdui.Graphics;

/**
 * A panel that rises from behind the battle skill bar, shows one frame of the Backdrop sheet and
 * sinks back. GameController draws it inside the status panel, before the skill bar background,
 * and each drawn frame moves it STEP pixels; open shows a frame, script commands 81 (open, args[0]
 * the frame) and 82 (close) drive it and wait for the move to end.
 */
public class ShopLayout {
    private static final int STEP = 4;
    // 0 closed, 1 rising, 2 open, 3 sinking
    private static byte state;
    private static int frame;
    // How many pixels of the panel show above the bottom edge.
    private static int shown;

    public static void paint(Graphics g) {
        if (state == 0) {
            return;
        }
        Rect bounds = Backdrop.sprite.getFrameBounds(frame);
        if (state == 1) {
            shown += STEP;
            if (shown >= bounds.height) {
                shown = bounds.height;
                state = 2;
            }
        } else if (state == 3) {
            shown -= STEP;
            if (shown <= 0) {
                reset();
                return;
            }
        }
        // The frame's top edge sits shown pixels above the bottom, centred across the screen.
        Backdrop.sprite.drawFrame(g, frame, 0, SceneController.centerX - bounds.x - bounds.width / 2, SceneController.screenHeight - shown - bounds.y);
    }

    public static void reset() {
        state = 0;
        shown = 0;
    }

    /**
     * Starts raising the panel with frame index of the Backdrop sheet.
     */
    public static void open(int index) {
        frame = index;
        state = 1;
    }

    public static void handleOpen(BoolUtil command) {
        open(command.args[0]);
    }

    public static void handleClose(BoolUtil command) {
        if (state != 0) {
            state = 3;
        }
    }

    public static boolean checkOpen(BoolUtil command) {
        return state == 2;
    }

    public static boolean checkClose(BoolUtil command) {
        return state == 0;
    }
}
