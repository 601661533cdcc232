package app.screen;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import lib.engine.core.keys.Flags;

import org.junit.Test;

/**
 * The key state rules the menus and the walking code rest on, driven as the key events and the
 * frame loop drive GameScreen.keys.
 */
public class KeyInputTest {

    private final KeyInput keys = new KeyInput();

    /** A tap that goes down and up between two frames is a press for the next frame only. */
    @Test
    public void aTapBetweenFramesIsPressedForOneFrame() {
        keys.keyDown(Flags.DOWN);
        keys.keyUp(Flags.DOWN);
        keys.update();
        assertTrue(keys.isPressed(Flags.UP | Flags.DOWN));
        keys.update();
        assertFalse(keys.isPressed(Flags.DOWN));
    }

    /**
     * A held key is held every frame (the hero walks on it), and a menu that takes the press and
     * releases it (TitleMenu) does not see it again while the key stays down.
     */
    @Test
    public void aHeldKeyIsHeldEveryFrameAndATakenPressIsSeenOnce() {
        keys.keyDown(Flags.UP);
        keys.update();
        assertTrue(keys.isPressed(Flags.UP));
        assertFalse(keys.isRepeated(Flags.UP));
        keys.release(Flags.UP);
        for (int frame = 0; frame < 3; ++frame) {
            keys.update();
            assertTrue(keys.isHeld(Flags.UP));
            assertTrue(keys.isRepeated(Flags.UP));
            assertFalse(keys.isPressed(Flags.UP));
        }
    }

    /** Letting go of a held key is a release edge for one frame, and the key is no longer held. */
    @Test
    public void lettingGoIsAReleaseForOneFrame() {
        keys.keyDown(Flags.FIRE);
        keys.update();
        assertFalse(keys.isReleased(Flags.FIRE));
        keys.keyUp(Flags.FIRE);
        keys.update();
        assertTrue(keys.isReleased(Flags.FIRE));
        assertFalse(keys.isHeld(Flags.FIRE) || keys.isPressed(Flags.FIRE));
        keys.update();
        assertFalse(keys.isReleased(Flags.FIRE));
    }
}
