package unnamed;

/**
 * The map screen: shows the map canvas (MapCanvas) full screen with the places it was
 * opened with as POI bubbles, and asks the server about the point under the cursor:
 * its name (确定), adding it to the favourites (添加收藏), a nearby search around it
 * (周边搜索), or choosing it as the start of a route (设为起点).
 */
public class RouteMapScreen extends NavigationScreen {
	private final MapCanvas mapCanvas;
	/** 0 map, 1 choosing a search centre; the guidance modes set it from 2 on */
	protected int viewMode = 0;
	private Menu previousMenu = null;
	private HttpRequest request = null;
	private int savedPadding = 0;
	protected Command cancelRequestCommand = new Command("取消");
	protected Menu mainMenu = null;
	protected Menu centerMenu = null;
	protected Menu startMenu = null;
	protected Menu loadingMenu = null;

	/**
	 * All screens share one MapCanvas, so whatever objects, selection and message a previous
	 * screen left are cleared first.
	 */
	public RouteMapScreen() {
		if (MapCanvas.instance == null) {
			MapCanvas.instance = new MapCanvas();
		}
		mapCanvas = MapCanvas.instance;
		mapCanvas.getObjects().removeAll();
		mapCanvas.setSelectedPoint(null);
		mapCanvas.showMessage(null);
		showMainMenu();
	}

	public MapCanvas getMapCanvas() {
		return mapCanvas;
	}

	public static MapCanvas getCanvasOf(RouteMapScreen screen) {
		return screen.mapCanvas;
	}

	public int getViewMode() {
		return viewMode;
	}

	/**
	 * The padding is saved so that release() can restore it. The navigator is hooked only if one
	 * exists, and the map view is set only when both location service and tracker are present.
	 */
	public void attachDisplay(ScreenManager ds) {
		super.attachDisplay(ds);
		savedPadding = ds.getPadding();
		ds.setPadding(0);
		ds.setTitle(null);
		ds.setBackground(null);
		mapCanvas.screen = this;
		ds.append(mapCanvas);
		if (AppConfig.navigator != null) {
			if (AppConfig.navigator.dataLoader != null) {
				AppConfig.navigator.dataLoader.resumeLoading();
			}
			AppConfig.navigator.setGuidanceListener(this);
			AppConfig.navigator.routeObserver = this;
			if (AppConfig.navigator.locationService != null && AppConfig.navigator.tracker != null) {
				AppConfig.navigator.setMapView(mapCanvas);
			}
		}
	}

	/**
	 * This undoes attachDisplay: it restores padding and pauses the data loading resumed there.
	 */
	public void release() {
		if (display != null) {
			display.setPadding(savedPadding);
		}
		if (AppConfig.navigator != null && AppConfig.navigator.dataLoader != null) {
			AppConfig.navigator.dataLoader.pauseLoading();
		}
		super.release();
	}

	/**
	 * Menus are built once and reused on later calls.
	 */
	public void showMainMenu() {
		viewMode = 0;
		if (mainMenu == null) {
			mainMenu = new Menu(this);
			mainMenu.getItems().addItem(addFavoriteCommand);
			mainMenu.getItems().addItem(nearbySearchCommand);
			mainMenu.getItems().addItem(setStartCommand);
			mainMenu.getItems().addItem(mainMenuCommand);
			mainMenu.setCenterKey(okCommand);
			mainMenu.setRightKey(backCommand);
		}
		menu = mainMenu;
		refreshMenu();
	}

	/** The menu for choosing the centre of a nearby search: 确定 searches around the cursor. */
	public void showSetCenterMenu() {
		viewMode = 1;
		if (centerMenu == null) {
			centerMenu = new Menu(this);
			centerMenu.getItems().addItem(nearbySearchCommand);
			centerMenu.getItems().addItem(mainMenuCommand);
			centerMenu.setCenterKey(okCommand);
			centerMenu.setRightKey(backCommand);
		}
		menu = centerMenu;
		refreshMenu();
	}

	/** The menu for choosing the start of a route at the cursor. */
	public void showGuideMenu() {
		showStartMenu();
	}

	/** The menu of a place shown for a route: 设为起点 or 模拟导航起点 at the cursor. */
	public void showStartMenu() {
		viewMode = 0;
		if (startMenu == null) {
			startMenu = new Menu(this);
			startMenu.getItems().addItem(setStartCommand);
			startMenu.getItems().addItem(simStartCommand);
			startMenu.getItems().addItem(addFavoriteCommand);
			startMenu.getItems().addItem(nearbySearchCommand);
			startMenu.setCenterKey(okCommand);
			startMenu.setRightKey(backCommand);
		}
		menu = startMenu;
		refreshMenu();
	}

	/** Puts back the menu shown before a request to the server. */
	public void restorePreviousMenu() {
		if (previousMenu != null) {
			menu = previousMenu;
			previousMenu = null;
			refreshMenu();
		}
		// The request is forgotten, so a later cancel no longer marks it done.
		request = null;
	}

	/** Shows a place as the selected POI bubble and centres the map on it. */
	public void showPlace(PoiBubble place) {
		MapObjectLayer objects = mapCanvas.getObjects();
		objects.add(place);
		// The place was just added last, so index size() - 1 selects it.
		objects.setSelected(objects.size() - 1);
		MapPoint p = new MapPoint(place.getMapX(), place.getMapY());
		mapCanvas.setSelectedPoint(p);
		mapCanvas.setCenter(p);
	}

	/** Shows a place (selected, the map centred on it) and a second point, the search centre. */
	public void showPlaceWithCentre(PoiBubble place, PoiBubble center) {
		// The centre is added first so that showPlace selects the place, not the centre.
		mapCanvas.getObjects().add(center);
		showPlace(place);
	}

	public void setCenter(MapPoint center) {
		mapCanvas.setCenter(center);
	}

	public void setZoomLevel(int viewRange) {
		mapCanvas.setZoom(viewRange);
	}

	public void setFocusPoint(MapPoint point) {
		mapCanvas.setSelectedPoint(point);
		mapCanvas.refresh();
	}

	/** Draws the map again and starts or renews the live traffic of the city in view. */
	public void refreshMap() {
		mapCanvas.refreshTraffic();
	}

	/** Asks a server URL about the map (|lmap); the answer goes to MapRequestResult. */
	public void requestMapUrl(String url) {
		HttpRequest req = new HttpRequest(url);
		req.addParam("ver", "1.1.1");
		send(req, new UrlResponseListener(url));
	}

	private void send(HttpRequest req, ResponseListener listener) {
		req.setListener(listener);
		// previousMenu is kept only the first time. A second request sent before the first returns
		// still goes back to the menu shown before both.
		if (previousMenu == null) {
			previousMenu = menu;
		}
		if (loadingMenu == null) {
			loadingMenu = new Menu(this);
			loadingMenu.setRightKey(cancelRequestCommand);
		}
		menu = loadingMenu;
		refreshMenu();
		request = req;
		mapCanvas.startLoading();
		WorkerPool.getInstance().submit(req, false);
	}

	/** Selects the point under the cursor and asks /geo/query about it. */
	private void queryCursor(int what) {
		MapPoint p = new MapPoint(mapCanvas.getCenter());
		mapCanvas.setSelectedPoint(p);
		String ic = CoordCodec.encode(p.x, p.y);
		ResponseListener listener;
		if (what == 1) {
			listener = new LocationCallback(ic, this);
		} else if (what == 2) {
			listener = new SearchResponseHandler(this, ic);
		} else if (what == 3) {
			listener = new QueryResultCallback(this);
		} else {
			listener = new LocationQueryCallback(this, ic);
		}
		HttpRequest req = new HttpRequest(AppConfig.geoQueryPath);
		req.addParam("ic", ic);
		req.addParam("ver", "1.1.1");
		send(req, listener);
	}

	// ---- guidance

	/**
	 * Sets the destination and asks the route to it, from the start chosen before (fromStart)
	 * or from the GPS position; without either, the start is to be chosen.
	 */
	public void startNavigation(MapPoint end, boolean fromStart) {
		mapCanvas.setSelectedPoint(end);
		mapCanvas.setCenter(end);
		// navigateTo returns false when there is no start and no GPS position, and the user is
		// asked to choose one.
		if (GuideState.getInstance().navigateTo(end, fromStart)) {
			mapCanvas.startLoading();
		} else {
			showStartMenu();
			mapCanvas.showMessage("\u8bf7\u9009\u62e9\u8d77\u70b9");
		}
	}

	/** The guidance menus set the view mode: 2 route preview, 3 simulated drive, 4 GPS guidance. */
	protected void showRoutePreview(boolean simulateFirst) {
		viewMode = 2;
		super.showRoutePreview(simulateFirst);
	}

	protected void showSimulatingMenu() {
		viewMode = 3;
		super.showSimulatingMenu();
	}

	protected void showNavigatingMenu() {
		viewMode = 3;
		super.showNavigatingMenu();
	}

	protected void showDeviationMenu() {
		viewMode = 4;
		super.showDeviationMenu();
	}

	protected void showDeviationMenuAgain() {
		viewMode = 4;
		super.showDeviationMenuAgain();
	}

	/** Asks the route from the start just chosen to the destination set before. */
	public void calculateRoute() {
		GuideState.getInstance().calculate();
		mapCanvas.startLoading();
	}

	/** The map no longer follows the GPS position (the start was chosen by hand). */
	public void stopGpsLocating() {
		AppConfig.navigator.tracker.setVisible(false);
	}

	/** Asks the name of the place where the GPS puts us. */
	public void requestCurrentLocation() {
		// After recentring on the last fix, if there is one, this acts as 确定: a nearby search in
		// mode 1, otherwise a name query.
		if (AppConfig.lastFix != null) {
			mapCanvas.setCenter(AppConfig.lastFix.point);
		}
		onCommand(okCommand);
	}

	/** Clears what guidance left in the status line. */
	public void refreshState() {
		mapCanvas.showMessage(null);
	}

	protected void endGuidance() {
		super.endGuidance();
		// Ending guidance returns to the main menu, which resets viewMode to 0.
		showMainMenu();
		refreshState();
	}

	/** The start stop of a bus transfer (|mapbusstart). */
	public void setStartFromName(String ic, String name) {
		showStartMenu();
		showPlace(new PoiBubble(ic, name));
	}

	/** A leg of a bus transfer (|mapbusend): its two stops, named by line and stop, and its text in the status line. */
	public void setBusStopInfo(String text, String start, String end, String line, String stop) {
		// The end stop is added first so that the start stop is the one selected and centred.
		mapCanvas.getObjects().add(new PoiBubble(end, stop));
		showPlace(new PoiBubble(start, line));
		mapCanvas.showMessage(text);
	}

	public void onCommand(Command c) {
		if (c == okCommand) {
			// In mode 1 确定 searches around the cursor; in every other mode it asks for the name of
			// the point.
			queryCursor(viewMode == 1 ? 2 : 0);
		} else if (c == addFavoriteCommand) {
			queryCursor(1);
		} else if (c == nearbySearchCommand) {
			queryCursor(2);
		} else if (c == setStartCommand || c == simStartCommand) {
			queryCursor(3);
		} else if (c == mainMenuCommand) {
			AppConfig.uiManager.show(AppConfig.homePage);
		} else if (c == mode3dCommand) {
			AppConfig.uiManager.show(new RoutePlanScreen(this));
		} else if (c == cancelRequestCommand) {
			if (request != null) {
				// The request is marked done before the menu is restored, since
				// restorePreviousMenu() forgets it.
				request.markDone();
			}
			mapCanvas.stopLoading();
			restorePreviousMenu();
		} else {
			super.onCommand(c);
		}
	}
}
