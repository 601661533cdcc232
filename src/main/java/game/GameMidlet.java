/*
 * Runs the application's life cycle around one screen. The constructor records the static
 * instance, takes this MIDlet's Display and builds a MainCanvas. startApp starts that screen and
 * makes it current, pauseApp pauses it, and destroyApp destroys it. quit calls destroyApp before
 * notifyDestroyed. vibrate works only while the SceneController vibration setting is on.
 */
package game;

import app.screen.GameScreen;
import app.screen.SceneController;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/*
 * Main MIDlet class. Creates and manages the GameScreen object
 */
public final class GameMidlet extends MIDlet {

    protected Display display;
    private static GameMidlet instance;
    protected GameScreen currentScreen;

    public GameMidlet() {
        // getInstance returns null until this constructor has run.
        instance = this;

        display = Display.getDisplay(this);

        currentScreen = new MainCanvas();
    }

     protected  void startApp() {
         try {
             // Screen起始
             currentScreen.start();

             // 設為目前的Screen
             setScreen(currentScreen);
         } catch (Exception e) {
             // A failure in start or setScreen is printed and swallowed, so the MIDlet keeps
             // running without a current screen.
             e.printStackTrace();
         }
     }

     protected  void pauseApp() {
         // Screen暫停
         currentScreen.onPause();
     }
     
    //等同Game的Exit
     public void quit() {
        // Screen結束
        destroyApp(true);
        // 結束後通知
        notifyDestroyed();
     }

     protected  void destroyApp(boolean unconditional) {
        // Screen終止
        currentScreen.destroy();
     }

    // Midlet的Instance
    public static GameMidlet getInstance() {
        return instance;
    }

    // 設目前的Displayble
    public void setScreen(Displayable screen) {
        display.setCurrent(screen);
    }

    public boolean vibrate(int duration) {
        if (!SceneController.vibrationEnabled) {
            // Returns false without calling the display when vibration is turned off.
            return false;
        }
        return display.vibrate(duration);
    }
}
