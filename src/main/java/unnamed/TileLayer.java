/*
 * Draws a layer's map segments onto a canvas when the mode falls in the layer's range. Segments
 * are walked from last to first: each one's solid and hole style layers are looked up, the element
 * at the segment's coordinates is queried from the map view and drawn, and the result is released.
 */
package unnamed;

public class TileLayer extends LayerBase{
	public MapView mapView;
	public int segmentCount;
	public CodeRange[] segments;
	public TileLayer( )
	{
		  index = 1;
	}
	
	/**
	 * Without a hint, or when the query throws, the result is null.
	 */
	public HitResult buildElement( GeoRect view, CodeRange hint, int mode)
	{
		HitResult result  = null;

		if(hint !=null)
		{
			try {
				result = mapView.queryObjectAt(view, period, mode,hint.x, hint.y);
			} catch (Exception e) {

				e.printStackTrace();
			}
		
		   return result;
		}
		else
		{
			  return result;
		}
	}

	public void renderSegments(Render render, StyleBook book,LabelPlacer labelPlacer, MapSurface canvas, int mode, byte clip )
	{
		 if ( canvas == null || book == null )
			    return;

		 if(true==isInRange(mode))
		 {
			   if(render.eventSink!= null)
			   {
				      render.eventSink.add(new DrawEvent(canvas, mapView, this));
			   }

			   GeoRect view = canvas.getBounds( );
			   HitResult result  = null;

			   // Each result is released inside the loop, before the next segment is queried.
			   for(int iCounter=segmentCount-1;iCounter>=0;--iCounter)
			   {
				   MapLayer solidLayer = null;
				   MapLayer holeLayer = null;
				   solidLayer = book.getLayer(segments[iCounter].layerStart);
			       holeLayer  = book.getLayer(segments[iCounter].layerEnd);

			       if(solidLayer!= null)
			       {
			    	  result = buildElement(view,segments[iCounter],clip);
			    	  
			          if(result!= null)
			          {
			               solidLayer.draw(canvas, labelPlacer, this, holeLayer,result);
			          }	 

			       }
				   if(result!= null)
				   {
					    result.release();
					    result = null;
				   }
			   }

			   // The draw event added before the loop is removed once all segments are drawn.
			   if(render.eventSink!= null)
			   {
				   render.eventSink.remove(new DrawEvent(canvas, mapView, this));
			   }
		 }
	}
	
	/**
	 * True when i lies between the inherited mode and group values, both inclusive.
	 */
	private boolean isInRange(long i)
	{
		if (i > group || i < mode) {
			return false;
		} else {
			return true;
		}
	}

}
