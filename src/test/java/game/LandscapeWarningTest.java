/*
 * Starts the game on a 320x240 screen with the property "Platform: 9", then reads the canvas's
 * private offscreen buffer each frame until a pixel in the warning's yellow shows. After 40 more
 * frames it checks that the stage is still 16.
 */
package game;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import org.junit.Test;

/** Platform 9 on a screen wider than high: the warning's yellow text is drawn and the game holds. */
public class LandscapeWarningTest {

    @Test
    public void platform9InLandscapeShowsTheWarningAndNoStageRuns() throws Exception {
        final MainCanvas canvas = Phone.start("320", "240", "Platform: 9");
        final Field buffer = GameCanvas.class.getDeclaredField("offscreenBuffer");
        buffer.setAccessible(true);
        final Image screen = (Image) buffer.get(canvas);
        final int[] pixels = new int[320 * 240];
        Phone.waitFor("the warning", new Phone.Check() {
            public boolean ok() {
                screen.getRGB(pixels, 0, 320, 0, 0, 320, 240);
                for (int i = 0; i < pixels.length; ++i) {
                    // The alpha byte is masked off so that only the RGB bits are compared with the
                    // warning colour.
                    if ((pixels[i] & 0xFFFFFF) == 0xF0F038) {
                        return true;
                    }
                }
                return false;
            }
        });
        Phone.frames(40);
        assertEquals(16, canvas.getStage());
    }
}
