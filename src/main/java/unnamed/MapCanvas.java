package unnamed;

import java.util.Timer;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The map canvas the map screens show: the vector map (Render over a MapView fed by
 * two TileCaches), the POI bubbles, the live traffic overlay, the own position, a
 * cursor at the centre, and a status line for place names, messages and the loading
 * animation. One canvas serves every map screen.
 */
public class MapCanvas extends Widget implements CacheListener {
	/** the map canvas, made by the first map screen */
	public static MapCanvas instance = null;

	/** the map screen showing the canvas */
	public RouteMapScreen screen;

	/** bounds of the cities with a live traffic service, in map units: left, top, right, bottom */
	private static final int[][] TRAFFIC_CITIES = { { 11540000, 3940000, 11760000, 4110000 },
			{ 12080000, 3060000, 12220000, 3190000 } };
	private static final String[] TRAFFIC_CITY_NAMES = { "beijing", "shanghai" };

	private final Render render = new Render();
	private final TileCache tiles;
	private final TileCache baseTiles;
	private final MapView mapView;
	private final MapObjectLayer objects = new MapObjectLayer();
	private TileRenderer traffic = null;
	/** the live traffic loader the overlay draws from */
	private MapDataLoader loader = null;
	private boolean refreshing = false;
	private MapPoint selected = null;
	private MapPoint position = null;
	private String message = null;
	private String label = null;
	private Timer loadingTimer = null;

	public MapCanvas() {
		StyleBook.loadModeDataFile();
		CacheConfig nav = new CacheConfig();
		// The nav tile cache gets three times the maxBytes of the base map cache.
		nav.maxBytes = 150000;
		nav.kind = 1;
		tiles = new TileCache(AppConfig.appPath, nav, "nav", this);
		CacheConfig base = new CacheConfig();
		base.maxBytes = 50000;
		base.kind = 0;
		baseTiles = new TileCache(AppConfig.appPath, base, "base", this, tiles);
		// the tile layers draw from slot 1, the base map fills slot 0
		mapView = new MapView(tiles, 1);
		mapView.setDataSource(baseTiles, 0);
		// The traffic overlay exists only with a navigator and its data loader. traffic and loader
		// are set together, so every traffic path checks traffic or loader for null.
		if (AppConfig.navigator != null && AppConfig.navigator.dataLoader != null) {
			loader = AppConfig.navigator.dataLoader;
			traffic = new TileRenderer(loader);
			traffic.setVisible(true);
			mapView.addOverlay(traffic);
		}
		mapView.addOverlay(objects);
		// the current place (the "ic" the splash screen loads, by default Jianguomen)
		int[] home = CoordCodec.decode(AppConfig.positionIcode != null ? AppConfig.positionIcode : "9f11c774533e");
		mapView.getCenter().x = home[0];
		mapView.getCenter().y = home[1];
	}

	/** At the program's end: stops the canvas' loading animation timer. */
	public static void flush() {
		if (instance != null) {
			instance.stopLoading();
		}
	}

	public MapView getMapView() {
		return mapView;
	}

	public MapObjectLayer getObjects() {
		return objects;
	}

	/** The view range (the scale denominator; smaller is closer). */
	public int getZoom() {
		return mapView.getViewRange();
	}

	public void setZoom(int viewRange) {
		try {
			mapView.setViewRange(viewRange);
		} catch (ApiException e) {
			// no view size yet: the range is kept and applied on the first paint
		}
		// The city is updated before loader.refresh, so a fetch after zooming targets the city now
		// in view.
		cityChanged();
		if (refreshing && loader != null) {
			// back in the traffic's range of scales: the loader fetches if it is due
			loader.refresh();
		}
		refresh();
	}

	/** Zooms in (one step closer) or out along ZoomLevels' scales. */
	public void zoom(boolean in) {
		// Steps past index 0 or 17 are ignored, so zooming at either end does nothing.
		int i = ZoomLevels.getZoomIndex(getZoom()) + (in ? 1 : -1);
		if (i >= 0 && i <= 17) {
			setZoom(ZoomLevels.getScale(i));
		}
	}

	public MapPoint getCenter() {
		return mapView.getCenter();
	}

	public void setCenter(MapPoint center) {
		mapView.setCenter(center.x, center.y);
		cityChanged();
		refresh();
	}

	/** The own position, drawn with the pin (the map follows it only while guiding: Tracker). */
	public void setPosition(int x, int y) {
		position = new MapPoint(x, y);
		refresh();
	}

	/** The point chosen on the map (the cursor's position when it was chosen). */
	public MapPoint getSelectedPoint() {
		if (selected == null) {
			// Lazily takes a copy of the centre. Later panning does not move it until
			// setSelectedPoint(null) clears it.
			selected = new MapPoint(getCenter());
		}
		return selected;
	}

	public void setSelectedPoint(MapPoint point) {
		// Stores a copy, so later edits to the caller's point do not move the selection.
		selected = point == null ? null : new MapPoint(point);
	}

	/** Shows a status text (place name, message, error) over the map. */
	public void showMessage(String text) {
		message = text;
		refresh();
	}

	/** Starts the loading animation in the status line. */
	public void startLoading() {
		// Stops any running timer first, so only one animator runs. The animator starts at once
		// and repeats every 500 ms.
		stopLoading();
		loadingTimer = new Timer();
		loadingTimer.schedule(new LoadingAnimator(this), 0, 500);
	}

	/** Stops the loading animation. */
	public void stopLoading() {
		if (loadingTimer != null) {
			loadingTimer.cancel();
			loadingTimer = null;
		}
		label = null;
		refresh();
	}

	/**
	 * Accessors for the loading animator, which keeps its text in label.
	 */
	static String setLabel(MapCanvas canvas, String text) {
		return canvas.label = text;
	}

	/**
	 * Appends the string form of more to the current label.
	 */
	static String setLabel(MapCanvas canvas, Object more) {
		return canvas.label = canvas.label + more;
	}

	static String getLabel(MapCanvas canvas) {
		return canvas.label;
	}

	/** Live traffic shown (a paid period is running). */
	public boolean isRefreshing() {
		return refreshing;
	}

	public void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
		if (traffic != null) {
			traffic.setEnabled(refreshing);
			// loader is always set when traffic is set, so this call needs no check of its own.
			if (refreshing) {
				loader.refresh();
			}
		}
		refresh();
	}

	/** Tells the traffic loader the city under the map centre (it follows while it runs). */
	void cityChanged() {
		// Without a traffic overlay there is no loader to tell.
		if (traffic == null) {
			return;
		}
		MapPoint c = getCenter();
		String city = null;
		// Bounds are inclusive. If boxes overlap, the later city wins. Outside every box the
		// loader gets a null city.
		for (int i = 0; i < TRAFFIC_CITIES.length; i++) {
			int[] b = TRAFFIC_CITIES[i];
			if (c.x >= b[0] && c.y >= b[1] && c.x <= b[2] && c.y <= b[3]) {
				city = TRAFFIC_CITY_NAMES[i];
			}
		}
		loader.setCity(city);
	}

	/** Starts or renews the live traffic of the city in view (while paid, the overlay shows it). */
	public void refreshTraffic() {
		cityChanged();
		// on before the loader runs: unpaid, the loader turns it off again and asks the server
		setRefreshing(true);
		if (loader != null) {
			loader.resumeLoading();
		}
	}

	/** Takes the focus in the screen host, so that the keys reach it. */
	public boolean isContainer() {
		return true;
	}

	public boolean isFocusable() {
		return true;
	}

	public boolean isSelectable() {
		return true;
	}

	protected int[] computePreferredSize(Theme theme, int maxWidth, int maxHeight) {
		return new int[] { maxWidth, maxHeight };
	}

	public boolean onKeyPressed(int keyCode) {
		// Pans by a quarter of the projected view. Example: a view 800 units wide moves 200 per
		// key press.
		GeoRect r = mapView.getProjectedBounds();
		int dx = (r.right - r.left) / 4;
		int dy = (r.bottom - r.top) / 4;
		MapPoint c = getCenter();
		switch (keyCode) {
		// Digit keys '2', '8', '4', '6' and their negative-code pairs pan. '1'/'*' zoom in and
		// '3'/'#' zoom out. Any other key returns false, so the host can handle it.
		case -1:
		case 50:
			mapView.setCenter(c.x, c.y + dy);
			break;
		case -6:
		case 56:
			mapView.setCenter(c.x, c.y - dy);
			break;
		case -2:
		case 52:
			mapView.setCenter(c.x - dx, c.y);
			break;
		case -5:
		case 54:
			mapView.setCenter(c.x + dx, c.y);
			break;
		case 49:
		case 42:
			zoom(true);
			return true;
		case 51:
		case 35:
			zoom(false);
			return true;
		default:
			return false;
		}
		// Panning clears the status message. Zooming returns earlier and keeps it.
		message = null;
		cityChanged();
		refresh();
		return true;
	}

	/**
	 * A held key keeps panning or zooming at the key repeat rate.
	 */
	public boolean onKeyRepeated(int keyCode) {
		return onKeyPressed(keyCode);
	}

	protected void paintContents(Graphics g, Theme theme, int w, int h, boolean pressed) {
		Point size = mapView.getViewSize();
		try {
			// The view size follows the widget. Re-setting the range applies a range kept from a
			// setZoom made before any size was known.
			if (size.x != w || size.y != h) {
				mapView.setViewSize(w, h);
				mapView.setViewRange(mapView.getViewRange());
			}
			// The style book is fetched on every paint, so a changed AppConfig.currentStyleBook
			// shows on the next frame.
			StyleBook.loadModeDataFile();
			mapView.setStyleProvider(AppConfig.currentStyleBook);
			render.render(mapView, g);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (AppConfig.navigator != null) {
			AppConfig.navigator.routeOverlay.paint(g, render.getProjector(), w, h);
		}
		if (position != null && AppConfig.pinImage != null) {
			Point p = new Point();
			render.getProjector().transformIntoPoint(position, p);
			// Anchored at bottom centre, so the pin's tip marks the position.
			g.drawImage(AppConfig.pinImage, p.x, p.y, Graphics.HCENTER | Graphics.BOTTOM);
		}
		int cx = w / 2, cy = h / 2;
		// The cursor is dark on the 0xF3F3FB background and light on any other. It is a 12-pixel
		// cross at the centre.
		g.setColor(mapView.getBackgroundColor() == 0xF3F3FB ? 0x333333 : 0xEEEEEE);
		g.drawLine(cx - 6, cy, cx + 6, cy);
		g.drawLine(cx, cy - 6, cx, cy + 6);
		// The loading label wins over the message while the animation runs.
		String text = label != null ? label : message;
		if (text != null && text.length() > 0) {
			Font f = theme.getSmallFont();
			// Lines split at '\r'. The box grows up from the bottom edge. Example: font height 14
			// and two lines give lh 16 and top = h - 36.
			String[] lines = StringUtil.split(text, '\r');
			int lh = f.getHeight() + 2;
			int top = h - lines.length * lh - 4;
			g.setColor(0xFFFFEE);
			g.fillRect(2, top, w - 4, lines.length * lh + 2);
			g.setColor(0x666666);
			g.drawRect(2, top, w - 5, lines.length * lh + 1);
			g.setFont(f);
			g.setColor(0x000000);
			for (int i = 0; i < lines.length; i++) {
				g.drawString(lines[i], 6, top + 2 + i * lh, Graphics.LEFT | Graphics.TOP);
			}
		}
	}
}
