/*
 * Drives the game through the Phone helper from the main menu: one screen changes an option and
 * returns to stage 5, then a second screen is left once with the right soft key and reopened to
 * exit with the left. The test then checks that the stored record matches the in-memory option
 * fields.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import engine.kit.core.math.PixelMath;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Settings, then exit: the options the player set are written to the "option" record on the way out. */
public class SettingsAndExitTest {

    @Test
    public void settingsChangeTheOptionsAndExitSavesThem() throws Exception {
        Phone.toMainMenu();
        // The option fields are copied before the change so the later assertion can prove that at
        // least one of them moved.
        final boolean flag = SaveData.optionFlag;
        final byte value = SaveData.optionValue;
        MenuJobsTest.choose(5);
        Phone.waitForStage(9);
        Phone.pressAction(Canvas.RIGHT);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitForStage(5);
        assertTrue(flag != SaveData.optionFlag || value != SaveData.optionValue);

        MenuJobsTest.choose(11);
        Phone.waitForStage(13);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitForStage(5);
        MenuJobsTest.choose(11);
        Phone.waitForStage(13);
        Phone.press(Phone.SOFT_LEFT);
        waitForTheOptionRecord();
        final byte[] option = PixelMath.read("option");
        // In the record, byte 0 holds the value and a nonzero byte 1 means the flag is set.
        assertEquals(SaveData.optionValue, option[0]);
        assertEquals(SaveData.optionFlag, option[1] != 0);
    }

    /** The exit writes the "option" record, then the MIDlet closes. */
    static void waitForTheOptionRecord() {
        // This polls until read returns a record, and wraps read's checked exceptions because ok()
        // declares none.
        Phone.waitFor("the MIDlet to close", new Phone.Check() {
            public boolean ok() {
                try {
                    return PixelMath.read("option") != null;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

}
