package game.menu;

import engine.mobile.core.gfx.Sprite;
import game.SpriteCache;

/**
 * A menu picture: a Sprite of a persistent sheet (loaded by MainCanvas at load step 60), set to
 * one of the sheet's animations.
 */
public class Icon extends Sprite {

    public Icon(int sheetId, int animation) {
        super(SpriteCache.getImage(sheetId, 0), SpriteCache.getSpriteInfo(sheetId));
        this.setFrame(animation);
    }
}
