/*
 * Draws cached line tiles from MapDataLoader onto a MapSurface in two passes, choosing a detail
 * level from the canvas distance. drawTiles looks up byte buffers in the loader's cache by city,
 * level, a data-type digit and a running chunk number, and hands each buffer to drawTileRecords.
 * drawTileRecords parses a binary header, culls records against the canvas bounds, decodes packed
 * coordinates and colors them from per-style nibbles in the loader's loaded data. Drawing happens
 * only when the shared enabled flag and this instance's visible flag are both set and the loader
 * has both its data and its cache.
 */
package unnamed;

import java.util.Hashtable;

public class TileRenderer extends LayerBase
{
	private MapDataLoader data = null;
	/**
	 * Static, so setEnabled on any instance switches drawing for every TileRenderer; visible below
	 * is per instance.
	 */
	private static boolean overlayEnabled = false;
	
	private boolean visible = false;
	public TileRenderer(MapDataLoader _data)
	{
		index = 5;	
		data = _data;
	}
	
	public boolean getEnabled()
	{
		return overlayEnabled;
	}
	public void setEnabled(boolean v)
	{
		overlayEnabled = v;	
	}
	
	/**
	 * True for distances outside the (10000, 600000] band that drawTiles maps to levels 9 through
	 * 5; e.g. 10000 gives true, 10001 gives false.
	 */
	public static boolean isOutsideRange(int distance) 
	{
		return distance <= 10000 || distance > 600000;
	}
	
	public void setVisible(boolean v)
	{
		visible = v;	
	}
	
	/**
	 * Returns 0 in every case, whether or not anything was drawn.
	 */
	public int drawTiles(MapSurface canvas)
	{
		if (!overlayEnabled) return 0;
		
		if (!visible) return 0;
		if (data.getLoadedData() == null) return 0;		
		if (data.getCache() == null) return 0;		
		
		
		java.util.Hashtable cache = data.getCache();
		
		int level = 0;
		int distance = canvas.getDistance();
		// Picks the cache level from the distance: e.g. 20000 gives 9 and 100000 gives 7; outside
		// (10000, 600000] the level stays 0 and the cache keys below are built with 0.
		if (distance > 10000 && distance <= 30000) level = 9;
		else if (distance > 30000 && distance <= 60000) level = 8;
		else if (distance > 60000 && distance <= 120000) level = 7;
		else if (distance > 120000 && distance <= 250000) level = 6;
		else if (distance > 250000 && distance <= 600000) level = 5;
		
		GeoRect rect = null;
		int sz = 12;
		// Style value passed to the painter in the first pass: 18 up to 25000, 16 up to 35000,
		// otherwise 12; e.g. 30000 gives 16.
		if (distance > 10000 && distance <= 14000) sz = 18;
		else if (distance > 14000 && distance <= 18000) sz = 18;
		else if (distance > 18000 && distance <= 22000) sz = 18;
		else if (distance > 22000 && distance <= 25000) sz = 18;
		else if (distance > 25000 && distance <= 35000) sz = 16;
		else if (distance > 35000 && distance <= 45000) sz = 12;
		
		int k = 0;
		// Chunks are read in pairs, dtype 0 then dtype 1 for the same k, so the loop stops at the
		// first missing key of either kind. This pass paints every record in one fixed color with
		// style sz, and with maxImportance 150, above any 7-bit importance, multi-member groups
		// are drawn merged.
		while (true)
		{
			byte[] cachedData = (byte[])cache.get(data.getCity() + String.valueOf(level) + "0" /*dtype*/ + String.valueOf(k));
			if (cachedData != null)
			{	
				// dtype 0 chunks take the high nibble of each style byte, dtype 1 chunks the low
				// nibble.
				drawTileRecords(cachedData, canvas, true, true, sz, 150);
			}
			else
			{
				break;	
			}
			
			cachedData = (byte[])cache.get(data.getCity() + String.valueOf(level) + "1" /*dtype*/ + String.valueOf(k));
			if (cachedData != null)
			{	
				drawTileRecords(cachedData, canvas, false, true, sz, 150);
			}
			else
			{
				break;	
			}						
			k++;
		}	
		
		
		byte textStyle = 4;
		int maxImportance = 40;
		// Level 9 or 8 keeps style 4 and limit 40; level 7 gives 4 and 60; level 6 gives 3 and 60;
		// level 5 gives 3 and 90; level 0 gives 3 and 60.
		if (level <= 7) { maxImportance = 60; if (level < 7) { textStyle = 3; if (level == 5) maxImportance = 90;} }
		if (distance > 400000) textStyle = 3;
		k = 0;
		// Second pass over the same chunks, drawn after the first and colored from the style data.
		while (true)
		{
			byte[] cachedData = (byte[])cache.get(data.getCity() + String.valueOf(level) + "0" /*dtype*/ + String.valueOf(k));
			if (cachedData != null)
			{	
				drawTileRecords(cachedData, canvas, true, false, textStyle, maxImportance);
			}
			else
			{
				break;	
			}
			
			cachedData = (byte[])cache.get(data.getCity() + String.valueOf(level) + "1" /*dtype*/ + String.valueOf(k));
			if (cachedData != null)
			{	
				drawTileRecords(cachedData, canvas, false, false, textStyle, maxImportance);
			}
			else
			{
				break;	
			}						
			k++;				
		}				
		
		return 0;
	}
	/**
	 * Parses one chunk: 12 header bytes of big-endian 16-bit counts and offsets plus a shift byte,
	 * a 16-byte span rectangle of four ints, then 12 more bytes that are skipped, so records start
	 * at offset 40. Either groups (when type0Count is above 0) or standalone records are drawn,
	 * and an exception inside a record is caught, so only that record is lost.
	 */
	private void drawTileRecords(byte[] buffer, MapSurface canvas, boolean drawFillFsg, boolean textOnly, int textStyle, int maxImportance)
	{
		int k = 0;
		int recordCount = ((int)buffer[k++] << 8 & 65280) | ((int)buffer[k++] & 255);
		
		byte reserved = buffer[k++];
		byte coordumul = buffer[k++];
		int type0Count = ((int)buffer[k++] << 8 & 65280) | ((int)buffer[k++] & 255);
		int type4Count = ((int)buffer[k++] << 8 & 65280) | ((int)buffer[k++] & 255);
		int type0Start = ((int)buffer[k++] << 8 & 65280) | ((int)buffer[k++] & 255);
		int fillFsgStart = ((int)buffer[k++] << 8 & 65280) | ((int)buffer[k++] & 255);
		
		// span
		int spanleft = ByteReader.readInt(buffer, k); k += 4;
		int spanbottom = ByteReader.readInt(buffer, k); k += 4;
		int spanright = ByteReader.readInt(buffer, k); k += 4;			
		int spantop = ByteReader.readInt(buffer, k); k += 4;				
		
		GeoRect spanRect = new GeoRect();
		spanRect.left = spanleft;
		spanRect.bottom = spanbottom;
		spanRect.right = spanright;
		spanRect.top = spantop;
		// The whole chunk is skipped when its span misses the canvas.
		if (!MapSurface.intersects(spanRect, canvas.getBounds())) return;
		
		byte[] styleData = data.getLoadedData();
		
		// Canvas bounds shifted into the span's local frame, so record boxes, which are shorts
		// relative to the span's left and top, compare directly. The culling tests below treat
		// bottom as the larger y.
		int cx = canvas.getBounds().left - spanRect.left;
		int cy = canvas.getBounds().top - spanRect.top;
		int cx2 = canvas.getBounds().right - spanRect.left;
		int cy2 = canvas.getBounds().bottom - spanRect.top;
		
		// skip the rest of the header
		k += 12;
		
		if (type0Count > 0)
		{		
			for (int i = 0; i < type0Count; i++)
			{
				try
				{
					// Each group is 14 bytes: first member index, member count, a byte holding
					// importance in bits 1-7 and the 12-bit flag in bit 0, the offset of the
					// group's merged coordinates, and its box. k moves past all of it before the
					// box test, so skipping a group keeps the cursor aligned.
					int fsgIndex = ((int)buffer[k++] << 8 & 65280) | ((int)buffer[k++] & 255);		
					byte count = buffer[k++];
					
					byte cu = (byte)((buffer[k] & 255) >>> 1 & 255);
					byte storeWidthInShort = (byte)(buffer[k++] & 1); //12-bit or 8-bit 
					int coordInfoIndex = ((int)buffer[k++] << 8 & 65280) | ((int)buffer[k++] & 255);
					
					short box_left = ByteReader.readShort(buffer, k); k += 2;
					short box_bottom = ByteReader.readShort(buffer, k); k += 2;
					short box_right = ByteReader.readShort(buffer, k); k += 2;
					short box_top = ByteReader.readShort(buffer, k); k += 2;
					
					if (!(box_bottom < cy || box_top > cy2 || box_right < cx || box_left > cx2))						
					{
						// lowest non-zero color style among the visible sub records
						byte fillFsgColorStyle = 127;//large number
						// Finds the lowest non-zero style among members whose own box is visible;
						// it stays 127 when none qualifies, which falls through to the default
						// color below.
						for (int j = 0; j < count; j++)
						{	
							//get colorStyleId
							int colorStyleInfoIndex = (int)(j + fsgIndex) * 12 + type0Start;
							// Members are 12-byte records at type0Start + (fsgIndex + j) * 12:
							// bytes 0-1 style id, 2-3 flag and offset, 4-11 box.
							int colorStyleId = ((int)buffer[colorStyleInfoIndex] << 8 & 65280) | ((int)buffer[colorStyleInfoIndex + 1] & 255);
							colorStyleInfoIndex += 4;
							
							short left = ByteReader.readShort(buffer, colorStyleInfoIndex); colorStyleInfoIndex += 2;
							short bottom = ByteReader.readShort(buffer, colorStyleInfoIndex); colorStyleInfoIndex += 2;
							short right = ByteReader.readShort(buffer, colorStyleInfoIndex); colorStyleInfoIndex += 2;
							short top = ByteReader.readShort(buffer, colorStyleInfoIndex); colorStyleInfoIndex += 2;												
							
							if (bottom < cy || top > cy2 || right < cx || left > cx2)
							{
								continue;	
							}
							
							byte colorStyle = 0;
							// Style ids outside 0-9999, or with a zero style byte, give style 0,
							// which never wins.
							if (colorStyleId >= 0 && colorStyleId < 10000 && styleData[colorStyleId] != 0)
							{
								colorStyle = drawFillFsg ? (byte)((int)styleData[colorStyleId] >> 4) : (byte)((int)styleData[colorStyleId] & 15);		
							}
							if (colorStyle != 0 && colorStyle < fillFsgColorStyle || (colorStyle != 0 && fillFsgColorStyle == 0))
							{
								fillFsgColorStyle = colorStyle;	
							}
						}
						
						// A single-member group, or one whose importance exceeds maxImportance, is
						// drawn member by member, each with its own style; otherwise the merged
						// line is drawn with the lowest style. E.g. importance 50 is drawn per
						// member at level 9 (limit 40) but merged at level 5 (limit 90).
						if (count == 1 || cu > maxImportance)	
						{
							
							
							int c = type0Start + fsgIndex * 12;
							for (int j = 0; j < count; j++)
							{
								int colorStyleId = ((int)buffer[c] << 8 & 65280) | ((int)buffer[c + 1] & 255);	
								c += 2;
								byte flag = buffer[c++]; 
								byte storeWidthInShort2 = (byte)(flag & 1); //12-bit 0r 8-bit 
								// The flag byte shifted right by one and masked to a byte is the
								// high byte of the coordinate block offset; the next byte is the
								// low byte.
								int coordInfoIndex2 = (int)(flag >>> 1) << 8 & 65280 | (int)(buffer[c++]) & 255;
												
								short left = ByteReader.readShort(buffer, c); c += 2;
								short bottom = ByteReader.readShort(buffer, c); c += 2;
								short right = ByteReader.readShort(buffer, c); c += 2;
								short top = ByteReader.readShort(buffer, c); c += 2;			
								
								if (bottom < cy || top > cy2 || right < cx || left > cx2)
								{
									continue;	
								}
			
								int coordInfoIndex3 = coordInfoIndex2;
								// Coordinate block: a point count, then per point a low x byte and
								// a low y byte, plus, with the flag set, a third byte whose low
								// nibble is x bits 8-11 and whose high nibble is y bits 8-11.
								byte coordCount2 = buffer[coordInfoIndex3++];
								MapPoint[] coords2 = new MapPoint[coordCount2];
								for (int u = 0; u < coordCount2; u++)
								{
									int bx = buffer[coordInfoIndex3++] & 255; //bx is 8-bit coordinates
									int by = buffer[coordInfoIndex3++] & 255; //by is 8-bit coordinates
									if (storeWidthInShort2 == 1)
									{
										byte d = buffer[coordInfoIndex3++];
										bx = ((int)(d) & 15) << 8 | bx;
										by = ((int)(d & 240) >>> 4) << 8 | by;
									}
		
									// Points are shifted left by the header shift and offset by
									// the span origin plus the record's left and top; e.g. bx
									// 0x134 (308) with shift 2 gives 1232 before the offsets.
									coords2[u] = new MapPoint((bx << coordumul) + spanRect.left + left, (by << coordumul) + spanRect.top + top);
								}	
				
								byte colorStyle = 0;
								if (colorStyleId >= 0 && colorStyleId < 10000 && styleData[colorStyleId] != 0)
								{
									colorStyle = drawFillFsg ? (byte)((int)styleData[colorStyleId] >> 4) : (byte)((int)styleData[colorStyleId] & 15);	
								}
				
								int lineColor = 12632256;
								// Styles 1-2 share a color, 3-4 share another, and 5 has its own;
								// any other value keeps the default.
								switch (colorStyle)
								{
									case 1: lineColor = getMidColor(); break;
									case 2: lineColor = getMidColor();  break;				
									case 3: lineColor = getAlertColor(); break; 
									case 4: lineColor =  getAlertColor(); break;							
									case 5:	lineColor = getHighlightColor(); break;
								}
				
								// In the first pass the style color is ignored and a fixed color
								// is used.
								if (textOnly)
								{
									canvas.getPainter().setColor(textStyle, 15263719);
								}
								else
								{
									canvas.getPainter().setColor(textStyle, lineColor);	
								}
								
																		
								// Drawing failures are dropped so the next member still draws.
								try { canvas.drawPoints(coords2, coords2.length, true); }
								catch (Exception ex) {}
							}	
							
							
							
						}
						else
						{
							// draw the whole group as one line
							byte coordCount = buffer[coordInfoIndex++];
							MapPoint[] coords = new MapPoint[coordCount];
							for (int u = 0; u < coordCount; u++)
							{
								int bx = buffer[coordInfoIndex++] & 255; //bx is 8-bit coordinates
								int by = buffer[coordInfoIndex++] & 255; //by is 8-bit coordinates
								if (storeWidthInShort == 1)
								{
									byte d = buffer[coordInfoIndex++];
									bx = ((int)(d) & 15) << 8 | bx;
									by = ((int)(d & 240) >>> 4) << 8 | by;
								}
	
								coords[u] = new MapPoint((bx << coordumul) + spanRect.left + box_left, (by << coordumul) + spanRect.top + box_top);
							}
							
							int lineColor = 12632256;
							// The merged line takes the lowest visible member style found above.
							switch (fillFsgColorStyle)
							{
								case 1: lineColor = getMidColor(); break;
								case 2: lineColor = getMidColor();  break;				
								case 3: lineColor = getAlertColor(); break; 
								case 4: lineColor =  getAlertColor(); break;							
								case 5:	lineColor = getHighlightColor(); break;
							}
							
							if (textOnly)
							{
								canvas.getPainter().setColor(textStyle, 15263719);
							}
							else
							{
								canvas.getPainter().setColor(textStyle, lineColor);	
							}
							
							try { canvas.drawPoints(coords, coords.length, true); }
							catch (Exception ex) {}
						}				
					}
				}
				catch (Exception ex) {}
			}		
		}
		else
		{
			// Without groups, type4Count standalone 12-byte records follow the header, laid out
			// like group members; k advances past each record before its box test.
			for (int i = 0; i < type4Count; i++)
			{
				try
				{
					int colorStyleId = ((int)buffer[k] << 8 & 65280) | ((int)buffer[k + 1] & 255);	
					k += 2;
					byte flag = buffer[k++]; 
					byte storeWidthInShort2 = (byte)(flag & 1); //12-bit 0r 8-bit 
					int coordInfoIndex2 = (int)(flag >>> 1) << 8 & 65280 | ((int)buffer[k++]) & 255;
									
					short left = ByteReader.readShort(buffer, k); k += 2;
					short bottom = ByteReader.readShort(buffer, k); k += 2;
					short right = ByteReader.readShort(buffer, k); k += 2;
					short top = ByteReader.readShort(buffer, k); k += 2;			
									
					
					if (bottom < cy || top > cy2 || right < cx || left > cx2)
					{
						continue;	
					}
					
					int coordInfoIndex3 = coordInfoIndex2;
					byte coordCount2 = buffer[coordInfoIndex3++];
					MapPoint[] coords2 = new MapPoint[coordCount2];
					for (int j = 0; j < coordCount2; j++)
					{
						int bx = buffer[coordInfoIndex3++] & 255; //bx is 8-bit coordinates
						int by = buffer[coordInfoIndex3++] & 255; //by is 8-bit coordinates
						if (storeWidthInShort2 == 1)
						{
							byte d = buffer[coordInfoIndex3++];
							bx = ((int)(d) & 15) << 8 | bx;
							by = ((int)(d & 240) >>> 4) << 8 | by;
						}
		
						coords2[j] = new MapPoint((bx << coordumul) + spanRect.left + left, (by << coordumul) + spanRect.top + top);
					}
					
				
					byte colorStyle = 0;
					
					if (colorStyleId >= 0 && colorStyleId < 10000 && styleData[colorStyleId] != 0)
					{
						colorStyle = drawFillFsg ? (byte)((int)styleData[colorStyleId] >> 4) : (byte)((int)styleData[colorStyleId] & 15);	
					}
					
					int lineColor = 12632256;
					switch (colorStyle)
					{
						case 1: lineColor = getMidColor(); break;
						case 2: lineColor = getMidColor();  break;				
						case 3: lineColor = getAlertColor(); break; 
						case 4: lineColor =  getAlertColor(); break;							
						case 5:	lineColor = getHighlightColor(); break;
					}
					
					if (textOnly)
					{
						canvas.getPainter().setColor(textStyle, 15263719);
					}
					else
					{
						canvas.getPainter().setColor(textStyle, lineColor);	
					}
						
					
					try { canvas.drawPoints(coords2, coords2.length, true); }
					catch (Exception ex) {}

				}
				catch (Exception ex) {}
			}
		}
		
	}
	
	/**
	 * mapStyleMode 0 follows AppConfig.getDayPeriod(); any other value is used as the mode
	 * directly. The color getters below pick their first color when the mode is 1.
	 */
	private int getColorMode()
	{
		int dayPeriod = 0;
		if (AppConfig.mapStyleMode == 0)
		{
			dayPeriod = AppConfig.getDayPeriod();
		}
		else
		{
			dayPeriod = AppConfig.mapStyleMode;
		}
		
		return dayPeriod;
	} 
	
	
	private int getHighlightColor()
	{
		return getColorMode() == 1 ? 0x3BD11 : 0x237E29;	
	}
	
	private int getMidColor()
	{
		return getColorMode() == 1 ? 0xE30505: 0xE30505;	
	}
	
	private int getAlertColor()
	{
		return getColorMode() == 1 ? 0xFEB300 : 0xD6A228;		
	}
}
