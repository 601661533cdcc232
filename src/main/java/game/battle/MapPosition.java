/*
 * Holds a column, row and layer for a sprite and builds the Sprite from them: resolve fetches the
 * texture by column and layer and the sprite info by row from SpriteCache.
 */
package game.battle;

import game.SpriteCache;
import engine.mobile.core.gfx.Sprite;
import engine.mobile.core.gfx.Texture;
import app.graphics.SpriteInfo;

public final class MapPosition {
   public byte mode;
   public short width;
   public short height;
   private int column = 0;
   private int row = 0;
   private short layer = 0;

   public void setLayer(int value) {
      this.layer = (short)value;
   }

   /**
    * setColumnAndRow and setCell both give column and row the same value.
    */
   public void setColumnAndRow(int value) {
      this.column = value;
      this.row = value;
   }

   public void setColumn(int value) {
      this.column = value;
   }

   public void setRow(int value) {
      this.row = value;
   }

   public void setCell(int value) {
      this.row = value;
      this.column = value;
   }

   public int getColumn() {
      return this.column;
   }

   public int getRow() {
      return this.row;
   }

   public Sprite resolve() {
      Object result = null;
      Texture image = SpriteCache.getImage(this.column, this.layer);
      SpriteInfo info = SpriteCache.getSpriteInfo(this.row);
      // A Sprite is made only when both lookups succeed; otherwise the result is null.
      return image != null && info != null?new Sprite(image, info):null;
   }
}
