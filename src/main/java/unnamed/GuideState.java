package unnamed;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The guidance session: the start (chosen, or the GPS position) and the destination, the
 * route request to the route server (answered with RouteData's binary route), GPS guidance
 * and the simulated drive along the route, one step a second.
 */
public class GuideState implements ResponseListener {
	private static GuideState instance = null;

	/** the destination is set and a start is being chosen */
	private boolean active = false;
	/** the start was chosen by hand: the route can only be simulated */
	private boolean simulationOnly = false;
	private boolean guiding = false;
	private boolean simulating = false;
	private MapPoint start = null;
	private MapPoint destination = null;
	private MapPoint origin = null;
	private HttpRequest request = null;
	private RouteData route = null;
	private RouteResultHandler handler = null;

	private Timer timer = null;
	/** how far (cm) the simulated drive goes in its next second */
	private int step = 0;
	private RoutePosition position = null;
	private boolean arrived = false;

	private GuideState() {
	}

	/**
	 * A lazily created singleton, guarded by the class lock.
	 */
	public static synchronized GuideState getInstance() {
		if (instance == null) {
			instance = new GuideState();
		}
		return instance;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	/** Sets the start of the next route; simulationOnly when it is not where the GPS puts us. */
	public void startGuide(MapPoint start, boolean simulationOnly) {
		this.start = start;
		this.simulationOnly = simulationOnly;
	}

	/** The point chosen on the map (named by the server) becomes the start; the route is asked when the destination waits for it, else the destination is to be chosen (选择终点). */
	public void update(MapPoint point) {
		startGuide(point, true);
		// A destination is waiting (navigateTo found no start), so the flag is cleared and the
		// route is asked now.
		if (active) {
			active = false;
			calculate();
			AppConfig.navigator.mapCanvas.startLoading();
		} else {
			ScriptEngine.getInstance().loadScriptPage("guide_startfinish.xml", null, null);
		}
	}

	/** A start is set or a route is loaded. */
	public boolean isRunning() {
		return start != null || route != null;
	}

	public boolean isSimulationOnly() {
		return simulationOnly;
	}

	/** GPS guidance is on (the requests' gs=1). */
	public boolean isGpsGuiding() {
		return guiding;
	}

	/** A simulated drive is on (the requests' gs=2). */
	public boolean isSimulating() {
		return simulating;
	}

	/** Forgets the start and destination chosen (back to the home page). */
	public void reset() {
		// Route, origin and the guiding and simulating flags are left as they are.
		stopSimulation();
		active = false;
		simulationOnly = false;
		start = null;
		destination = null;
	}

	// ---- the route request

	public HttpRequest getRequest() {
		return request;
	}

	/**
	 * Asks the route to a destination, from the start chosen (fromStart) or else from the GPS
	 * position; false when there is neither, and the start has to be chosen (isActive).
	 */
	public boolean navigateTo(MapPoint end, boolean fromStart) {
		// Kept even when no start is found, so calculate() can use it later.
		destination = end;
		MapPoint from = fromStart ? start : null;
		// A GPS fix, used when no chosen start applies, is a real position, so the route is no
		// longer simulation-only.
		if (from == null && AppConfig.lastFix != null) {
			from = AppConfig.lastFix.point;
			simulationOnly = false;
		}
		if (from == null) {
			active = true;
			return false;
		}
		requestRoute(from, new MapPoint[] { destination });
		return true;
	}

	/** Asks the route from the start just chosen to the destination. */
	public void calculate() {
		requestRoute(start, new MapPoint[] { destination });
	}

	/** The first point of the last route asked. */
	public MapPoint getOrigin() {
		return origin;
	}

	/** Asks the route server for the route from first through the others, in the route mode set (rctype). */
	public void requestRoute(MapPoint first, MapPoint[] others) {
		// Any earlier request is dropped first. Origin is set even when the call fails below.
		abortRequest();
		origin = first;
		// Without a start or destination no request is sent, and the handler gets code 1 at once.
		if (first == null || others.length == 0) {
			getHandler().onRouteResult(null, 1);
			return;
		}
		StringBuffer pos = new StringBuffer();
		// The positions become "x,y;x,y;...": start (1,2) and one stop (3,4) give "1,2;3,4".
		pos.append(first.x).append(',').append(first.y);
		for (int i = 0; i < others.length; i++) {
			pos.append(';').append(others[i].x).append(',').append(others[i].y);
		}
		HttpRequest req = new HttpRequest("/route", AppConfig.routeMappingHost, AppConfig.routeMappingPort, "GET");
		req.addParam("pos", pos.toString());
		req.addParam("rctype", String.valueOf(AppConfig.routeCalcType));
		req.addParam("ver", "1.1.1");
		req.getProgress().setMessage("正在进行路线规划...");
		req.setListener(this);
		request = req;
		WorkerPool.getInstance().submit(req, false);
	}

	private RouteResultHandler getHandler() {
		if (handler == null) {
			handler = new RouteResultHandler(AppConfig.navigator);
		}
		return handler;
	}

	public void onResponse(byte[] data, String tag) {
		RouteData result = RouteData.load(data);
		// Code 0 for a loaded route, 2 when the data do not parse.
		getHandler().onRouteResult(result, result == null ? 2 : 0);
	}

	public void onFailure(int statusCode, String msg) {
		// Only failure clears request; a successful response leaves it set.
		request = null;
		AppConfig.navigator.guidanceListener.onError(statusCode, msg);
	}

	public void onCancel() {
		// A cancelled request reports code 3 with no route.
		getHandler().onRouteResult(null, 3);
	}

	/** Drops the route request under way. */
	public void abortRequest() {
		if (request != null) {
			// BufferedHandler then leaves the request's body and state alone.
			request.markDone();
			request = null;
		}
	}

	/** The route arrived: guidance takes it. */
	public void setRoute(RouteData route) {
		this.route = route;
		AppConfig.navigator.voiceGuidance.onRouteReady(route);
	}

	/** The route is gone. */
	public void clear() {
		abortRequest();
		route = null;
		origin = null;
	}

	// ---- guidance

	public void startGuidance() {
		guiding = true;
		AppConfig.navigator.voiceGuidance.enable();
	}

	/** Stops GPS guidance; the route is dropped. */
	public void stopGuidance() {
		AppConfig.navigator.voiceGuidance.stopGuidance();
		guiding = false;
	}

	public void finishGuidance() {
		guiding = false;
	}

	/** Stops guidance and simulation alike (取消线路). */
	public void endGuidance() {
		stop();
		stopGuidance();
	}

	/** Clears the route from the map and from guidance. */
	public void resetRoute() {
		getHandler().clearRoute();
	}

	/** Asks the route again, from where we are to the waypoints not yet reached (偏航计算). */
	public void reroute() {
		AppConfig.navigator.voiceGuidance.rerouteFromLast();
	}

	// ---- the simulated drive

	public void startSimulation() {
		simulating = true;
		AppConfig.navigator.voiceGuidance.startGuidance();
	}

	/** Ends the simulated drive (停止). */
	public void stop() {
		// Only pauses voice guidance. The simulating flag stays set until finishSimulation().
		AppConfig.navigator.voiceGuidance.pauseGuidance();
	}

	public void finishSimulation() {
		simulating = false;
		stopSimulation();
	}

	/** Jumps the simulated drive to just past the next manoeuvre (跳过). */
	public void skip() {
		AppConfig.navigator.voiceGuidance.skipToNextTurn();
	}

	/** How far (cm) the simulated drive goes in its next second. */
	public void setStep(int cm) {
		step = cm;
	}

	/** Puts the simulated car at the start of the route and sets it going. */
	public synchronized void beginDrive() {
		// Cancels any earlier drive, so only one timer moves the car. The new position starts the
		// route afresh.
		stopSimulation();
		position = new RoutePosition();
		arrived = false;
		timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				// Runs on the timer's thread once a second.
				drive();
			}
		}, 1000, 1000);
	}

	public synchronized void stopSimulation() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/** One second of the simulated drive: the car moves on by step, guidance hears where it is. */
	private void drive() {
		// Read once, so a clear() during the step does not change the route mid-way.
		RouteData r = route;
		if (r == null) {
			stopSimulation();
			return;
		}
		RouteState fix = new RouteState();
		long time = System.currentTimeMillis();
		// After arrival, one more event goes out with time -1, and the timer is stopped.
		if (arrived) {
			stopSimulation();
			time = -1;
		} else {
			// step is cm per second. Dividing by 100 gives whole metres: 1399 cm moves 13 m.
			position = VoiceGuidance.projectPosition(r.points, step / 100, position.segmentIndex, position.segmentFraction);
			// Arrival is on the last segment (index length - 2) with the fraction reaching 1.
			arrived = position.segmentIndex >= r.points.length - 2 && position.segmentFraction >= 1.0f;
		}
		MapPoint a = r.points[position.segmentIndex];
		MapPoint b = r.points[position.segmentIndex + 1];
		// Linear interpolation: a.x 100, b.x 200 and fraction 0.25 give 125.
		fix.raw.x = (int) (a.x + (b.x - a.x) * position.segmentFraction);
		fix.raw.y = (int) (a.y + (b.y - a.y) * position.segmentFraction);
		// The simulated car is always on the route, so the snapped position and bearing equal the
		// raw ones.
		fix.snapped = fix.raw;
		fix.offset = position.segmentIndex;
		fix.fraction = position.segmentFraction;
		fix.onRoute = 1;
		fix.groundSpeed = step;
		fix.rawBearing = GeoMath.bearing(a, b);
		fix.snappedBearing = fix.rawBearing;
		Calendar now = Calendar.getInstance();
		// Milliseconds since midnight: 01:02:03 gives 3723000.
		fix.timeMs = ((now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)) * 60 + now.get(Calendar.SECOND)) * 1000;
		AppConfig.navigator.locationService.post(new LocationEvent(1, fix, time));
	}
}
