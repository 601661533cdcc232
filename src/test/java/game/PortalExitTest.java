package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import engine.kit.core.math.PixelMath;

import org.junit.Test;

/** Channel 2, the operator portal: Exit shows the "more games" page until the player picks a soft key. */
public class PortalExitTest {

    @Test
    public void exitShowsThePortalPageAndItsRightSoftKeyQuitsSavingTheOptions() throws Exception {
        Phone.start("240", "320", "Channel: 2");
        Phone.toMainMenu();
        MenuJobsTest.choose(11);
        Phone.waitForStage(33);
        Phone.frames(8);
        assertEquals(33, MainCanvas.getInstance().getStage());
        assertNull(PixelMath.read("option"));
        Phone.press(Phone.SOFT_RIGHT);
        SettingsAndExitTest.waitForTheOptionRecord();
    }
}
