/*
 * Holds the state of one map view: per-slot tile caches, the renderers their queries return, a
 * vector of layers built from a TileCache, and the view geometry. projectedBounds is derived from
 * center, viewRange, viewSize and scaleDivisor. setCenter and setViewRange recompute it, but
 * setViewSize does not, and setViewRange throws until a size is set, so the size has to come
 * first. renderLayer fills a slot's renderer, queryObjectAt hit-tests it, and updateLayers
 * disposes renderers and ages cache entries.
 */
package unnamed;

import java.util.Vector;

public class MapView {
    Vector layers;
    
    /**
     * Allocates three slots for caches and renderers, so slot must be 0..2 or the store throws
     * ArrayIndexOutOfBoundsException.
     */
    public MapView(TileCache layer, int slot) {
        if (dataSources == null) {
            dataSources = new TileCache[3];
        }
        if (renderers == null) {
            renderers = new Renderer[3];
        }

        dataSources[slot] = layer;
        styleProvider = null;
        
        viewBounds = new GeoRect();
        viewBounds.left = -18000000;
        viewBounds.top = -9000000;
        viewBounds.right = 18000000;
        viewBounds.bottom = 9000000;
        
        projectedBounds = new GeoRect();
        viewSize = new Point();
        center = new MapPoint();
        centerOffset = new Point();
        this.scaleDivisor = 3799L;
        this.viewRange = 20000;
        this.orientation = 0;
        this.heading = 0;
        this.ready = false;
        this.pitch = 0;

        // loadLayers replaces the viewBounds set above with the extent from the cache's settings.
        loadLayers(layer, slot);
    }

    public int getBackgroundColor() {
        // Mode 0 follows the time of day, with period 1 giving the first color and any other
        // period the second; mode 1 always gives the first color and any other mode the second.
        if (AppConfig.mapStyleMode == 0) {
            int p = AppConfig.getDayPeriod();
            if (p == 1) {
                return 0xF3F3FB;
            } else {
                return 0x565269;
            }
        } else if (AppConfig.mapStyleMode == 1) {
            return 0xF3F3FB;
        } else {
            return 0x565269;
        }
    }
    
    /**
     * Builds one TileLayer per LayerData of the cache, linked back to this view and tagged with
     * the slot cast to byte. It replaces any earlier layers vector and always returns true.
     */
    private boolean loadLayers(TileCache layer, int slot) {
        int layerCount = layer.getLayerCount();
        layers = new Vector();
        viewBounds = (layer.getSettings()).extent;
        for (int i = 0; i < layerCount; i++) {
            LayerData data = layer.getLayer(i);
            TileLayer tileLayer = new TileLayer();
            tileLayer.mapView = MapView.this;
            tileLayer.label = data.name;
            tileLayer.period = data.groupCode;
            tileLayer.slot = (byte) slot;
            tileLayer.mode = data.firstZoom;
            tileLayer.group = data.lastZoom;
            tileLayer.enabled = data.enabled;
            tileLayer.segmentCount = data.rangeCount;
            tileLayer.segments = data.ranges;
            layers.addElement(tileLayer);
        }

        return true;
    }

    public void addOverlay(LayerBase profile) {
        // Inserting at index 0 puts each overlay ahead of every earlier entry, tile layers
        // included.
        layers.insertElementAt(profile, 0);
    }

    TileCache dataSources[];
    Renderer renderers[];

    public void setDataSource(TileCache source, int slot) {
        if (dataSources == null) {
            dataSources = new TileCache[4];
        }
        dataSources[slot] = source;
    }

    public void renderLayer(GeoRect viewBounds, boolean pendingTiles, int detailLevel, int slot, Object sender, boolean forceRefresh) {
        // Only a normal query stores the Renderer it returns. A forced refresh passes true as the
        // last argument and drops its result, so the slot keeps its previous renderer.
        if (forceRefresh == false) {
            renderers[slot] = dataSources[slot].queryTiles(viewBounds, pendingTiles, detailLevel, null, false);
        } else {
            dataSources[slot].queryTiles(viewBounds, pendingTiles, detailLevel, null, true);
        }
    }

    public void updateLayers() {
        // Runs over dataSources.length slots; renderers stay stored after dispose.
        for (int i = 0; i < dataSources.length; i++) {
            if (renderers[i] != null) {
                renderers[i].dispose();
            }
            if (dataSources[i] != null) {
                dataSources[i].ageEntries();
            }
        }
    }

    public HitResult queryObjectAt(GeoRect viewBounds, short type, int layerIndex, int x, int y) {
        HitResult hit = null;
        Renderer renderer = renderers[layerIndex];
        // Returns null while the slot has no renderer; the viewBounds argument plays no part.
        if (renderer != null) {
            hit = renderer.hitTest(type, x, y);
        }

        return hit;
    }

    private GeoRect viewBounds;
    private int viewRange; //越小放大
    private MapPoint center;
    private Point centerOffset;
    private GeoRect projectedBounds;
    private Point viewSize;
    private long scaleDivisor;

    private int orientation;
    private int pitch;
    private int heading;

    private boolean ready;

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getOrientation() {
        return orientation;
    }
    
    public int getHeading() {
        return heading;
    }
    
    public void setHeading(int heading) {
        this.heading = heading;
    }
    
    public void setPitch(int pitch) {
        this.pitch = pitch;
    }
    
    public int getPitch() {
        return pitch;
    }

    public void updateViewBounds() {
        int hw;
        int hh;
        int viewW = viewSize.x;
        int viewH = viewSize.y;
        // The longer side gets its half-extent from viewRange / scaleDivisor, and the other half
        // follows the aspect ratio, each rounded by adding 0.5 before the cast. E.g. a 240x320
        // view with viewRange 20000 and scaleDivisor 3799 gives hh = 20000*320/3799/2 + 0.5 =
        // 842.8, cast to 842, and hw = 842*240/320 + 0.5 = 632, so the bounds are center ±632 by
        // ±842.
        if (viewW > viewH) {
            hw = (int) ( (double) viewRange * viewW / scaleDivisor / 2.0 + 0.5);
            hh = (int) ( (double) hw * viewH / viewW + 0.5);
        } else {
            hh = (int) ( (double) viewRange * viewH / scaleDivisor / 2.0 + 0.5);
            hw = (int) ( (double) hh * viewW / viewH + 0.5);
        }
        projectedBounds.left = center.x - hw;
        projectedBounds.top = center.y - hh;
        projectedBounds.right = center.x + hw;
        projectedBounds.bottom = center.y + hh;
    }

    public void setCenter(int x, int y) {
        center.x = x;
        center.y = y;
        updateViewBounds();
    }

    public void setViewRange(int viewRange) throws ApiException {
        this.viewRange = viewRange;

        // The value is clamped to 2500..50000000 before the size check, so the clamped value is
        // kept even when the call then throws.
        if (this.viewRange < 2500) {
            this.viewRange = 2500;
        }

        if (this.viewRange > 50000000) {
            this.viewRange = 50000000;
        }

        // True when either side of the view is zero or less.
        boolean viewBoundsUnknown = viewSize.y <= 0 | viewSize.x <= 0;
        if (viewBoundsUnknown) {
            throw new ApiException(this, "wrong_view_size");
        }

        updateViewBounds();
    }

    public int getViewRange() {
        return viewRange;
    }

    public void setStyleProvider(StyleBook styleProvider) throws ApiException {
        if (styleProvider == null) {
            throw new ApiException(this, "styleprovider_empty");
        }
        this.styleProvider = styleProvider;
    }

    private StyleBook styleProvider;

    public void setViewSize(int w, int h) throws ApiException {
        if (w <= 0 || h <= 0) {
            throw new ApiException(this, "width_or_height_zero");
        }

        viewSize.x = w;
        viewSize.y = h;
        // Integer halves, e.g. width 241 gives an offset of 120; projectedBounds waits for the
        // next setCenter or setViewRange.
        centerOffset.x = w / 2;
        centerOffset.y = h / 2;
    }

    public Point getViewSize() {
        // Returns the view's own Point, so a caller's changes change the view.
        return viewSize;
    }

    public GeoRect getProjectedBounds() {
        return projectedBounds;
    }

    public MapPoint getCenter() {
        return center;
    }

    public Point getCenterOffset() {
        return centerOffset;
    }

    public void setCenterOffset(Point offset) {
        this.centerOffset = offset;
    }

    public MapPoint copyCenter() {
        // Unlike getCenter, hands out a new MapPoint built from center.
        return new MapPoint(center);
    }

    public int getScaleDivisor() {
        return (int) scaleDivisor;
    }

    public StyleBook getStyleProvider() {
        return styleProvider;
    }

    public boolean isReady() {
        return ready;
    }
}
