/*
 * Drives turn-by-turn voice and screen guidance as a state machine over mode. The main driver is
 * onLocationUpdate, called once per location event, alongside the lifecycle calls onRouteReady,
 * startGuidance, enable, stopGuidance and pauseGuidance. Each accepted fix is placed on
 * currentRoute's point polyline, and updatePosition works out the current prompt item, road link
 * and manoeuvre. It writes distances and labels into the shared guidanceState, which is pushed to
 * the ScreenDelegate. announceNext builds spoken text for a prompt by replacing its
 * meter_start…meter_end; span with word tokens from distanceToWords.
 */
package unnamed;

public class VoiceGuidance
{
	// States
	final static int IDLE = 0;
	final static int IN_ROUTE = 1;
	final static int NEW_ROUTE = 2;
	final static int LEAVING = 3;
	final static int SNAP = 4;
	/**
	 * Set once a status prompt has been spoken. While set, onLocationUpdate forces event.status to
	 * 1, so that prompt is not repeated until setRoute, commitPendingRoute or reset clears it.
	 */
	boolean announced = false;

	AppInitializer dataSource;
	ScreenDelegate speaker;
	StyleSpec guidanceState = new StyleSpec();

	// Current position
	LocationEvent currentEvent;
	int currentPromptIndex, lastManoeuvreIndex;
	int roadStretchIndex;
	
	// Routes
	RouteData currentRoute, pendingRoute;
	Object lock = new Object();
	/**
	 * skipDistance is a one-shot drive step set by skipToNextTurn; NEW_ROUTE uses it once in place
	 * of defaultStep, then sets it back to 0.
	 */
	private int skipDistance = 0, defaultStep = 3473;
	boolean stopRequested;
	
	// Flags
	int mode;
	boolean guidanceEnabled;
	boolean turnAnnounced = false; // Is the current turn already announced by voice
	/**
	 * Counts location updates since the last spoken status, and prompts require cooldown > 3.
	 * Because it starts at 4, the first qualifying update may speak; after a reset to 0, the
	 * fourth update is the next one allowed.
	 */
	private int cooldown = 4;
	
	RoutePosition currentPosition; 
	/**
	 * announceNext fires when this reaches exactly 2 during IN_ROUTE. updatePosition sets it to 4
	 * on each new prompt, so counting goes on past 2 without announcing again until initRoute or a
	 * leaving prompt sets it to 0.
	 */
	private int skippedCount = 0;
	
	public VoiceGuidance(AppInitializer dataSource)
	{
		this.dataSource = dataSource;
		speaker = new ScreenDelegate(this.dataSource);
		mode = IDLE;
		// The word table must be filled before distanceToWords runs.
		initWordTable();
	}

	
	public void reset()
	{
		announced = false;
		turnAnnounced = false;
	}
	
	/**
	 * For a non-null route, commitPendingRoute first moves the old route into pendingRoute, which
	 * is then overwritten, so both fields end up holding route. A null route clears only
	 * currentRoute and keeps pendingRoute.
	 */
	private void setRoute(RouteData route)
	{
		announced = false;
		if (route != null)
		{
			commitPendingRoute();
			pendingRoute = route;
		}
		currentRoute = route;
	}
	
	/**
	 * Keeps the current route as pendingRoute for restartFromPosition and drops currentRoute,
	 * which makes hasRoute and isActive false.
	 */
	private void commitPendingRoute()
	{
		announced = false;
		if (currentRoute != null)
			pendingRoute = currentRoute;
		resetPlayback();
		currentRoute = null;
	}

	public void skipToNextTurn()
	{
		if (0 == skipDistance)
		{
			// Example: guidanceState.x of 250 gives (250 + 10) * 100 = 26000. The value is only
			// set while no skip is pending, so later calls before NEW_ROUTE consumes it keep the
			// first value.
			skipDistance = guidanceState.x + 10;
			skipDistance *= 100;
			reset();
		}
	}

	public void onLocationUpdate(LocationEvent event)
	{
		cooldown++;
		currentEvent = event;
		// Fix time in whole seconds and ground speed travel with the route values in
		// guidanceState.
		guidanceState.fontSize = (int) (event.fix.timeMs / 1000);
		guidanceState.flags = event.fix.groundSpeed;
		// This may flip guidanceEnabled before the switch, so isActive below sees the current
		// speed.
		updateGuidanceMode(event);
		switch (mode)
		{
		case IDLE:
		{
			if(isGpsFix(event))
			{
				// In IDLE, a reroute condition speaks only status 3, and at most once per route
				// because announced turns the status into 1.
				if (shouldReroute(event) && null != currentRoute)
				{
					if(announced)
						event.status = 1;
					if (3 == event.status && cooldown > 3)
					{
						announced = true;
						cooldown = 0;
						speaker.onKey(event.status);
					}
				}
				else
				{
					// When guidance is enabled with a route, advance moves to IN_ROUTE and the
					// same event is handled again so the first fix is used. The recursion ends
					// because the mode is no longer IDLE.
					resetIndices(event);
					if(isActive())
					{
						advance();
						onLocationUpdate(event);
					}
				}
			}
			break;
		}
		case LEAVING:
		{
			resetIndices(event);
			if(announced)
				event.status = 1;
			// Status prompts while leaving need status 2 or higher and the same cooldown as in
			// IDLE.
			if (event.status >= 2 && cooldown > 3)
			{
				announced = true;
				cooldown = 0;
				speaker.onKey(event.status);
			}
		}
		// falls through: back on the route, guidance goes on as IN_ROUTE
		case IN_ROUTE:
		{
			if(isGpsFix(event))
			{
				// Leaving the route speaks once, guarded by turnAnnounced, and switches to
				// LEAVING. Later updates return here through the fall-through.
				if (shouldReroute(event))
				{
					if (!turnAnnounced && cooldown > 3)
					{
						skippedCount = 0;
						cooldown = 0;
						speaker.onKey(event.status);
					}
					turnAnnounced = true;
					setState(LEAVING);
				}
				else
				{
					setState(IN_ROUTE);

					// Coming back onto the route clears turnAnnounced and refreshes the speaker
					// before the position is tracked again.
					if (isOnRoute(event))
					{
						if (turnAnnounced)
						{
							turnAnnounced = false;
							speaker.refresh();
						}
						updatePosition(event);
						// Near the end of the route: stop speaking
						if(isNearEnd())
							finishSpeech();
						else
						{
							// This holds for any position past the first 10% of segment 0.
							// announceNext runs only on the second such update, which gives one
							// announcement per prompt change.
							if(currentPosition.segmentIndex > 0 || (0 == currentPosition.segmentIndex && currentPosition.segmentFraction > 0.1))
							{
								skippedCount++;
								if(2 == skippedCount)
									announceNext();
							}
						}
					}
					else
					{
						// Off the route without a reroute, the display is cleared and the indices
						// reset, so the next updatePosition scans from index 0.
						speaker.showGuidanceState(null);
						resetIndices(event);
					}
				}
			}
			break;
		}
		case NEW_ROUTE:
		{
			// NEW_ROUTE handles only events that are not GPS fixes (kind other than 2); a
			// timestamp of -1 aborts back to IDLE.
			if (!isGpsFix(event))
			{
				if (-1 == event.timestamp)
				{
					abort();
					break;
				}
				
				if (shouldReroute(event))
					break;
				
				if (isOnRoute(event))
				{
					updatePosition(event);
					if (skipDistance > 0)
					{
						speaker.setDriveStep(skipDistance);
						skipDistance = 0;
					}
					else
						speaker.setDriveStep(defaultStep);
				}
				else
				{
					if (skipDistance > 0)
					{
						speaker.setDriveStep(skipDistance);
						skipDistance = 0;
					}
					else
						speaker.setDriveStep(defaultStep);
				}
			}
			break;
		}
		default:
			resetIndices(event);
			break;
		}
		// The state is pushed after every update, including after abort, so the display reflects
		// the latest guidanceState.
		speaker.showGuidanceState(guidanceState);
	}


	/**
	 * Unwinds to IDLE by recursion. finishSpeech (IN_ROUTE, LEAVING) or abort (NEW_ROUTE) first
	 * set IDLE, then the IDLE case drops the route through commitPendingRoute. SNAP and other
	 * modes are left unchanged.
	 */
	public void stopGuidance()
	{
		switch (mode)
		{
		case IDLE:
		{
			commitPendingRoute();
			break;
		}
		case IN_ROUTE:
		case LEAVING:
		{
			stopRequested = false;
			finishSpeech();
			stopGuidance();
			break;
		}
		case NEW_ROUTE:
			abort();
			stopGuidance();
			break;
		default:
			break;
		}
	}

	/**
	 * IDLE only stores the route. LEAVING installs it, reseeds guidance and resumes IN_ROUTE with
	 * the speaker suspended. SNAP loads the state and moves to NEW_ROUTE. IN_ROUTE and NEW_ROUTE
	 * ignore it.
	 */
	public void onRouteReady(RouteData route)
	{
		switch (mode)
		{
		case IDLE:
		{
			setRoute(route);
			break;
		}
		case LEAVING:
		{
			setRoute(route);
			initRoute();
			if (null != speaker)
				speaker.suspend();
			setState(IN_ROUTE);
			break;
		}
		case SNAP:
		{
			setRoute(route);
			loadRouteState();
			setState(NEW_ROUTE);
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * From IN_ROUTE or LEAVING, stopRequested stops finishSpeech from resuming the speaker.
	 * finishSpeech keeps currentRoute, so the recursive IDLE pass can start the drive with that
	 * route.
	 */
	private void activate()
	{
		switch (mode)
		{
		case IDLE:
		{
			if (hasRoute())
			{
				speaker.setDriveStep(defaultStep);
				loadRouteState();
				speaker.startDrive();
				setState(NEW_ROUTE);
			}
			break;
		}
		case IN_ROUTE:
		case LEAVING:
		{
			stopRequested = true;
			finishSpeech();
			activate();
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * Seeds guidanceState from the first manoeuvre and the route header, and sets all indices to
	 * -1 so updatePosition scans from the start. Needs a non-null currentRoute.
	 */
	private void loadRouteState()
	{
		skipDistance = 0;
		if (currentRoute.routes.length > 0)
		{
			guidanceState.y = currentRoute.routes[0].kind;
			guidanceState.x = currentRoute.routes[0].distance;
		}
		else
		{
			guidanceState.y = 0;
			guidanceState.x = 0;
		}

		guidanceState.width = currentRoute.header.routeLength;
		guidanceState.height = currentRoute.header.routeTime;
		guidanceState.label = null;
		guidanceState.text = null;
		guidanceState.color = 0;
		guidanceState.fontSize = 0;
		guidanceState.flags = 0;
		roadStretchIndex = -1;
		currentPromptIndex = -1;
		lastManoeuvreIndex = -1;
		speaker.showGuidanceState(guidanceState);
	}
	
	private boolean hasRoute()
	{
		return currentRoute != null;
	}
	
	/**
	 * NEW_ROUTE clears the screen, resets the speaker and the indices; SNAP only returns to IDLE;
	 * other modes are untouched.
	 */
	private void abort()
	{
		switch (mode)
		{
		case NEW_ROUTE:
			clearOutputs();
			speaker.reset();
			setState(IDLE);
			currentPromptIndex = -1;
			lastManoeuvreIndex = -1;
			roadStretchIndex = -1;
			break;
		case SNAP:
			setState(IDLE);
			break;
		default:
			break;
		}
	}
	
	private void clearOutputs()
	{
		speaker.showGuidanceState(null);
		speaker.onItems(null);
	}
	
	/**
	 * stopRequested marks a stop that is followed by a restart, so the speaker is not resumed. In
	 * IDLE a pending request is consumed and the speaker resumes.
	 */
	private void finishSpeech()
	{
		switch (mode)
		{
		case IN_ROUTE:
			resetPlayback();
			setState(IDLE);
			if (!stopRequested)
				speaker.resume();
			break;
		case LEAVING:
			setState(IDLE);
			if(!stopRequested)
				speaker.resume();
			break;
		case IDLE:
			if(stopRequested)
			{
				stopRequested = false;
				speaker.resume();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Both distance terms end at the last route point, because segment length-1 adds nothing. The
	 * result is therefore true once the last prompt is current and the position is under 30
	 * GeoMath.distance units from the end.
	 */
	private boolean isNearEnd() 
	{
		return (currentPromptIndex >= currentRoute.items.length - 1 && 
				 	(computeDistance(currentRoute.points, 
									currentPosition.segmentIndex, currentPosition.segmentFraction, 
									currentRoute.points.length - 2, 1.0f) < 15.0f || 
						computeDistance(currentRoute.points, 
								currentPosition.segmentIndex, currentPosition.segmentFraction, 
								currentRoute.points.length - 1, 1.0f) < 30.0f));
	}


	/**
	 * Interpolates linearly and truncates to int, e.g. x 100→200 at fraction 0.25 gives 125. An
	 * index at or past the last segment clamps to the final point.
	 */
	private MapPoint interpolatePoint(MapPoint[] points, RoutePosition pos)
	{
		MapPoint result = new MapPoint();
		if (pos.segmentIndex >= (points.length - 1))
			result.copyFrom(points[points.length - 1]);
		else
		{
			MapPoint p0 = points[pos.segmentIndex];
			MapPoint p1 = points[pos.segmentIndex + 1];

			result.y = (int) (p0.y + (((p1.y - p0.y) * pos.segmentFraction)));
			result.x = (int) (p0.x + (((p1.x - p0.x) * pos.segmentFraction)));
		}
		
		return result;
	}
	
	/**
	 * The path starts at start, then has the interpolated to position, then the route points from
	 * from.segmentIndex+1 through to.segmentIndex.
	 */
	private Segment buildPath(MapPoint[] points, MapPoint start, RoutePosition from, RoutePosition to)
	{
		Segment path = new Segment();
		path.setStart(start);
		
		path.addPoint(interpolatePoint(points, to));
		for(int idx = from.segmentIndex + 1; idx <= to.segmentIndex; idx++)
			path.addPoint(points[idx]);
		
		return path;
	}


	/**
	 * fix.offset and fix.fraction give the fix as a segment index and fraction. The look-ahead is
	 * speed*3/100+10 below speed 7000 (2000 gives 70), otherwise 100. The displayed path runs from
	 * that point to a point 2000 ahead.
	 */
	private void updatePosition(LocationEvent event)
	{
		int offset = event.fix.offset;
		float fraction = event.fix.fraction;
		int currentPrompt = 0, lastIndex = 0, thisIndex = -1;

		int distance = 100;
		distance = (event.fix.groundSpeed < 7000) ? ((event.fix.groundSpeed *3 ) / 100 + 10) : 100;
		RoutePosition near = projectPosition(currentRoute.points, distance, offset , fraction); 
		RoutePosition far = projectPosition(currentRoute.points, 2000, offset, fraction); 

		Segment path = buildPath(currentRoute.points, event.fix.raw, near, far);
		speaker.showPath(path);
		currentPosition = near;
		int currentIdx = near.segmentIndex;
		float currentFraction = near.segmentFraction;

		// Road stretch index
		for (int k = 0; k < currentRoute.links.length; k++)
		{
			// A link covers segments from fromSegment up to, but not including, toSegment; the
			// first match wins.
			if (offset >= currentRoute.links[k].fromSegment && offset < currentRoute.links[k].toSegment)
			{
				roadStretchIndex = k;
				guidanceState.label = currentRoute.links[k].label;
				break;
			}
		}
		// Before the first link starts, the first link is used.
		if (currentRoute.links.length >= 1
				&& offset < currentRoute.links[0].fromSegment)
		{
			roadStretchIndex = 0;
			guidanceState.label = currentRoute.links[0].label;
		}

		// Prompt index
		lastIndex = (currentPromptIndex > 0) ? currentPromptIndex : 0;
		int k;
		for (k = lastIndex; k < currentRoute.items.length; k++)
		{
			int entryIdx = currentRoute.items[k].position.segmentIndex;
			float entryFraction = currentRoute.items[k].position.segmentFraction;
			if (entryIdx > currentIdx
					|| (entryIdx == currentIdx && entryFraction > currentFraction))
			{
				currentPrompt = k - 1;
				break;
			}
			else
			{
				currentPrompt = k;
			}
		}
		// Running past all items selects the last one.
		if (k == currentRoute.items.length)
			currentPrompt = k - 1;

		// Manoeuvre index
		lastIndex = (lastManoeuvreIndex > 0) ? lastManoeuvreIndex : 0;
		for (k = lastIndex; k < currentRoute.routes.length; k++)
		{
			int routeIdx = currentRoute.routes[k].position.segmentIndex;
			float routeFraction = currentRoute.routes[k].position.segmentFraction;
			if (routeIdx > offset
					|| (routeIdx == offset && routeFraction > fraction))
			{
				thisIndex = k - 1;
				break;
			}
			else
				thisIndex = k;
		}
		if (k == currentRoute.routes.length)
			thisIndex = k - 1;
		
		if (currentPromptIndex != currentPrompt)
		{
			if (currentPrompt >= 0)
			{
				skippedCount = 4;
				speaker.showText(currentRoute.items[currentPrompt].name);
				currentPromptIndex = currentPrompt;
			}
		}

		if (thisIndex >= 0)
		{
			// dist is the distance covered since manoeuvre thisIndex, so x is what remains. For
			// example, distance 500 with 320 covered gives 180.
			int dist = (int) computeDistance(currentRoute.points,
					currentRoute.routes[thisIndex].position.segmentIndex,
					currentRoute.routes[thisIndex].position.segmentFraction, offset, fraction);
			guidanceState.x = currentRoute.routes[thisIndex].distance - dist;
			// Overshooting the second-to-last manoeuvre by more than 5 moves the last manoeuvre to
			// the fix and shortens it by the overshoot. For example, 400 with x = -20 becomes 380.
			// This changes currentRoute.routes itself, so the change lasts.
			if(-5 > guidanceState.x && thisIndex == currentRoute.routes.length - 2)
			{
				thisIndex++;
				currentRoute.routes[thisIndex].position.segmentIndex = offset;
				currentRoute.routes[thisIndex].position.segmentFraction = fraction;
				currentRoute.routes[thisIndex].distance += guidanceState.x;
				currentRoute.routes[thisIndex].remainingDistance = currentRoute.routes[thisIndex].distance;
				dist = 0;
				guidanceState.x = currentRoute.routes[thisIndex].distance;
			}
			guidanceState.color = thisIndex;
			if (guidanceState.x < 0)
				guidanceState.x = 0;
			guidanceState.width = currentRoute.routes[thisIndex].remainingDistance - dist;
			if (guidanceState.width < 0)
				guidanceState.width = 0;
			guidanceState.text = currentRoute.routes[thisIndex].label;
			guidanceState.y = currentRoute.routes[thisIndex].kind;
		}
		if (lastManoeuvreIndex != thisIndex && thisIndex >= 0)
			lastManoeuvreIndex = thisIndex;
		// -1 is stored as well, so the next scan restarts from 0.
		lastManoeuvreIndex = thisIndex;
	}

	/**
	 * Sums segment lengths from firstIndex to secondIndex, cutting the part of the first segment
	 * before firstFraction and the part of the last segment after secondFraction. For example,
	 * segments of 100 and 50 with fractions 0.4 and 0.5 give 60 + 25 = 85. Indices at or past the
	 * last point add 0, and if firstIndex > secondIndex the result is 0.
	 */
	static float computeDistance(MapPoint[] pts, int firstIndex,
			float firstFraction, int secondIndex, float secondFraction)
	{
		float total = 0.0f;
		for (int k = firstIndex; k <= secondIndex; k++)
		{
			float add = 0.0f;
			if (k < pts.length - 1)
				add = GeoMath.distance(pts[k], pts[k + 1]);
			if (k == firstIndex)
				add -= add * (firstFraction);
			if (k == secondIndex)
				add -= add * (1.0f - secondFraction);
			total += add;
		}
		return total;
	}
	
	/**
	 * Walks distance forward along the polyline. For example, a 100-long segment from fraction 0.5
	 * with distance 30: remain is 50, distance becomes -20, and the fraction is (100-20)/100 =
	 * 0.8. The int distance truncates each subtraction. Going past the end clamps to the last
	 * segment at fraction 1.0.
	 */
	public static RoutePosition projectPosition(MapPoint[] points, int distance, int startSeg, float startFrac)
	{
		RoutePosition pos = new RoutePosition();
		pos.segmentFraction = startFrac; pos.segmentIndex = startSeg;
		for(int idx = pos.segmentIndex; idx < points.length - 1; idx++)
		{
			float segmentLength = GeoMath.distance(points[idx], points[idx + 1]);
			float remain = segmentLength;
			if(idx == pos.segmentIndex)
				remain -= segmentLength * pos.segmentFraction;
		
			distance -= remain;
			if(distance <= 0)
			{
				pos.segmentIndex = idx;
				pos.segmentFraction = (segmentLength + distance) / segmentLength;
				return pos;
			}
		}

		pos.segmentIndex = points.length - 2;
		pos.segmentFraction = 1.0f;
		return pos;
	}

	private boolean isOnRoute(LocationEvent event)
	{
		return (0 != event.fix.onRoute);
	}

	private void setState(int state)
	{
		mode = state;
	}
	
	private void resetPlayback()
	{
		turnAnnounced = false;
		speaker.onItems(null);
	}
	
	/**
	 * The next GPS fix recomputes guidanceEnabled from ground speed, so this setting can be
	 * replaced.
	 */
	public void enable()
	{
		guidanceEnabled = true;
		advance();
	}

	/**
	 * From IDLE with a route and guidance enabled, this enters IN_ROUTE. NEW_ROUTE and SNAP are
	 * aborted to IDLE and then retried once.
	 */
	private void advance()
	{
		switch (mode)
		{
		case IDLE:
		{
			if (isActive())
			{
				initRoute();
				setState(IN_ROUTE);
				if (true != stopRequested)
					speaker.suspend();
			}
			break;
		}
		case NEW_ROUTE:
		case SNAP:
		{
			abort();
			advance();
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * Same seeding as loadRouteState, plus it clears turnAnnounced and skippedCount. An exception,
	 * such as one from a null currentRoute, is printed and swallowed, which can leave
	 * guidanceState partly updated.
	 */
	private void initRoute()
	{
		try
		{
			stopRequested = false;
			if (currentRoute.routes.length > 0)
			{
				guidanceState.y = currentRoute.routes[0].kind;
				guidanceState.x = currentRoute.routes[0].distance;
			}
			else
			{
				guidanceState.y = 0;
				guidanceState.x = 0;
			}

			guidanceState.width = currentRoute.header.routeLength;
			guidanceState.height = currentRoute.header.routeTime;
			guidanceState.label = null;
			guidanceState.text = null;
			guidanceState.color = 0;
			guidanceState.fontSize = 0;
			guidanceState.flags = 0;

			roadStretchIndex = -1;
			currentPromptIndex = -1;
			lastManoeuvreIndex = -1;
			speaker.showGuidanceState(guidanceState);
			turnAnnounced = false;
			skippedCount = 0;
			
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public boolean isActive()
	{
		return (null != currentRoute && guidanceEnabled);
	}
	
	/**
	 * -1 means no known position yet, so updatePosition scans from index 0.
	 */
	private void resetIndices(LocationEvent event)
	{
		currentPromptIndex = -1;
		roadStretchIndex = -1;
		lastManoeuvreIndex = -1;
	}

	public void rerouteFromLast()
	{
		restartFromPosition(currentEvent);		
	}

	/**
	 * Clears the displayed distances, then skips markers whose offset is non-negative and at or
	 * before the fix offset. For example, with marker offsets 5, 40, 90 and fix offset 50, only
	 * the marker at 90 is sent as a waypoint. A negative offset stops the skipping.
	 */
	private void restartFromPosition(LocationEvent event)
	{
		guidanceState.y = 0;
		guidanceState.x = 0;
		guidanceState.width = 0;
		guidanceState.height = 0;
		guidanceState.text = null;

		if (null == pendingRoute)
			return;

		int offset = 0;
		while (offset < pendingRoute.markers.length
				&& pendingRoute.markers[offset].offset >= 0
				&& pendingRoute.markers[offset].offset <= event.fix.offset)
		{
			offset++;
		}

		MapPoint[] pts = new MapPoint[pendingRoute.markers.length - offset];
		for (int k = 0; (offset < pendingRoute.markers.length) && k < pts.length; k++, offset++)
			pts[k] = pendingRoute.markers[offset].position;

		announced = true;
		speaker.requestReroute(event.fix.snapped, pts);
	}

	
	/**
	 * Returns true when the route is not yet fully loaded, the fix is within 200 points of the
	 * loaded end, and either the manoeuvre is over 1000 away or less than 3000 remains. Otherwise
	 * it returns true for any positive event.status.
	 */
	private boolean shouldReroute(LocationEvent event)
	{
		if(null != currentRoute && !currentRoute.loaded && 
				event.fix.offset > currentRoute.points.length - 200 && 
				(guidanceState.x > 1000 || guidanceState.width < 3000))
		{
			return true;
		}
		return (event.status > 0);
		
	}
	
	private boolean isGpsFix(LocationEvent event)
	{
		return (2 == event.kind);
	}

	private void updateGuidanceMode(LocationEvent event)
	{
		if (isGpsFix(event))
		{
			boolean before = guidanceEnabled;
			updateNavigationFlag(event);
			if (before != guidanceEnabled)
				speaker.setVisible(guidanceEnabled);
		}
	}

	/**
	 * Guidance is on only above ground speed 100; updateGuidanceMode calls setVisible only when
	 * this value changes.
	 */
	private void updateNavigationFlag(LocationEvent event)
	{
		guidanceEnabled = (event.fix.groundSpeed > 100);
	}
	
	public void startGuidance()
	{
		activate();		
	}
	
	public void pauseGuidance()
	{
		abort();		
	}
	
	public void onIdle()
	{		
	}
	
	/**
	 * Picks the prompt text and the span to measure. Before any prompt, it uses item 0 up to
	 * manoeuvre 1. Otherwise, when the next manoeuvre lies between this prompt and the next, it
	 * uses this prompt before the manoeuvre and the next prompt after it. Without a next manoeuvre
	 * it is route closure, measured up to the start of the last segment.
	 */
	public	void announceNext()
	{
		if(null == currentPosition)
		{
			currentPosition = new RoutePosition();
			currentPosition.segmentIndex = 0;
			currentPosition.segmentFraction = 0.0f;
		}
		
		if(currentPromptIndex < 0 && currentRoute.routes.length > 1)
			announceSegment(0, currentPosition.segmentIndex, currentPosition.segmentFraction, currentRoute.routes[1].position.segmentIndex, currentRoute.routes[1].position.segmentFraction);
		else
		{
			int segment = 0;
			if(currentPromptIndex >= 0 && currentPromptIndex < currentRoute.items.length - 1 && lastManoeuvreIndex + 1 < currentRoute.routes.length)
			{
				RoutePosition routePos = currentRoute.routes[lastManoeuvreIndex + 1].position;
				RoutePosition end = routePos;
				VoicePrompt fromItem = currentRoute.items[currentPromptIndex];
				VoicePrompt nextItem = currentRoute.items[currentPromptIndex + 1];
				
				// Making sure that routePos is between fromItem.position and nextItem.position
				if(fromItem.position.isBefore(routePos) && routePos.isBefore(nextItem.position)) // Usual case.
				{
					if(currentPosition.isBefore(routePos)) // Announcing from currentPosition
						segment = currentPromptIndex;
					else // Announcing from routePos
					{
						segment = currentPromptIndex + 1;
						if(lastManoeuvreIndex + 2 < currentRoute.routes.length)
							end = currentRoute.routes[lastManoeuvreIndex + 2].position;
						else
						{
							end = new RoutePosition();
							// An index of points.length is past the last point; computeDistance
							// adds nothing for it.
							end.segmentIndex = currentRoute.points.length;
							end.segmentFraction = 1.0f;
						}
					}
				}
				else
					segment = currentPromptIndex + 1;

				announceSegment(segment, currentPosition.segmentIndex, currentPosition.segmentFraction, end.segmentIndex, end.segmentFraction);
			}
			else // Route closure
			{
				if(currentPromptIndex >= currentRoute.items.length - 1)
					segment = currentRoute.items.length - 1;
				else
					segment = currentPromptIndex + 1;
				
				announceSegment(segment, currentPosition.segmentIndex, currentPosition.segmentFraction, currentRoute.points.length - 2, 0.0f);
			}
		}
	}
	
	private	void announceSegment(int item, int startSeg, float startFraction, int endSeg, float endFraction)
	{
		// Moves the start to segment 1 at fraction 0, so segment 0 is left out of the measured
		// distance.
		if(startSeg <= 0) // If before start of route - announce from the start of the route
		{
			startSeg = 1; startFraction = 0.0f;
		}
		String text = currentRoute.items[item].name;

		int meterIdx = text.indexOf("meter_start"); // Index of "meter_start"
		if(meterIdx < 0) // No distance to be added - just show text
			speaker.showText(text);
		else
		{
			String distance = distanceToWords((int)computeDistance(currentRoute.points, startSeg, startFraction, endSeg, endFraction));
			String advText = text.substring(0, meterIdx);
			int meterEndIdx = text.indexOf("meter_end;"); // The end of the advice text
			if(meterEndIdx > 0)
			{
				// Text after meter_end; follows the distance; without meter_end; only the text
				// before meter_start is shown.
				String postfix = text.substring(meterEndIdx + "meter_end;".length());
				// Only an empty distance string is shorter than 2 characters; in that case the
				// leading w:Place token is dropped as well.
				if(distance.length() < 2 && postfix.startsWith("w:Place")) // If distance is small, and "place" precedes -> don't use distance
					advText += postfix.substring("w:Place".length());
				else
					advText += distance + postfix;
			}
			speaker.showText(advText);
		}
	}
	
	/**
	 * Indexed by character minus wordBase (45, the code of '-'). distanceToWords shifts each digit
	 * up by 10 per decimal place, so a 3 in the tens place becomes '=' (w:30;) and in the hundreds
	 * place becomes 'G' (w:300;). Slots with no entry are skipped.
	 */
	String[] wordTable = new String[27 + 8];
	int wordBase = 27 + 18;
	
	private void initWordTable()
	{
		wordTable[(int)'1' - wordBase] = "w:1;";
		wordTable[(int)'2' - wordBase] = "w:2;";
		wordTable[(int)'3' - wordBase] = "w:3;";
		wordTable[(int)'4' - wordBase] = "w:4;";
		wordTable[(int)'5' - wordBase] = "w:5;";
		wordTable[(int)'6' - wordBase] = "w:6;";
		wordTable[(int)'7' - wordBase] = "w:7;";
		wordTable[(int)'8' - wordBase] = "w:8;";
		wordTable[(int)'9' - wordBase] = "w:9;";
		
		wordTable[(int)';' - wordBase] = "w:10;";
		
		wordTable[(int)'<' - wordBase] = "w:20;";
		wordTable[(int)'=' - wordBase] = "w:30;";
		wordTable[(int)'>' - wordBase] = "w:40;";
		wordTable[(int)'?' - wordBase] = "w:50;";
		wordTable[(int)'@' - wordBase] = "w:60;";
		wordTable[(int)'A' - wordBase] = "w:70;";
		wordTable[(int)'B' - wordBase] = "w:80;";
		wordTable[(int)'C' - wordBase] = "w:90;";
		
		wordTable[(int)'E' - wordBase] = "w:100;";
		wordTable[(int)'F' - wordBase] = "w:200;";
		wordTable[(int)'G' - wordBase] = "w:300;";
		wordTable[(int)'H' - wordBase] = "w:400;";
		wordTable[(int)'I' - wordBase] = "w:500;";
		wordTable[(int)'J' - wordBase] = "w:600;";
		wordTable[(int)'K' - wordBase] = "w:700;";
		wordTable[(int)'L' - wordBase] = "w:800;";
		wordTable[(int)'M' - wordBase] = "w:900;";
				
		wordTable[(int)'0' - wordBase] = "w:0;";

		wordTable[(int)'.' - wordBase] = "w:Two;";
		wordTable[(int)'-' - wordBase] = "w:Point;";
	}
	
	private String distanceToWords(int d)
	{
		int scale = 1;
		StringBuffer buffer = new StringBuffer("");
		StringBuffer output = new StringBuffer("");
		// Round to whole hundreds
		if(d < 1050 && d > 70)
		{
			// For example, 149 becomes 100 and 870 becomes 900; 70 and below, and 1050 and above,
			// are left as they are.
			d = ((d + 50) / 100) * 100;
		}
		buffer.append(String.valueOf(d)); // Distance to buffer
		int length = buffer.length();
		if(4 == length) // Thousands
		{
			// Only the thousands digit and the hundreds digit survive, e.g. 2345 becomes "2-3";
			// digits after them are dropped.
			if('0' == buffer.charAt(1)) // 1000 -> 1, 7000 -> 7
			{
				buffer.delete(1, 4);
			}
			else
			{
				buffer.deleteCharAt(3); // 7300 -> 7-3 (seven point three)
				buffer.setCharAt(2, buffer.charAt(1));
				buffer.setCharAt(1, '-');
			}
			scale = 1000;
		}
		else
		{
			if(4 < length)
			{
				// Five or more digits keep only whole kilometres, e.g. 12345 becomes "12".
				buffer.delete(length - 3, length); // Delete the last three digits
				scale = 1000;
			}
			int len = buffer.length();
			// len = 1...3
			for(int k = len - 1; k >= 0; k--)
			{
				// Trailing zeros become '/', which has no table entry, so 70 becomes "7/" and only
				// the 7 is spoken.
				if('0' == buffer.charAt(k))
					buffer.setCharAt(k, '/');
				else
					break;
			}
			
			for(int idx = 0; idx < len; idx++)
			{
				if('0' < buffer.charAt(idx) && '9' >= buffer.charAt(idx))
					buffer.setCharAt(idx, (char)(buffer.charAt(idx) + ((len - idx - 1) * ('9' - '0' + 1))));
			}
			
			if(buffer.charAt(0) != ';')
			{
				for(int idx = 1; idx < len; idx++)
				{
					// A tens digit of 1 (now ';') that is not at the front gets a '1' inserted
					// before it. len grows by one, and the loop steps over the new character.
					if(buffer.charAt(idx) == ';')
					{
						// Shifting the buffer
						buffer.insert(idx, ' ');
						len++;
						buffer.setCharAt(idx, '1');
						idx++;
					}
				}
			}
		} 
		
		int len = buffer.length();
		// Exactly 2 becomes "w:Two;" instead of "w:2;", still followed by the metre token.
		if(1 == len && '2' == buffer.charAt(0)) // Two meters
			buffer.setCharAt(0, '.');
		
		// Now generating text
		try
		{
			int code;
			for(int idx = 0; idx < len; idx++)
			{
				code = (int)buffer.charAt(idx) - wordBase;
				if(code >= 0 && code < wordTable.length)
				{
					if(null != wordTable[code])
						output.append(wordTable[code]);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// Output is empty only when every character was dropped, as with 0 (turned into "/"), and
		// then no unit is added.
		if(output.length() < 2)
			return output.toString();
		else
		{
			if(1000 == scale)
				output.append("w:Kilometer;");
			else
				output.append("w:Meter;");
			return output.toString();
		}

	}
}
