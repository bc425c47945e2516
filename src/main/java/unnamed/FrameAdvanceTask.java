/*
 * Timer task that steps the owner's sprite frame down by one on each run, resetting it to 4 when
 * the frame is 1 or less or exactly 5, then asks the widget host to repaint if one exists.
 */
package unnamed;

import java.util.TimerTask;

final class FrameAdvanceTask extends TimerTask {
   private final GpsIndicator owner;

   private FrameAdvanceTask(GpsIndicator owner) {
      this.owner = owner;
   }

   public void run() {
      // Starting from 4 the frames run 4, 3, 2, 1, 4; a frame of 5 or 0 goes straight to 4.
      if(GpsIndicator.getSprite(this.owner).getFrame() > 1 && GpsIndicator.getSprite(this.owner).getFrame() != 5) {
         GpsIndicator.getSprite(this.owner).setFrame(GpsIndicator.getSprite(this.owner).getFrame() - 1);
      } else {
         GpsIndicator.getSprite(this.owner).setFrame(4);
      }

      if(AppController.getWidgetHost() != null) {
         AppController.getWidgetHost().invalidate(false);
      }

   }

   FrameAdvanceTask(GpsIndicator owner, Placeholder unused) {
      this(owner);
   }
}
