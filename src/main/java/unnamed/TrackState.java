/*
 * Mutable holder for one track sample: position, bearing, speed and timestamp.
 */
package unnamed;

class TrackState {
   public int trackX;
   public int trackY;
   public int bearing;
   public int speed;
   public long timestamp;
}
