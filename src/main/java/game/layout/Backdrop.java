package game.layout;

import engine.mobile.core.gfx.Sprite;

/**
 * Holds the backdrop sheet (5010008, set at load step 60) whose frames ShopLayout shows as its
 * panel.
 */
public class Backdrop {
    static Sprite sprite;

    public static void setSprite(Sprite sheet) {
        sprite = sheet;
    }
}
