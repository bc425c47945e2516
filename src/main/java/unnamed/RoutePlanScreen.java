/*
 * Runs the guidance view on top of a RouteMapScreen, reusing that controller's MapCanvas and
 * passing most navigation callbacks, location updates and overlays on to it. attachDisplay takes
 * over the display: it saves the panel size, clears the title and panels, keeps the light on,
 * appends the map, registers this object for GPS and navigator callbacks and enters the
 * raised-pitch mode. release undoes these steps, so the two calls must be paired. The controller's
 * view mode decides which menu appears and whether GPS fixes move the selected point.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;

/**
 * 路线规划界面主页
 */
public class RoutePlanScreen extends NavigationScreen implements GpsListener {
	private MapCanvas mapView;
	private RouteMapScreen routeController;
	private int panelWidth;
	private int panelHeight;

	public RoutePlanScreen(RouteMapScreen routeController) {
		mapView = null;
		this.routeController = null;
		this.routeController = routeController;
		mapView = routeController.getMapCanvas();

	}

	/**
	 * 按不同命令分别处理
	 */
	public void onCommand(Command c) {
		if (mode3dCommand == c) {
			returnToMap();
		} else if (cancelRouteCommand == c) {//退出导航
			endGuidance();
		} else if (stopNavCommand == c) {//播放下一个指令
			stopGpsGuidance();
		} else {
			super.onCommand(c);
		}
	}

	/**
	 * 返回到地图
	 */
	private void returnToMap() {
		// Before the controller is shown again, its menu for view mode 3 or 4 is put back; other
		// modes keep their current menu.
		if (routeController.getViewMode() == 3) {
			routeController.showSimulatingMenu();
		} else if (routeController.getViewMode() == 4) {
			routeController.showDeviationMenuAgain();
		}
		AppConfig.uiManager.show(routeController);
	}

	public MapCanvas getMapView() {
		return mapView;
	}

	protected void endGuidance() {
		super.endGuidance();
		AppConfig.uiManager.show(routeController);
		routeController.showMainMenu();
		routeController.refreshState();
	}

	public void onResize(int w, int h) {
		super.onResize(w, h);
	}

	protected void reroute() {
		super.reroute();
		HttpRequest request = GuideState.getInstance().getRequest();
		// Labels the progress of the navigator's current request with a route-planning message,
		// then passes the request to the display.
		request.getProgress().setMessage("正在进行路线规划...");
		display.showMessage(request);
	}

	protected void stopGpsGuidance() { //跳转到下一步指令
		routeController.stopGpsGuidance();
		AppConfig.uiManager.show(routeController);
	}

	public void onOpen() {
		super.onOpen();
		routeController.setRefreshing(true);
	}

	public void setRefreshing(boolean mapRefreshing) {
		super.setRefreshing(mapRefreshing);
		// Passes the flag on to the shared map canvas so that it follows this screen's refreshing
		// state.
		mapView.setRefreshing(mapRefreshing);
	}

	public void release() {
		// Resets the pitch and the command label first, then restores the panel size that
		// attachDisplay saved; without an earlier attachDisplay, both saved sizes are still zero.
		onExitMode();
		display.setKeepLightOn(false);
		display.setPanelWidth(panelWidth);
		display.setPanelHeight(panelHeight);
		super.release();
	}

	public void attachDisplay(ScreenManager display) {
		super.attachDisplay(display);
		display.setKeepLightOn(true);
		display.setRecordHistory(false);
		display.setBackground(null);
		// The panel size is captured before it is set to zero, so release can put it back.
		panelWidth = display.getWidth();
		panelHeight = display.getHeight();
		display.setTitle(null);
		display.setPanelHeight(0);
		display.setPanelWidth(0);
		mapView.setVisible(true);
		display.append(mapView);
		registerWithEvents();
		AppConfig.navigator.routeObserver = this;
		AppConfig.navigator.setGuidanceListener(this);
		onEnterMode();
	}

	public void onFinish() {
		routeController.onFinish();
		AppConfig.uiManager.show(routeController);
	}

	public void onReset() {
		routeController.onReset();
		AppConfig.uiManager.show(routeController);
	}

	public void onClose() {
		super.onClose();
		routeController.onClose();
		// Unlike onFinish and onReset, which switch to the controller, onClose and onPause keep
		// this screen shown.
		AppConfig.uiManager.show(this);
	}

	public void onPause() {
		routeController.onPause();
		showDeviationMenu();
		AppConfig.uiManager.show(this);
	}

	public void onError(int errNo, String errMsg) {
		String message = null;
		if (errNo == 408) {
			message = "网络连接超时";
		} else {
			message = "网络连接失败";
		}
		// Any code other than 408 is reported as a connection failure, and a spoken prompt follows
		// the alert.
		display.showAlert(null, null, null, AlertType.ERROR, message);
		AppConfig.navigator.voice.speak("w:rutcalcerror");
	}

	public void onResume() {
	}

	public void onUpdate() {
		super.onUpdate();
		routeController.onUpdate();
	}

	private void registerWithEvents() {
		GpsManager.getInstance().getMonitor().setListener(this);
	}

	public void onGpsStatus(int status) {
		AppConfig.gpsIndicator.setState((byte) status);
	}

	/** A GPS fix: the point of the 3D view during guidance. */
	public void onGpsFix(GpsPosition fix) {
		onPointSelected(new Point(fix.point.x, fix.point.y));
	}

	public void onPointSelected(Point point) {
		// Only view modes 2 and 4 move the selected point, so fixes that arrive in any other mode
		// leave it unchanged.
		if (routeController.getViewMode() == 2
				|| routeController.getViewMode() == 4) {
			MapCanvas.instance.setSelectedPoint(new MapPoint(point.x, point.y));
		}
	}

	protected void onEnterMode() {
		mode3dCommand.setLabel("地图模式");
		// The pitch is raised to 2 here; onExitMode sets it back to 0 and restores the 3D label.
		mapView.getMapView().setPitch(2);
		// the menu of the drive under way, its 3D模式 now 地图模式
		if (routeController.getViewMode() == 3) {
			showSimulatingMenu();
		} else {
			showDeviationMenu();
		}
	}

	protected void onExitMode() {
		mode3dCommand.setLabel("3D模式");
		mapView.getMapView().setPitch(0);
	}

	public void updateOverlays(Manoeuvre routes[], Marker markers[]) {
		super.updateOverlays(routes, markers);
		routeController.updateOverlays(routes, markers);
	}

	public void updateLocation(int time, String road, int speed,
			int toTurn, int index, int remaining) {
		super.updateLocation(time, road, speed, toTurn, index,
				remaining);
		routeController.updateLocation(time, road, speed, toTurn,
				index, remaining);
	}

	public void onSuspend() {
		routeController.getMapCanvas().refresh();
	}

}
