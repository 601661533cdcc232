package controls;

import app.screen.GameScreen;
import game.battle.BattleScreen;

/**
 * The game's controls, started in two steps while loading: prepare binds the battle and walking
 * actions to their keys (BattleScreen's key flags, read by the hero and the battle code), and start
 * drops every key and touch seen while loading, so play begins with no press pending.
 */
public class ControlManager {

    private static ControlManager instance;

    public static ControlManager getInstance() {
        if (instance == null) {
            instance = new ControlManager();
        }
        return instance;
    }

    public void prepare() {
        BattleScreen.initFlagIds();
    }

    public void start() {
        GameScreen.keys.reset();
        GameScreen.touch.reset();
    }
}
