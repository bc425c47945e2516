/*
 * Draws one frame of a MapView onto a MIDP Graphics. render first calls updateView, which
 * configures the ViewTransform from the view's projected bounds, size, offset, orientation and
 * heading. updateView then sets mapRect to the bounding box of the four screen corners mapped back
 * to map coordinates. validateState checks the inputs, and paint clamps mapRect inside clipRect
 * and asks the view to load layer data for that region. paint then sets background and clip, draws
 * layers from last to first and finishes with the queued labels.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Render {
    /**
     * Built in initComponents; holds the MapGraphics that paint binds to each frame's Graphics.
     */
    private MapSurface display;
    private ViewTransform projector;
    private Graphics graphics;
    private LabelPlacer labelPlacer;
    private Rect viewRect;
    private GeoRect projectedRect;
    private GeoRect viewportRect;
    /**
     * Region handed to renderLayer; copied from mapRect only when pitch is not 1, otherwise it
     * keeps its previous value.
     */
    private GeoRect workRect;
    /**
     * When set, receives one DrawEvent per paint, before any layer is drawn.
     */
    public RenderListener eventSink;
    /**
     * Extra region loaded after the main layers when non-null; set through setOverlayRect.
     */
    GeoRect overlayRect;
    private int viewDistance;

    private int detailLevel;
    private int zoomIndex;
    /**
     * World bounds that clampToMap keeps mapRect inside; fixed by the constructor.
     */
    private GeoRect clipRect;
    /**
     * Visible area in map coordinates, rebuilt by each updateView; its top holds the smaller y and
     * its bottom the larger.
     */
    private GeoRect mapRect;

    public ViewTransform getProjector() {
        return projector;
    }
    
    public Render()
    {
    	labelPlacer = null;
        eventSink = null;
        overlayRect = null;
        display = null;
        labelPlacer = new LabelPlacer();
        clipRect = new GeoRect();
        clipRect.left = -18000000;
        clipRect.top = -9000000;
        clipRect.right = 18000000;
        clipRect.bottom = 9000000;

        workRect = new GeoRect();

        detailLevel = 0;
        zoomIndex = 0;

        ZoomLevels.setZoom( 3799 );
        // Must run here: paint throws DataException if display is still null.
        initComponents();
    }

    public void setOverlayRect(GeoRect newOverlayRect) {
        overlayRect = newOverlayRect;
    }

    /**
     * Order matters: validateState checks mapRect, which only updateView sets, and paint reads
     * viewRect and mapRect from that same call. Throws DataException on a null Graphics or invalid
     * state; otherwise returns paint's result, 0.
     */
    public int render(MapView mapView, Graphics gcCanvas) throws DataException
    {
    	if( gcCanvas == null )
            throw new DataException( this, "Graphics for render is NULL...." );

        graphics = gcCanvas;

        updateView( mapView.getProjectedBounds(), mapView.getViewSize(), mapView.getCenterOffset(), mapView.getViewRange(), mapView.getOrientation(), mapView.getHeading());

        validateState( mapView );
        return paint( mapView, AppConfig.currentStyleBook, mapRect, mapView.getViewSize());
    }

	private int paint(MapView mapView, StyleBook styleBook, GeoRect mapRect, Point viewSize) throws DataException
    {
        if( display == null )
            throw new DataException( this, "the display of Render is NULL..." );
        MapGraphics mapGraphics = display.getCanvas();
        // Zoom and mode are reset every frame; viewDistance comes from the last updateView.
        ZoomLevels.setZoom( mapView.getScaleDivisor() );
        ZoomLevels.setMode( viewDistance );
        // adjust viewport to stay within alloted bounds
        clampToMap( mapRect );
        try
        {
            // With pitch 1, zoomIndex, detailLevel and workRect are left as they were on the
            // previous frame.
            if( mapView.getPitch() != 1 )
            {
                zoomIndex = ZoomLevels.getZoomIndex( viewDistance );
                detailLevel = ZoomLevels.getDetailLevel( zoomIndex );
                workRect.left = mapRect.left;
                workRect.right = mapRect.right;
                workRect.bottom = mapRect.bottom;
                workRect.top = mapRect.top;
            }
            try {
                // The two calls differ only in the fourth argument; the overlay call passes true
                // as its last. Any exception is printed and swallowed, so the frame still draws
                // with whatever data is present.
                mapView.renderLayer( workRect, false, detailLevel, 1, null, false );
                mapView.renderLayer( workRect, false, detailLevel, 0, null, false );
                if( overlayRect != null )
                    mapView.renderLayer( overlayRect, false, detailLevel, 1, null, true );
            } catch (Exception e) {
                e.printStackTrace();
            }
            mapGraphics.bind(graphics);

            // Both branches clip to the full viewRect; only the background differs, the view's own
            // color until it reports ready and a fixed value afterwards.
            if (!mapView.isReady()) {
                mapGraphics.setBackground( mapView.getBackgroundColor());
                mapGraphics.setClip( viewRect );
            } else {
                mapGraphics.setBackground( 12632256 );
                mapGraphics.setClip( viewRect );
            }

            if( mapView != null )
            {
                labelPlacer.setStyleBook( styleBook );
                Rect bounds;
                // In pitch 2 labels stay out of a 55-pixel band at top and bottom; with a 240x320
                // view the label area spans y 55 to 265.
                if( mapView.getPitch() == 2 )
                    bounds = new Rect( viewRect.x, viewRect.y + 55, viewRect.x + viewRect.width, viewRect.y + viewRect.height - 55 );
                else
                    bounds = viewRect;
                labelPlacer.setBounds( bounds );
                // Runs after the style book and bounds are set and before any layer queues labels.
                labelPlacer.prepare();

                if (eventSink != null)
                    eventSink.onRender(new DrawEvent(display, mapView, null));

                // layers are drawn from last to first
                int i = mapView.layers.size()-1;
                for( ; i >= 0; i-- )
                {
                	TileLayer tileLayer;
                    MapObjectLayer mapObjects;
                    TileRenderer tileRenderer;
                    LayerBase layerBase = ( LayerBase )mapView.layers.elementAt( i );
                    // getIndex picks the drawing path: 5 draws tiles, 1 renders segments and
                    // queues labels through labelPlacer, 4 draws objects; other values are
                    // skipped.
                    switch( layerBase.getIndex() )
                    {
                    case 5: // render tiles
                        tileRenderer = (TileRenderer)layerBase;
                        tileRenderer.drawTiles( display );
                        break;
                    case 1: // render tile layers
                        tileLayer = (TileLayer)layerBase;
                        tileLayer.renderSegments(this, styleBook, labelPlacer, display, zoomIndex, layerBase.slot);
                        break;
                    case 4: // render map objects
                        mapObjects = (MapObjectLayer)layerBase;
                        mapObjects.drawObjects(display);
                        break;
                    default:
                        break;
                    }
                }

                // Drawn after every layer, so labels sit above all map content.
                labelPlacer.drawQueued( mapGraphics );
            }
        }
        catch( Throwable exception2 )
        {
            // Any failure propagates to the caller, and updateLayers is then not reached.
            throw exception2;
        }

        mapView.updateLayers();

        return 0;
}

	/**
	 * Shifts rect back inside clipRect, keeping its size where it fits. Margins are computed once
	 * as longs so subtracting extreme ints cannot overflow. A negative margin means that edge is
	 * outside; the edge moves in by that amount, and the opposite edge moves with it, capped at
	 * clipRect, only if it was inside. Example: left -18000100, right -17000000 gives marginX1
	 * -100, so left becomes -18000000 and right -16999900. A rect sticking out on both sides of an
	 * axis ends up equal to clipRect on that axis.
	 */
	private void clampToMap( GeoRect rect )
    {
	    long marginX1 = rect.left - clipRect.left;
	    long marginY1 = clipRect.bottom - rect.bottom;
	    long marginX2 = clipRect.right - rect.right;
	    long marginY2 = rect.top - clipRect.top;
	    if( marginX1 < 0L )
	    {
	        rect.left = ( int )( rect.left - marginX1 );
	        if( marginX2 > 0L )
	        {
	            rect.right = ( int )( rect.right - marginX1 );
	            if( rect.right > clipRect.right )
	                rect.right = clipRect.right;
	        }
	    }
	    if( marginY1 < 0L )
	    {
	        rect.bottom = ( int )( rect.bottom + marginY1 );
	        if( marginY2 > 0L )
	        {
	            rect.top = ( int )( rect.top + marginY1 );
	            if( rect.top < clipRect.top )
	                rect.top = clipRect.top;
	        }
	    }
	    if( marginX2 < 0L )
	    {
	        rect.right = ( int )( rect.right + marginX2 );
	        if( marginX1 > 0L )
	        {
	            rect.left = ( int )( rect.left + marginX2 );
	            if( rect.left < clipRect.left )
	                rect.left = clipRect.left;
	        }
	    }
	    if( marginY2 < 0L )
	    {
	        rect.top = ( int )( rect.top - marginY2 );
	        if( marginY1 > 0L )
	        {
	            rect.bottom = ( int )( rect.bottom - marginY2 );
	            if( rect.bottom > clipRect.bottom )
	                rect.bottom = clipRect.bottom;
	        }
	    }
    }

	/**
	 * Creates the projector and the surface once and hands the projector and a fresh MapGraphics
	 * to the surface.
	 */
	private void initComponents()
    {
        projector = new ViewTransform();
        MapGraphics mapGraphics = new MapGraphics();
        display = new MapSurface( this );
        display.setTransform( projector );
        display.setCanvas( mapGraphics );
    }

	/**
	 * Throws DataException when ByteReader.isEmpty reports the view size or mapRect empty, or when
	 * the view has no style provider.
	 */
	private void validateState( MapView mapView ) throws DataException
    {
        if( ByteReader.isEmpty( mapView.getViewSize() ) )
        {
            throw new DataException( this, "the ViewSize of Render is Empty..." );
        }
        if( ByteReader.isEmpty( mapRect ) )
        {
            throw new DataException( this, "this MapRect of Render is Empty..." );
        }
        if( mapView.getStyleProvider() == null )
        {
            throw new DataException( this, "the styleManager of Render is NULL..." );
        }
    }

	/**
	 * viewRect and viewportRect are both the screen with origin 0,0. After configuring the
	 * projector, the four screen corners are mapped back to map space and their bounding box
	 * becomes mapRect, so a rotated view gets a box covering everything visible. Example: corners
	 * mapping to x 10, 30, 20 and 40 give left 10 and right 40. Afterwards top holds the smallest
	 * mapped y and bottom the largest.
	 */
	public void updateView(GeoRect projectedMapRect, Point viewSize, Point viewOffset, int viewRange, int orientation, int heading)
    {
        viewRect = new Rect( 0, 0, viewSize.x, viewSize.y );
        // the projector takes north (the larger y) as the top of the screen
        projectedRect = new GeoRect( projectedMapRect.left, projectedMapRect.bottom, projectedMapRect.right, projectedMapRect.top );
        viewportRect = new GeoRect( 0, 0, viewSize.x, viewSize.y );
        viewDistance = viewRange;
        Point topLeft = new Point();
        Point bottomLeft = new Point();
        Point topRight = new Point();
        Point bottomRight = new Point();
        topLeft.x = viewportRect.left;
        topLeft.y = viewportRect.top;
        bottomLeft.x = viewportRect.left;
        bottomLeft.y = viewportRect.bottom;
        topRight.x = viewportRect.right;
        topRight.y = viewportRect.top;
        bottomRight.x = viewportRect.right;
        bottomRight.y = viewportRect.bottom;
        projector.configure( projectedRect, viewportRect, viewOffset, orientation, heading );
        projector.screenToMap( topLeft, topLeft );
        projector.screenToMap( bottomLeft, bottomLeft );
        projector.screenToMap( topRight, topRight );
        projector.screenToMap( bottomRight, bottomRight );
        projectedRect.left = Math.min( Math.min( topLeft.x, bottomLeft.x ), Math.min( topRight.x, bottomRight.x ) );
        projectedRect.right = Math.max( Math.max( topLeft.x, bottomLeft.x ), Math.max( topRight.x, bottomRight.x ) );
        projectedRect.top = Math.min( Math.min( topLeft.y, bottomLeft.y ), Math.min( topRight.y, bottomRight.y ) );
        projectedRect.bottom = Math.max( Math.max( topLeft.y, bottomLeft.y ), Math.max( topRight.y, bottomRight.y ) );
        mapRect = new GeoRect();
        mapRect.left = projectedRect.left;
        mapRect.bottom = projectedRect.bottom;
        mapRect.right = projectedRect.right;
        mapRect.top = projectedRect.top;
        // The last argument is true only for a positive heading.
        display.setView( mapRect, viewRect, viewDistance, heading > 0 );
    }
}
