/*
 * Queued task that replays a key press, a key release or both on the root of a canvas while
 * holding AppConfig.lock, then refreshes the controller.
 */
package unnamed;

class KeyInputTask implements Task {
   int pressedKey;
   private int releasedKey;
   private final GameCanvas canvas;

   KeyInputTask(GameCanvas canvas, int pressedKey, int releasedKey) {
      this.canvas = canvas;
      // Integer.MIN_VALUE means "no key"; any other code, including zero, is delivered.
      this.pressedKey = Integer.MIN_VALUE;
      this.releasedKey = Integer.MIN_VALUE;
      this.pressedKey = pressedKey;
      this.releasedKey = releasedKey;
   }

   public void execute() {
      try {
         synchronized (AppConfig.lock) {
            // The press is sent before the release, and each is cleared once sent, so running the
            // task again delivers nothing; exceptions are printed and swallowed.
            if (this.pressedKey != Integer.MIN_VALUE) {
               GameCanvas.rootOf(this.canvas).keyPressed(this.pressedKey);
               this.pressedKey = Integer.MIN_VALUE;
            }

            if (this.releasedKey != Integer.MIN_VALUE) {
               GameCanvas.rootOf(this.canvas).keyReleased(this.releasedKey);
               this.releasedKey = Integer.MIN_VALUE;
            }

            AppController.getInstance().refresh();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
}
