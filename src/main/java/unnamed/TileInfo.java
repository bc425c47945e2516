package unnamed;

public class TileInfo {
    public int tileZoom;
    public int tileY;
    public int tileX;
    public GeoRect tileData;
}
