/*
 * Timer task that, while the GPS indicator state is not -1 and the receiver has a connection,
 * counts down the monitor's retries; once they reach zero it reports status 2, speaks a
 * lost-signal prompt when the fix state was -1 or 1, and sets fix state 4.
 */
package unnamed;

import java.util.TimerTask;

class SignalLossTask extends TimerTask {
   private final GpsMonitor owner;

   SignalLossTask(GpsMonitor owner) {
      this.owner = owner;
   }

   public void run() {
      if (AppConfig.gpsIndicator.getState() != -1) {
         if (GpsMonitor.getReceiver(this.owner).connection != null) {
            if (GpsMonitor.getRetriesLeft(this.owner) > 0) {
               GpsMonitor.decrementRetries(this.owner);
            } else if (GpsMonitor.getRetriesLeft(this.owner) == 0) {
               // Marking the count -1 means both branches are skipped on later runs, so the loss
               // is reported only once.
               GpsMonitor.setRetriesLeft(this.owner, -1);
               if (GpsMonitor.getListener(this.owner) != null) {
                  try {
                     GpsMonitor.getListener(this.owner).onGpsStatus(2);
                  } catch (Exception e) {
                     ;
                  }
               }

               if (GpsMonitor.getFixState(this.owner) == -1 || GpsMonitor.getFixState(this.owner) == 1) {
                  AppConfig.navigator.voice.speak("w:gpslost");
               }

               GpsMonitor.setFixState(this.owner, 4);
            }

         }
      }
   }
}
