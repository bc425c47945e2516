package unnamed;

class TileKey {
   public int tileX;
   public int tileY;
   public int zoom;
   public int layer;
   public long timestamp;
}
