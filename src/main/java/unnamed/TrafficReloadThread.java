/*
 * Thread that clears the owner loader's cache table and reloads tiles for its city while holding
 * the table's lock, so code synchronizing on that table waits.
 */
package unnamed;

class TrafficReloadThread extends Thread {
   private final MapDataLoader owner;

   private TrafficReloadThread(MapDataLoader owner) {
      this.owner = owner;
   }

   public void run() {
      synchronized(MapDataLoader.getCacheTable(this.owner)) {
         MapDataLoader.getCacheTable(this.owner).clear();
         MapDataLoader.loadTilesFor(this.owner, MapDataLoader.getCityOf(this.owner));
      }
   }

   TrafficReloadThread(MapDataLoader owner, Sentinel unused) {
      this(owner);
   }
}
