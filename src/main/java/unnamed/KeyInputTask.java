package unnamed;

class CacheReleaseTask implements Task {
   int recordIdA;
   private int recordIdB;
   private final GameCanvas root;

   CacheReleaseTask(GameCanvas root, int recordIdA, int recordIdB) {
      this.root = root;
      this.recordIdA = Integer.MIN_VALUE;
      this.recordIdB = Integer.MIN_VALUE;
      this.recordIdA = recordIdA;
      this.recordIdB = recordIdB;
   }

   public void execute() {
      try {
         synchronized (AppConfig.lock) {
            if (this.recordIdA != Integer.MIN_VALUE) {
               GameCanvas.rootOf(this.root).keyPressed(this.recordIdA);
               this.recordIdA = Integer.MIN_VALUE;
            }

            if (this.recordIdB != Integer.MIN_VALUE) {
               GameCanvas.rootOf(this.root).keyReleased(this.recordIdB);
               this.recordIdB = Integer.MIN_VALUE;
            }

            AppController.getInstance().refresh();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
}
