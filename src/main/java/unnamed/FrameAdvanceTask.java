package unnamed;

import java.util.TimerTask;

final class FrameAdvanceTask extends TimerTask {
   private final DataStore owner;

   private FrameAdvanceTask(DataStore owner) {
      this.owner = owner;
   }

   public void run() {
      if(DataStore.getSprite(this.owner).getFrame() > 1 && DataStore.getSprite(this.owner).getFrame() != 5) {
         DataStore.getSprite(this.owner).setFrame(DataStore.getSprite(this.owner).getFrame() - 1);
      } else {
         DataStore.getSprite(this.owner).setFrame(4);
      }

      if(AppController.getWidgetHost() != null) {
         AppController.getWidgetHost().invalidate(false);
      }

   }

   FrameAdvanceTask(DataStore owner, Placeholder unused) {
      this(owner);
   }
}
