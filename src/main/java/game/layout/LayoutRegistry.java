package game.layout;

import game.SpriteCache;
import ui.Overlay;

/**
 * Builds the shared panel frame the item and skill panels draw in (Overlay.panel: 160x180 from
 * the frame sheet 5004010). load runs at load step 40, after the /r16 sheets are loaded.
 */
public class LayoutRegistry {
    private static LayoutRegistry instance;

    public static LayoutRegistry getInstance() {
        if (instance == null) {
            instance = new LayoutRegistry();
        }
        return instance;
    }

    public void load() {
        Overlay.panel = GridLayout.create(SpriteCache.loadSprite(5004010), 160, 180, 5, 5, 5, 5);
    }
}
