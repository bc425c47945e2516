package unnamed;

class TrackState {
   public int trackX;
   public int trackY;
   public int zoom;
   public int layer;
   public long timestamp;
}
