package unnamed;

class CacheReleaseTask implements Releasable {
   private int recordIdA;
   private int recordIdB;
   private final GameCanvas root;

   CacheReleaseTask(GameCanvas root, int recordIdA, int recordIdB) {
      this.root = root;
      this.recordIdA = Integer.MIN_VALUE;
      this.recordIdB = Integer.MIN_VALUE;
      this.recordIdA = recordIdA;
      this.recordIdB = recordIdB;
   }

   public void run() {
      try {
         synchronized (AppConfig.lock) {
            if (this.recordIdA != Integer.MIN_VALUE) {
               GameCanvas.rootOf(this.root).releaseRecord(this.recordIdA);
               this.recordIdA = Integer.MIN_VALUE;
            }

            if (this.recordIdB != Integer.MIN_VALUE) {
               GameCanvas.rootOf(this.root).releaseBytes(this.recordIdB);
               this.recordIdB = Integer.MIN_VALUE;
            }

            AppController.getController().flush();
         }
      } catch (Exception e) {
      }
   }
}
