package unnamed;

import java.util.Vector;

public class MapLayer
{
	
	StyleBook context;
	MapHeader header;	
	BaseRecord singleItem;
	BaseRecord items[];
			
	public MapLayer(StyleBook context)
	{
		this.context = context;
		header = new MapHeader();
	}

	/**
	*	At this level items within layer are parsed. There are two kinds of layers: multiple and single.
	*	Multiple layers have an array of items, and this array is indexed by every zoom level.
	*	 
	*/
	int read( byte b[], int o, int l)
	{
		if(b == null) return 0;
		if(l==0) return 0;
		int n = o;
		
		header.code = ByteReader2.readInt(b, n);
		header.kind = (byte)ByteReader2.readInt(b, n+4);
				
		// after each layer structure there are 18 integers
		// these integers are index of sub structure in this layer
		// and if index == -1 there is no sub structure on that index 

		// go over structure and look for substructure
		int substructOffset = n + 140;
		

		n = substructOffset;
		int items = ByteReader2.readInt(b, n);
		n += 4;
		
		BaseRecord records[] = new BaseRecord[18];	
	
		// first parse layer elements
		for(int i=0; i < items && i < records.length; i++)
		{
			int LENGTH = l - n + o;
			
			switch((int)header.kind)
			{
				case 1:
				{
					StyleWidget sw = new StyleWidget();
					n += sw.parseHeader(b, n, LENGTH);
					records[i] = sw;
				}
				break;
				
				case 2:
				{
					ListWidget w = new ListWidget();
					n += w.parse(b, n, LENGTH );
					records[i] = w;
				}
				break;
				
				case 3:
				{
					BoxWidget w = new BoxWidget();
					n += w.parse(b, n, LENGTH );
					records[i] = w;
				}
				break;
				
				case 4:
				{
					TextStyleRecord w = new TextStyleRecord();
					n += w.parseRecord(b, n, LENGTH );
					if( (header.code >= 400010 && header.code <= 400017 ) || header.code == 400001 || header.code == 400002 || header.code == 400039  )
		 		 		w.textStyle.size = TextStyleRecord.SIZE_SMALL;
		 			else
		 		 		w.textStyle.size = TextStyleRecord.SIZE_LARGE;
					records[i] = w;
				}
				break;
			}
		}
		// now litera array of integers
		if(items == 1)
		{
			header.multiple = false;
			singleItem = records[0];
		}			
		else
		{
			int index[] = new int [18]; 
			for(int i=0;  i<18; i++)
			{
				index[i]= ByteReader2.readInt(b, n + i*4);
			}
													
			header.multiple = true;
			this.items = new BaseRecord[18];
			for(int i=0; i<18; i++)
			{
				if(index[i] == 0xFFFFFFFF || index[i] < 0 || index[i] >= records.length)
					this.items[i] = null;
				else
					this.items[i] = records[ index[i]];					
			}			
		}
		
		n += 18 * 4;
		return n - o;
	}
   
	
	public void draw(Canvas2 canvas, LabelPlacer route, RouteLayer layer, MapLayer backLayer, HitResult hit)	
	{	
		
		if(canvas == null) return;
		if(layer == null) 
		{
			return;
		}
		
		
		int m = canvas.getDistance();
		BaseRecord item = itemAt(m);
		TextStyleRecord shadowItem = null;
		if( backLayer != null )
		{
			shadowItem = (TextStyleRecord)backLayer.itemAt(m);
		}
		 
	 	drawEntry( canvas, route, item, shadowItem, layer, hit);
	}
	
	
	
  
	
	/**
	 * Draw layer structure.
	 * @param canvas
	 * @param layer
	 */
	void drawEntry(Canvas2 canvas, LabelPlacer route, BaseRecord record, TextStyleRecord backrec, RouteLayer layer, HitResult hit)
	{
		// parse canvas object.
		Painter lpainter = canvas.getPainter();
		ViewTransform tf = canvas.getTransform();
		Rect2 odVP = canvas.getBounds();
		Rect viewport = canvas.getViewport();
		LabelPlacer labelroute = null;
		
		byte font = 0;
		byte fontsize = 0;
		short fontflags = 0;
		
		boolean draw_text = layer.enabled;
		if(backrec != null && draw_text)
		{
			labelroute = route;
			font = (byte) backrec.textStyle.color; 
			fontsize = backrec.textStyle.size;
			fontflags = backrec.textStyle.flags;
		}
				
		switch(this.header.kind)
		{
			case 1:
			{
				StyleWidget w = (StyleWidget)record;
				
				if( labelroute == null)				
				{
					if(false == draw_text)
						labelroute = route;			
				}
											
				if( labelroute == null )
				{
					lpainter.setAlign(w.style.symbolColor);
					lpainter.setY(w.style.symbolBackground);
					lpainter.setWidth(w.style.length);					
	
					byte stylecode = w.style.type;						
					// symbols are drawn only for style code 1
					if( 0 != stylecode && 1 == stylecode)
					{
						hit.first();
						while(hit.isExhausted() == false)
						{
							LabelInfo entry = hit.readLabel();
							if( entry.kind != 1)
							{
								hit.next();
								entry = null;
								continue;
							}
							
							MapPoint pos = entry.point;				
							if( false == inBounds(pos, odVP) )
							{
								hit.next();
								entry = null;
								continue;
							}
							
							Point spos = new Point();
							tf.transformIntoPoint(pos, spos);
							
							context.getStore().drawSymbol(w.style.symbolId, lpainter, spos, w.style.label );
							
							hit.next();
							entry = null;
							pos = null;
							spos = null;
						}
						hit.end();
					}
				}
				else
				{
					hit.first();
					while(hit.isExhausted() == false)
					{
						LabelInfo entry = hit.readLabel();
						if( entry.kind != 1)
						{
							hit.next();
							entry = null;
							continue;
						}
						
						MapPoint pos = entry.point;									
						if( false == inBounds(pos, odVP) )
						{
							hit.next();
							entry = null;
							continue;
						}
					
						Point spos = new Point();
						Point sprt = new Point();
						
						tf.transformIntoPoint(pos, spos);	
						
						Point size = new Point();
						size.x = w.style.symbolSize;
						size.y = w.style.level;
						if(draw_text )
						{
							int len = entry.label.length();
							if(len != 0)
							{
								Point sizeL = new Point();							
								sizeL.x =  fontsize;           
								sizeL.y =  fontsize;
								labelroute.drawLabel( font, spos, size, sizeL, entry.label, len, w, backrec);
							}
							else
								labelroute.drawIcon( font, spos, size, 0xF0 & fontflags, w );
						}
						else
							labelroute.drawIcon( font, spos, size, 0xF0 & fontflags, w );
						
						entry = null;
						pos = null;
						spos = null;
						sprt = null;
						
						hit.next();
					}
					hit.end();
				}				
			}
			break;
			
			case 2:
			{				
				ListWidget w = (ListWidget)record;
									
				int n = w.count;
				for(int i=0; i<n; i++)
				{							
					lpainter.setAlign(w.entries[i].align);
					lpainter.setY(w.entries[i].y);
					
					if( 0 == w.entries[i].mode )
					{

						if( w.entries[i].title == 7  )
							lpainter.setStyle( w.entries[i].align, w.entries[i].title , w.entries[i].height, w.entries[i].flags);
						else
							lpainter.setStyle( w.entries[i].align, w.entries[i].title , w.entries[i].height, null);
					}
					
					Point size = new Point();

					size.x =  fontsize + 4;
					size.y =  fontsize + 4;
					 					
					
					hit.first();
					while(hit.isExhausted() == false)
					{
						LabelInfo entry = hit.readLabel();
						if( entry.kind != 2)
						{
							hit.next();
							entry = null;
							continue;
						}
					
		 				int lth = entry.cells.length;
		 				
		 				for(int k=0; k<lth; k++)
		 				{
		 					int delta = 0;
		 					
		 					CellRef cr = entry.cells[k];				
		 					
		 					boolean showIcons = true;
		 					
		 					if( 5 != w.entries[i].title )
		 					{
		 						showIcons = canvas.drawPoints( cr.rects, cr.index, true);
							}
		 					
		 					boolean slopes = false;
		 					
		 					if( tf.getZoom() != 0 )
		 						slopes = true;
		 					
		 					if( draw_text && showIcons )
		 					{
			 					if( labelroute != null)
			 					{
			 						if( 0 == i)
			 						{			 	
			 							int len = entry.label.length();			 
			 							if(len != 0)
			 							{
					 						byte fopt2 = (byte)(0x8F & fontflags);
					 				 		if( 0 == fopt2)
					 				 		{
					 				 			size.x = fontsize;           
					 				 			size.x *= entry.label.length();
					 				 			
					 				 			labelroute.drawRoadName(cr.rects, cr.index, slopes, odVP, viewport, tf,	
					 				 					font, size, entry.label, entry.label.length(), backrec);
					 				 		}
					 				 		else
					 				 		{
					 				 			labelroute.drawRoadNameAlong( cr.rects, cr.index, slopes, odVP, viewport, 
					 				 					tf, font, size, entry.label, entry.label.length(), backrec);
					 				 		}
			 							}
			 						}
			 					}
		 					}
		 				}
					
						hit.next();
						entry = null;
					}
					
				}
				
				hit.end();
			}
			break;
			
			case 3:
			{			
				Vector sap = new Vector();
				
								
				BoxWidget sw = (BoxWidget)record;
				if (null != sw.list && sw.list.count > 0 && sw.list.entries[0].title != 5)
					lpainter.setStyle( sw.list.entries[0].align, sw.list.entries[0].title , sw.list.entries[0].height, sw.list.entries[0].flags );
				else
					lpainter.setStyle( 0, 5, 1, null); 
				
				
				lpainter.setY(sw.style.mode);
				if( 0 == sw.style.height)					
				{					
					byte ttype = sw.style.title;
					if( ttype == 1 || ttype == 0 )
						lpainter.setMode(sw.style.align, sw.style.title, null);
					else
						lpainter.setMode(sw.style.align, sw.style.title, sw.style.flags);					
				}
									
				hit.first();
				while(hit.isExhausted() == false)
				{
					LabelInfo entry = hit.readLabel();
					if( entry.kind != 3)
					{
						hit.next();
						entry = null;
						continue;
					}
					
			 		int lth = entry.cells.length;
			 		
			 		for(int k=0; k<lth; k++)				 		
			 		{
			 			CellRef cr = entry.cells[k];
				 			
			 			if(cr.hasShape == false)
			 				canvas.drawCell(cr.rects, cr.index, true, cr.data);
			 			else
			 			{
			 				CellRef pc = new CellRef(null);
			 				
			 				pc.index = cr.index;
			 				pc.rects = cr.rects;
			 				pc.data = cr.data;
			 		
			 				sap.addElement( pc );
					
			 				pc = null;
			 			}
			 		}
			 		
					hit.next();
					entry = null;
				}
				hit.end();
	
								
				if(sap.size() > 0)
				{
					lpainter.setStyle( sw.style.mode , 5, 1, null);
					lpainter.setMode(sw.style.mode, 0, null);
					
					int n = sap.size();
					for(int u5=0; u5<n; u5++)
					{
						CellRef pc = (CellRef)sap.elementAt(u5);	
						canvas.drawCell(pc.rects, pc.index, true, pc.data);
						pc = null;
					}					
				}
			}
			break;
			
			default:
				break;
			
		}
	}
	
	
	
	
	public BaseRecord itemAt( int zoom)
	{
		if( header.multiple)
		{
			int n = ZoomLevels.getZoomIndex( zoom );
			
			// we will look for first non-null unit in array.
			// first in direction of increase, then in direction of decrease.
			
			if( items[n] != null) 
				return items[n];
			else
			{
				for(int i = n + 1; i<18; i++)
				{
					if( items[i] != null)
						return items[i];
				}
				
				for(int i=n-1; i>=0; i--)
				{
					if(items[i] != null)
						return items[i];
				}
			}
			
			return null;
		}
		else
			return singleItem;
	}
	
	
 
		
	boolean inBounds( MapPoint pt, Rect2 r)
	{
		return 	(pt.y >= r.top) &&
				(pt.x >= r.left) &&
				(pt.y <= r.bottom) && 
				(pt.x <= r.right);
	}

}
