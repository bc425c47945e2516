package unnamed;

class ListRefreshThread extends Thread {
   private final MapDataLoader owner;

   private ListRefreshThread(MapDataLoader owner) {
      this.owner = owner;
   }

   public void run() {
      synchronized(MapDataLoader.getCacheTable(this.owner)) {
         MapDataLoader.getCacheTable(this.owner).clear();
         MapDataLoader.loadTilesFor(this.owner, MapDataLoader.getCityOf(this.owner));
      }
   }

   ListRefreshThread(MapDataLoader owner, Sentinel unused) {
      this(owner);
   }
}
