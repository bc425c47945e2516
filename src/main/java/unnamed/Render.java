package unnamed;

import javax.microedition.lcdui.Graphics;

public class Render {
    private Canvas2 display;
    private ViewTransform projector;
    private Graphics graphics;
    private Route drawContext;
    private Rect viewRect;
    private Rect2 projectedRect;
    private Rect2 viewportRect;
    private Rect2 workRect;
    public RenderListener eventSink;
    Rect2 overlayRect;
    private int sessionId;

    private int frameIndex;
    private int layerId;
    private Rect2 clipRect;
    private Rect2 mapRect;

    public ViewTransform getProjector() {
        return projector;
    }
    
    public Render()
    {
    	drawContext = null;
        eventSink = null;
        overlayRect = null;
        display = null;
        drawContext = new Route();
        clipRect = new Rect2();
        clipRect.left = -18000000;
        clipRect.top = -9000000;
        clipRect.right = 18000000;
        clipRect.bottom = 9000000;

        workRect = new Rect2();

        frameIndex = 0;
        layerId = 0;

        ZoomLevels.setZoom( 3799 );
        initComponents();
    }

    public void setOverlayRect(Rect2 newOverlayRect) {
        overlayRect = newOverlayRect;
    }

    public int render(MapView mapView, Graphics gcCanvas) throws DataException
    {
    	if( gcCanvas == null )
            throw new DataException( this, "Graphics for render is NULL...." );

        graphics = gcCanvas;

        updateView( mapView.getProjectedBounds(), mapView.getViewSize(), mapView.getCenterOffset(), mapView.getViewRange(), mapView.getOrientation(), mapView.getHeading());

        validateState( mapView );
        return paint( mapView, AppConfig.currentStyleBook, mapRect, mapView.getViewSize());
    }

	private int paint(MapView mapView, StyleBook styleBook, Rect2 mapRect, Point viewSize) throws DataException
    {
        if( display == null )
            throw new DataException( this, "the display of Render is NULL..." );
        Canvas2Canvas walker = display.getCanvas();
        ZoomLevels.setZoom( mapView.getScaleDivisor() );
        ZoomLevels.setMode( sessionId );
        // adjust viewport to stay within alloted bounds
        clampToMap( mapRect );
        try
        {
            if( mapView.getPitch() != 1 )
            {
                layerId = ZoomLevels.getZoomIndex( sessionId );
                frameIndex = ZoomLevels.getDetailLevel( layerId );
                workRect.left = mapRect.left;
                workRect.right = mapRect.right;
                workRect.bottom = mapRect.bottom;
                workRect.top = mapRect.top;
            }
            try {
                mapView.renderLayer( workRect, false, frameIndex, 1, null, false );
                mapView.renderLayer( workRect, false, frameIndex, 0, null, false );
                if( overlayRect != null )
                    mapView.renderLayer( overlayRect, false, frameIndex, 1, null, true );
            } catch (Exception e) {
                e.printStackTrace();
            }
            walker.bind(graphics);

            if (!mapView.isReady()) {
                walker.setBackground( mapView.getBackgroundColor());
                walker.setClip( viewRect );
            } else {
                walker.setBackground( 12632256 );
                walker.setClip( viewRect );
            }

            if( mapView != null )
            {
                drawContext.setStyleBook( styleBook );
                Rect bounds;
                if( mapView.getPitch() == 2 )
                    bounds = new Rect( viewRect.x, viewRect.y + 55, viewRect.x + viewRect.width, viewRect.y + viewRect.height - 55 );
                else
                    bounds = viewRect;
                drawContext.setBounds( bounds );
                drawContext.prepare();

                if (eventSink != null)
                    eventSink.onRender(new ServiceContext(display, mapView, null));

                // layers are drawn from last to first
                int i = mapView.layers.size()-1;
                for( ; i >= 0; i-- )
                {
                	RouteLayer routeLayer;
                    MapObjectLayer mapObjects;
                    TileRenderer tileRenderer;
                    ProfileBase profileBase = ( ProfileBase )mapView.layers.elementAt( i );
                    switch( profileBase.getIndex() )
                    {
                    case 5: // render tiles
                        tileRenderer = (TileRenderer)profileBase;
                        tileRenderer.drawTiles( display );
                        break;
                    case 1: // render routes
                        routeLayer = (RouteLayer)profileBase;
                        routeLayer.renderSegments(this, styleBook, drawContext, display, layerId, profileBase.slot);
                        break;
                    case 4: // render map objects
                        mapObjects = (MapObjectLayer)profileBase;
                        mapObjects.drawObjects(display);
                        break;
                    default:
                        break;
                    }
                }

                drawContext.restore( walker );
            }
        }
        catch( Throwable exception2 )
        {
            throw exception2;
        }

        mapView.updateLayers();

        return 0;
}

	private void clampToMap( Rect2 rect )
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

	private void initComponents()
    {
        projector = new ViewTransform();
        Canvas2Canvas walker = new Canvas2Canvas();
        display = new Canvas2( this );
        display.setTransform( projector );
        display.setCanvas( walker );
    }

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

	public void updateView(Rect2 projectedMapRect, Point viewSize, Point viewOffset, int scaleDivisor, int orientation, int heading)
    {
        viewRect = new Rect( 0, 0, viewSize.x, viewSize.y );
        // the projector takes north (the larger y) as the top of the screen
        projectedRect = new Rect2( projectedMapRect.left, projectedMapRect.bottom, projectedMapRect.right, projectedMapRect.top );
        viewportRect = new Rect2( 0, 0, viewSize.x, viewSize.y );
        sessionId = scaleDivisor;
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
        mapRect = new Rect2();
        mapRect.left = projectedRect.left;
        mapRect.bottom = projectedRect.bottom;
        mapRect.right = projectedRect.right;
        mapRect.top = projectedRect.top;
        display.setView( mapRect, viewRect, sessionId, heading > 0 );
    }
}
