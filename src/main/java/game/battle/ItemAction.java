/*
 * Wraps one action template as a movable actor. The constructor looks the template up by id, and
 * applyAction applies its effect to the battle screen by action type before finishAction does
 * follow-up work on the main scene object. writeRef and readRef store an item as its template id
 * plus variant, and rebuild it through SceneManager on read.
 */
package game.battle;

import game.GameController;
import game.SceneManager;
import game.battle.animation.AnimationTable;
import game.data.ActionTemplate;
import game.data.TemplateRegistry;
import game.layout.BoolUtil;
import ui.Hud;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public class ItemAction extends MovingActor {
   public ActionTemplate template;
   public byte variant;

   public ItemAction(int templateId) {
      super();
      this.ticker.mode = 7;
      this.template = TemplateRegistry.getTemplate(templateId);
      // The template's descriptorData is used as both column and row of the ticker.
      this.ticker.setColumnAndRow(this.template.descriptorData);
   }

   protected int getRange(int mode) {
      // The range comes from the template alone, so the mode argument does not change it.
      return this.template.range;
   }

   public void applyAction() {
      BattleScreen screen = BattleScreen.getInstance();
      ItemAction next = null;
      switch(this.template.actionType) {
      case 1:
      case 2:
      case 9:
         break;
      case 3:
         // Example: with an HP maximum of 200 and percent 30, the counter is set to 60.
         screen.actCounter.setValue(screen.getHpMax() * this.template.percent / 100);
         break;
      case 4:
         screen.actCounter.reset();
         screen.bcCounter.reset();
         screen.busy = false;
         screen.setDirection((byte)35);
         break;
      case 5:
         screen.addBc(screen.getBcMax() * this.template.percent / 100);
         break;
      case 12:
         GameController.getInstance().handleEvent(new BoolUtil(1001));
         break;
      case 50:
         // Shows the item equipped in the slot after this one, if any.
         next = screen.animation.nextAfter(this);
         if(next != null) {
            Hud.getInstance().showItem(next, 1);
         }
         break;
      default:
         // Unlisted types return here, skipping both finishAction and setFlipped.
         return;
      }

      this.finishAction();
      this.setFlipped(true);
   }

   private void finishAction() {
      MovingActor main = GameController.scenes.mainObject;
      main.getFrameX();
      main.getFrameY();
      // Types 12 and 50 reach default and return before getState; only type 3 calls resetView.
      switch(this.template.actionType) {
      case 1:
      case 2:
      case 4:
      case 5:
      case 9:
         break;
      case 3:
         main.getFrameX();
         main.resetView();
         break;
      default:
         return;
      }

      main.getState();
   }

   public void applyMove(byte mode, byte direction) {
      if(this.view != null) {
         switch(mode) {
         case 1:
            this.view.setFrame(this.getRange(0));
            break;
         case 2:
            this.view.setFrame(this.getRange(1));
         }

         // Other modes leave the frame as it is but still set the animation kind.
         this.setAnimKind(direction);
      }

   }

   public int[] getStats() {
      // Without a palette, the result is 14 zeros.
      int[] palette = new int[14];
      if(this.template.hasPalette()) {
         int paletteId = this.template.appearance.paletteId;
         palette = AnimationTable.build(this.variant, paletteId);
      }

      return palette;
   }

   /**
    * The highest upgrade level (variant) of this item: the last row of its stat table, or 0
    * without one.
    */
   public int getMaxLevel() {
      if(this.template.hasPalette()) {
         return AnimationTable.getMaxLevel(this.template.appearance.paletteId);
      }

      return 0;
   }

   public static void writeRef(ItemAction action, DataOutputStream out) throws Exception {
      if(action == null) {
         // Null is written as id -1 and variant 0, so every reference takes three bytes.
         out.writeShort(-1);
         out.writeByte(0);
      } else {
         out.writeShort(action.template.id);
         out.writeByte(action.variant);
      }

   }

   public static ItemAction readRef(DataInputStream in) throws Exception {
      short id = in.readShort();
      // Both fields are read before the null check, which keeps the stream aligned with the three
      // bytes writeRef wrote.
      byte variant = in.readByte();
      if(id == -1) {
         return null;
      } else {
         ItemAction action = SceneManager.makeHandle(id);
         action.variant = variant;
         return action;
      }
   }

   public void drawAt(Graphics graphics, int x, int y) {
      if(this.view != null) {
         this.view.paint(graphics, x, y);
      }

   }

   public void update() {
      if(this.view != null) {
         this.view.tick();
      }

   }

   public String[] getLabels() {
      return this.template.labels;
   }
}
