/*
 * Parses one styling layer from a tile byte buffer and draws the hit-test entries that match its
 * kind. read() decodes a header, up to 18 style records of one kind (symbol, line, area or text)
 * and, unless there is exactly one record, an 18-slot table mapping zoom indices to those records.
 * draw() picks the record for the canvas distance through itemAt() and, when given, a text record
 * from a background layer. drawEntry() then walks the HitResult entries whose kind equals the
 * layer kind and renders them. read() must run before draw(), since itemAt() relies on
 * header.multiple and items.
 */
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
		// A null buffer or zero length consumes nothing and leaves the layer unparsed.
		if(b == null) return 0;
		if(l==0) return 0;
		int n = o;
		
		// The code is the int at the layer start, and kind is the int at offset 4 truncated to a
		// byte.
		header.code = TileBytes.readInt(b, n);
		header.kind = (byte)TileBytes.readInt(b, n+4);
				
		// after each layer structure there are 18 integers
		// these integers are index of sub structure in this layer
		// and if index == -1 there is no sub structure on that index 

		// go over structure and look for substructure
		int substructOffset = n + 140;
		

		// The record count sits 140 bytes into the layer, and the records follow it directly.
		n = substructOffset;
		int items = TileBytes.readInt(b, n);
		n += 4;
		
		// At most 18 records are kept; any further counted records are never parsed.
		BaseRecord records[] = new BaseRecord[18];	
	
		// first parse layer elements
		for(int i=0; i < items && i < records.length; i++)
		{
			// This is the remaining length of this layer's slice, l minus the bytes already used;
			// for example o=100, l=500, n=244 gives 356.
			int bytesLeft = l - n + o;
			
			// An unknown kind leaves records[i] null and n unchanged.
			switch((int)header.kind)
			{
				case 1:
				{
					SymbolStyle sw = new SymbolStyle();
					n += sw.parseHeader(b, n, bytesLeft);
					records[i] = sw;
				}
				break;
				
				case 2:
				{
					LineStyle w = new LineStyle();
					n += w.parse(b, n, bytesLeft );
					records[i] = w;
				}
				break;
				
				case 3:
				{
					AreaStyle w = new AreaStyle();
					n += w.parse(b, n, bytesLeft );
					records[i] = w;
				}
				break;
				
				case 4:
				{
					TextStyleRecord w = new TextStyleRecord();
					n += w.parseRecord(b, n, bytesLeft );
					// Text records get the small size for codes 400010 to 400017, 400001, 400002
					// and 400039, and the large size for any other code.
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
			// Exactly one record makes the layer single. Zero or several records take the multiple
			// branch and read the index table.
			header.multiple = false;
			singleItem = records[0];
		}			
		else
		{
			// Slot i of the table gives the record index used for zoom index i.
			int index[] = new int [18]; 
			for(int i=0;  i<18; i++)
			{
				index[i]= TileBytes.readInt(b, n + i*4);
			}
													
			header.multiple = true;
			this.items = new BaseRecord[18];
			for(int i=0; i<18; i++)
			{
				// Slot values of -1 (0xFFFFFFFF), any other negative value, or 18 and above leave
				// the slot empty. An index beyond the parsed record count also yields null,
				// because those records were never filled.
				if(index[i] == 0xFFFFFFFF || index[i] < 0 || index[i] >= records.length)
					this.items[i] = null;
				else
					this.items[i] = records[ index[i]];					
			}			
		}
		
		// The 72-byte index table is skipped in both branches, so the byte count returned includes
		// it even for single layers.
		n += 18 * 4;
		return n - o;
	}
   
	
	/**
	 * Uses the canvas distance as the zoom for choosing both this layer's record and the back
	 * layer's record. The back layer must be a text-kind layer, because its record is cast to
	 * TextStyleRecord. Nothing is drawn when canvas or layer is null.
	 */
	public void draw(MapSurface canvas, LabelPlacer labelPlacer, TileLayer layer, MapLayer backLayer, HitResult hit)	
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
		 
	 	drawEntry( canvas, labelPlacer, item, shadowItem, layer, hit);
	}
	
	
	
  
	
	/**
	 * Draw layer structure.
	 * @param canvas
	 * @param layer
	 */
	void drawEntry(MapSurface canvas, LabelPlacer labelPlacer, BaseRecord record, TextStyleRecord backrec, TileLayer layer, HitResult hit)
	{
		// parse canvas object.
		Painter lpainter = canvas.getPainter();
		// Renders record against every hit entry whose kind equals the layer kind: 1 symbols, 2
		// lines, 3 areas; any other kind draws nothing. record must belong to header.kind, since
		// it is cast to that kind's style class.
		ViewTransform tf = canvas.getTransform();
		GeoRect mapBounds = canvas.getBounds();
		Rect viewport = canvas.getViewport();
		LabelPlacer placer = null;
		
		byte font = 0;
		byte fontsize = 0;
		short fontflags = 0;
		
		// A placer and font settings are taken only when the tile layer is enabled and a back text
		// record exists; otherwise font, size and flags stay zero.
		boolean draw_text = layer.enabled;
		if(backrec != null && draw_text)
		{
			placer = labelPlacer;
			font = (byte) backrec.textStyle.fontId; 
			fontsize = backrec.textStyle.size;
			fontflags = backrec.textStyle.flags;
		}
				
		switch(this.header.kind)
		{
			case 1:
			{
				SymbolStyle w = (SymbolStyle)record;
				
				// With text disabled the placer is still used, so icons go through it. placer
				// stays null only when text is enabled but there is no back record, and then
				// symbols are painted directly.
				if( placer == null)				
				{
					if(false == draw_text)
						placer = labelPlacer;			
				}
											
				if( placer == null )
				{
					lpainter.setPenColor(w.style.symbolColor);
					lpainter.setBackColor(w.style.symbolBackground);
					lpainter.setWidth(w.style.length);					
	
					byte stylecode = w.style.type;						
					// symbols are drawn only for style code 1
					if( 0 != stylecode && 1 == stylecode)
					{
						// Every loop step calls hit.next() before continuing, otherwise the same
						// entry would be read again and the loop would not advance.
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
							// Entries outside the map bounds are skipped before any screen
							// transform.
							if( false == inBounds(pos, mapBounds) )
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
						if( false == inBounds(pos, mapBounds) )
						{
							hit.next();
							entry = null;
							continue;
						}
					
						Point spos = new Point();
						Point sprt = new Point();
						
						tf.transformIntoPoint(pos, spos);	
						
						Point size = new Point();
						// The symbol size and level are passed to the placer as the icon's x and y
						// extent.
						size.x = w.style.symbolSize;
						size.y = w.style.level;
						// With text off, the flags are zero, so the icon gets mode 0. An empty
						// label also falls back to an icon. 0xF0 keeps only the upper four flag
						// bits.
						if(draw_text )
						{
							int len = entry.label.length();
							if(len != 0)
							{
								Point sizeL = new Point();							
								// The label box is a square of the font size; for example, font
								// size 12 gives 12 by 12.
								sizeL.x =  fontsize;           
								sizeL.y =  fontsize;
								placer.drawLabel( font, spos, size, sizeL, entry.label, len, w, backrec);
							}
							else
								placer.drawIcon( font, spos, size, 0xF0 & fontflags, w );
						}
						else
							placer.drawIcon( font, spos, size, 0xF0 & fontflags, w );
						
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
				LineStyle w = (LineStyle)record;
									
				int n = w.count;
				// Each of the style's count entries is a separate stroke pass, and every pass
				// rereads all hit entries. A road style with 2 entries is therefore stroked twice,
				// in entry order.
				for(int i=0; i<n; i++)
				{							
					lpainter.setPenColor(w.entries[i].color);
					lpainter.setBackColor(w.entries[i].background);
					
					// The pen style changes only for mode 0 entries, and only type 7 passes its
					// dash pattern.
					if( 0 == w.entries[i].mode )
					{

						if( w.entries[i].type == 7  )
							lpainter.setStyle( w.entries[i].color, w.entries[i].type , w.entries[i].width, w.entries[i].pattern);
						else
							lpainter.setStyle( w.entries[i].color, w.entries[i].type , w.entries[i].width, null);
					}
					
					Point size = new Point();

					// The label box is the font size plus 4 on each axis; for example, font size
					// 10 gives 14 by 14.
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
		 					
		 					// Type 5 entries are not stroked but keep showIcons true, so names can
		 					// still be placed; for other types the result of drawPoints decides.
		 					if( 5 != w.entries[i].type )
		 					{
		 						showIcons = canvas.drawPoints( cr.points, cr.pointCount, true);
							}
		 					
		 					boolean slopes = false;
		 					
		 					// Any view tilt makes name placement treat the line as sloped.
		 					if( tf.getTilt() != 0 )
		 						slopes = true;
		 					
		 					if( draw_text && showIcons )
		 					{
			 					if( placer != null)
			 					{
			 						// Names are placed only during the first stroke pass, so a
			 						// line with several passes is labelled once.
			 						if( 0 == i)
			 						{			 	
			 							int len = entry.label.length();			 
			 							if(len != 0)
			 							{
					 						// 0x8F clears bits 4 to 6. If no remaining bit is set,
					 						// the name is drawn straight with width fontsize times
					 						// label length (10 × 8 characters = 80); otherwise it
					 						// follows the line.
					 						byte fopt2 = (byte)(0x8F & fontflags);
					 				 		if( 0 == fopt2)
					 				 		{
					 				 			size.x = fontsize;           
					 				 			size.x *= entry.label.length();
					 				 			
					 				 			placer.drawRoadName(cr.points, cr.pointCount, slopes, mapBounds, viewport, tf,	
					 				 					font, size, entry.label, entry.label.length(), backrec);
					 				 		}
					 				 		else
					 				 		{
					 				 			placer.drawRoadNameAlong( cr.points, cr.pointCount, slopes, mapBounds, viewport, 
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
				
				// hit.first() restarts the entries on each pass, while hit.end() runs once after
				// all passes.
				hit.end();
			}
			break;
			
			case 3:
			{			
				// Hole cells are collected during the pass and drawn afterwards, so they paint
				// over the filled outer cells.
				Vector holeCells = new Vector();
				
								
				AreaStyle sw = (AreaStyle)record;
				// The outline style comes from the first list entry unless the list is missing or
				// empty or that entry has type 5; in those cases it falls back to style (0, 5, 1,
				// no pattern).
				if (null != sw.list && sw.list.count > 0 && sw.list.entries[0].type != 5)
					lpainter.setStyle( sw.list.entries[0].color, sw.list.entries[0].type , sw.list.entries[0].width, sw.list.entries[0].pattern );
				else
					lpainter.setStyle( 0, 5, 1, null); 
				
				
				// style.mode serves as the back colour here and later as the pen and fill colour
				// for holes.
				lpainter.setBackColor(sw.style.mode);
				// A fill is set only when the style width is 0. Fill types 0 and 1 drop the
				// pattern.
				if( 0 == sw.style.width)					
				{					
					byte ttype = sw.style.type;
					if( ttype == 1 || ttype == 0 )
						lpainter.setFill(sw.style.color, sw.style.type, null);
					else
						lpainter.setFill(sw.style.color, sw.style.type, sw.style.pattern);					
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
				 			
			 			if(cr.isHole == false)
			 				canvas.drawCell(cr.points, cr.pointCount, true, cr.edges);
			 			else
			 			{
			 				// A new CellRef with no source keeps references to the hole's points
			 				// and edges until the second pass.
			 				CellRef pc = new CellRef(null);
			 				
			 				pc.pointCount = cr.pointCount;
			 				pc.points = cr.points;
			 				pc.edges = cr.edges;
			 		
			 				holeCells.addElement( pc );
					
			 				pc = null;
			 			}
			 		}
			 		
					hit.next();
					entry = null;
				}
				hit.end();
	
								
				if(holeCells.size() > 0)
				{
					// Holes are drawn with style.mode as both pen and fill colour and fill type 0,
					// covering the fill drawn beneath them.
					lpainter.setStyle( sw.style.mode , 5, 1, null);
					lpainter.setFill(sw.style.mode, 0, null);
					
					int n = holeCells.size();
					for(int h=0; h<n; h++)
					{
						CellRef pc = (CellRef)holeCells.elementAt(h);	
						canvas.drawCell(pc.points, pc.pointCount, true, pc.edges);
						pc = null;
					}					
				}
			}
			break;
			
			default:
				break;
			
		}
	}
	
	
	
	
	/**
	 * Single layers return singleItem for any zoom. Multiple layers map zoom to a slot and return
	 * it if set; otherwise they search upward first, then downward. For example, with slot 5 empty
	 * and slots 3 and 9 set, slot 9 wins even though 3 is closer. Returns null when every slot is
	 * empty.
	 */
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
	
	
 
		
	/**
	 * The test is inclusive on all four edges and treats top as the smaller y.
	 */
	boolean inBounds( MapPoint pt, GeoRect r)
	{
		return 	(pt.y >= r.top) &&
				(pt.x >= r.left) &&
				(pt.y <= r.bottom) && 
				(pt.x <= r.right);
	}

}
