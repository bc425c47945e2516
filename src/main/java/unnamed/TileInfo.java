/*
 * Plain record of a tile shift, zoom bounds and a GeoRect extent.
 */
package unnamed;

public class TileInfo {
    public int tileShift;
    public int maxZoom;
    public int minZoom;
    public GeoRect extent;
}
