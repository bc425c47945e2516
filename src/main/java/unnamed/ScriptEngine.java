/*
 * Interprets the page-script language that screens use. A script is a ';'-separated list of
 * statements, and each statement is either a server path starting with '/' that becomes an HTTP
 * GET, or a '|' command that sets or stores page variables, opens map, favorite, history or
 * settings screens, or starts SMS and WAP charging. Command arguments are names of PageVariable
 * entries in the current ScreenModel's item table, and each handler looks those names up to get
 * their values. State is shared through AppConfig and through singletons such as CacheStore,
 * FavoritesStore, HistoryDestinations, GuideState and RateLimiter. Page screens come from XML,
 * either bundled resources or XML built by the favorite and history stores, which TagParser turns
 * into a ScreenModel shown in a SearchResultScreen.
 */
package unnamed;

import com.MainMidlet;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.AlertType;

/**
 * Single stateless interpreter; every call receives the ScreenModel whose variables and commands
 * it works on. The instance itself is also used as the monitor for the polling waits in chargeWap
 * and sendSms.
 */
public class ScriptEngine {
	
	/**
	 * Lazily created by getInstance and never reset afterwards.
	 */
	private static ScriptEngine instance = null;
	
	private ScriptEngine(){}
	
	/**
	 * Synchronized, so two threads that call this at the same moment still get one shared
	 * instance.
	 */
	public static synchronized ScriptEngine getInstance(){
		if (instance == null){
			instance = new ScriptEngine();
		}		
		return instance;
	}
	
	/**
	 * Writes one attribute of a named page element. The element can be a PageVariable in the item
	 * table, where param "val" replaces its value, or a DetailCommand in the command table, where
	 * param "call" (case-insensitive) replaces its call script. A name present in both tables is
	 * updated in both when the param matches each. Any other param is ignored.
	 */
	private void applyParam(ScreenModel screenModel, String name, String param, String value){
		
		// Strips surrounding single quotes by dropping the first and last characters, for example
		// "'abc'" becomes "abc". A lone "'" becomes the empty string. A value that starts with a
		// quote but does not end with one still loses its last character.
		if (value != null && value.startsWith("'")){
			if (value.length() >= 2)
				value = value.substring(1, value.length() - 1);
			else value = value.substring(1);
		}
		if (screenModel.getItemTable() != null){
			Object var = screenModel.getItemTable().get(name);
			if (var != null){
				if ("val".equals(param)){
					((PageVariable)var).value = value;
					// Marks the variable as changed on the model. Only "val" on an existing
					// variable records a pending key.
					screenModel.addPendingKey(name);
				}		
			}
		}
		if (screenModel.getCommandTable() != null){
			Object cmd = screenModel.getCommandTable().get(name);
			if (cmd != null){
				// Only a DetailCommand can be stored under this name, or the cast fails with
				// ClassCastException.
				if ("call".equalsIgnoreCase(param)){
					((DetailCommand)cmd).setCallScript(value);
				}
			}
		}
	}
	
	/**
	 * Shorthand for the two-argument form "|set(name,value)".
	 */
	private void setVariable(ScreenModel screenModel, String name, String value){
		applyParam(screenModel, name, "val", value);
	}
	
	/**
	 * Requires the name to exist in the item table with a non-null value when save is true,
	 * otherwise a NullPointerException follows. With save false it only copies the table key into
	 * the variable's name field.
	 */
	private void storeVariable(ScreenModel screenModel, String name, boolean save) throws UnsupportedEncodingException{
		PageVariable var = (PageVariable)screenModel.getItemTable().get(name);
		var.name = name;
		if (save){
			Storage store = Storage.getInstance();
			// Persists the value as UTF-8 bytes under the variable's own name as the key.
			store.put(var.name, var.value.getBytes("utf-8"));
			// A new city invalidates the cached home screen. goHome rebuilds HomeScreen whenever
			// homePage is null, so the next visit loads fresh configuration.
			if ("city".equals(var.name)){
				AppConfig.clearCityName();
				AppConfig.homePage = null;
			}
			// gpsPosition uses positionIcode as its default point when no GPS fix exists, so
			// saving "ic" changes that default.
			if ("ic".equals(var.name)){
				AppConfig.positionIcode = var.value;	
			}
		}		
	}
	
	/**
	 * Used by "|save(name)", which always persists the variable.
	 */
	private void persistVariable(ScreenModel screenModel, String name) throws UnsupportedEncodingException{
		storeVariable(screenModel, name, true);	
	}
	
	/**
	 * Sends one server request. script is the path appended to AppConfig.basePath, and format is a
	 * comma-separated list of page-variable names whose values are added as request parameters
	 * with the same names.
	 */
	private void sendRequest(ScreenModel screenModel, String script, String format){		
		// RateLimiter gets the full script and the current time in seconds. navigatePay records
		// "/navi/pay" with a time from the server. When the limiter refuses, no request is made:
		// the names in format are passed to busRouteStart as its parameter list, so their order
		// must match what busRouteStart reads (name, coded point, label, then optional extras).
		if (script.startsWith("/navi/pay")
				&& !RateLimiter.getInstance().isAllowed(script, System.currentTimeMillis() / 1000L)){
			busRouteStart(screenModel, StringUtil.split(format, ','));
			return;
		}
		// Every request uses GET against the configured host and port. The path prefix picks the
		// result listener below, and any other path goes to a new SearchResultScreen.
		HttpRequest httpRequest = new HttpRequest(AppConfig.basePath + script, AppConfig.serverHost, AppConfig.serverPort, "GET");
		if (script.startsWith("/navi/pay")){
			httpRequest.setListener(new ResultCallback());
		}else if (script.startsWith("/pay/succ")){
			httpRequest.setListener(new NetworkCallbackHandler());
			// Payment-success requests also carry the current AppConfig.loginState as "succnt".
			httpRequest.addParam("succnt", String.valueOf(AppConfig.loginState));
		}
		else httpRequest.setListener(new SearchResultScreen());
								
		if (format != null){
			// Example: format "city,ic" adds params city=<value of variable city> and ic=<value of
			// variable ic>.
			String[] keys = StringUtil.split(format, ',');
			for (int i = 0; i < keys.length; i++){
				try{
					PageVariable var = (PageVariable)screenModel.getItemTable().get(keys[i]);
					String value = var.value;
					httpRequest.addParam(keys[i], value);			
				}catch(Exception e){
					throw new IllegalArgumentException("JGuiderScriptEngine execute net request and set params \"" + 
							keys[i] + "\" error cause.");
				}
			}
		}
		// Submission comes before the progress display so that the displayed message can track a
		// request already queued.
		WorkerPool.getInstance().submit(httpRequest);		
		AppConfig.uiManager.showMessage(httpRequest);
	}
	
	/**
	 * Opens an empty map with no place or menu preset; used for "|map" with no arguments or an
	 * unrecognised argument count.
	 */
	private void openMap(){
		RouteMapScreen mapForm = new RouteMapScreen();
		AppConfig.uiManager.show(mapForm);
		
	}
	
	
	/**
	 * Same as openMap but with the guide menu shown.
	 */
	private void openMapNavigation(){
		RouteMapScreen mapForm = new RouteMapScreen();	
		mapForm.showGuideMenu();
		AppConfig.uiManager.show(mapForm);
	}
	
	/**
	 * Both names must resolve to PageVariables. Their values become the two fields of the single
	 * place bubble shown on a guide-menu map.
	 */
	private void mapRoute(ScreenModel screenModel, String start, String dest){
		PageVariable startVar = (PageVariable)screenModel.getItemTable().get(start);
		PageVariable destVar = (PageVariable)screenModel.getItemTable().get(dest);
		PoiBubble bubble = new PoiBubble(startVar.value, destVar.value);
		RouteMapScreen mapForm = new RouteMapScreen();
		mapForm.showGuideMenu();
		mapForm.showPlace(bubble);
		AppConfig.uiManager.show(mapForm);
	}
	
	/**
	 * way and date variables are optional and pass null to the cache when missing. start and dest
	 * are required, and the four values are cached before the map opens.
	 */
	private void mapRouteWithWay(ScreenModel screenModel, String start, String dest, String way, String date){
		PageVariable startVar = (PageVariable)screenModel.getItemTable().get(start);
		PageVariable destVar = (PageVariable)screenModel.getItemTable().get(dest);
		
		PageVariable wayVar = (PageVariable)screenModel.getItemTable().get(way);
		String wayValue = null;
		if (wayVar != null){
			wayValue = wayVar.value;
		}
		
		PageVariable dateVar = (PageVariable)screenModel.getItemTable().get(date);
		String dateValue = null;
		if (dateVar != null){
			dateValue = dateVar.value;
		}
		
		// Records start, destination and the optional extras in CacheStore before any screen
		// changes.
		CacheStore.storeEntry(startVar.value, destVar.value, wayValue, dateValue);
		
		PoiBubble bubble = new PoiBubble(startVar.value, destVar.value);
		RouteMapScreen mapForm = new RouteMapScreen();
		mapForm.showGuideMenu();
		mapForm.showPlace(bubble);
		AppConfig.uiManager.show(mapForm);
	}
	
	/**
	 * Argument order is start, via, dest, nearby, date. start only becomes the centre bubble,
	 * while via and dest form the place bubble and are what gets cached together with the optional
	 * nearby and date values.
	 */
	private void mapRouteWithCenter(ScreenModel screenModel, String start, String via, String dest, String nearby, String date){
		PageVariable startVar = (PageVariable)screenModel.getItemTable().get(start);
		PageVariable viaVar = (PageVariable)screenModel.getItemTable().get(via);
		PageVariable destVar = (PageVariable)screenModel.getItemTable().get(dest);
		PageVariable nearbyVar = (PageVariable)screenModel.getItemTable().get(nearby);
		String nearbyValue = null;
		if (nearbyVar != null){
			nearbyValue = nearbyVar.value;
		}
		PageVariable dateVar = (PageVariable)screenModel.getItemTable().get(date);	
		String dateValue = null;
		if (dateVar != null){
			dateValue = dateVar.value;
		}
		CacheStore.storeEntry(viaVar.value, destVar.value, nearbyValue, dateValue);
		
		// The centre bubble's second field is a fixed literal label rather than a page variable.
		PoiBubble centerBubble = new PoiBubble(startVar.value, "中心点");
		PoiBubble placeBubble = new PoiBubble(viaVar.value, destVar.value);
		RouteMapScreen mapForm = new RouteMapScreen();
		mapForm.showGuideMenu();
		mapForm.showPlaceWithCentre(placeBubble, centerBubble);
		AppConfig.uiManager.show(mapForm);
	}
	
	/**
	 * Argument order is subject, latitude, longitude, date. The three numeric variables must hold
	 * decimal integers, or Integer.parseInt throws NumberFormatException and no screen opens.
	 */
	private void mapGeoPhoto(ScreenModel screenModel, String subject, String latit, String longi, String date){
		PageVariable subjectVar = (PageVariable)screenModel.getItemTable().get(subject);
		PageVariable date_Var = (PageVariable)screenModel.getItemTable().get(date);
		PageVariable latitVar = (PageVariable)screenModel.getItemTable().get(latit);
		PageVariable longiVar = (PageVariable)screenModel.getItemTable().get(longi);		
		int lat = Integer.parseInt(latitVar.value);
		int lon = Integer.parseInt(longiVar.value);
		int time = Integer.parseInt(date_Var.value);
		GeoPhotoScreen geoPhotoScreen = new GeoPhotoScreen(subjectVar.value, lat, lon, time);
		AppConfig.uiManager.show(geoPhotoScreen);
	}
	
	/**
	 * Opens an empty map with the set-centre menu instead of the guide menu.
	 */
	private void openMapChangeCenter(){
		RouteMapScreen mapForm = new RouteMapScreen();
		mapForm.showSetCenterMenu();
		AppConfig.uiManager.show(mapForm);
	}
	
	/**
	 * Like mapRoute, but the map shows the set-centre menu.
	 */
	private void mapChangeCenter(ScreenModel screenModel, String start, String dest){
		PageVariable startVar = (PageVariable)screenModel.getItemTable().get(start);
		PageVariable destVar = (PageVariable)screenModel.getItemTable().get(dest);
		PoiBubble bubble = new PoiBubble(startVar.value, destVar.value);
		RouteMapScreen mapForm = new RouteMapScreen();
		mapForm.showSetCenterMenu();
		mapForm.showPlace(bubble);
		AppConfig.uiManager.show(mapForm);
	}
	
	/**
	 * Argument order is start, dest, via, date; via and date may be absent and are then cached as
	 * null.
	 */
	private void mapChangeCenterRoute(ScreenModel screenModel, String start, String dest, String via, String date){
		PageVariable startVar = (PageVariable)screenModel.getItemTable().get(start);
		PageVariable destVar = (PageVariable)screenModel.getItemTable().get(dest);
		
		PageVariable viaVar = (PageVariable)screenModel.getItemTable().get(via);
		String viaValue = null;
		if (viaVar != null){
			viaValue = viaVar.value;
		}
		
		PageVariable dateVar = (PageVariable)screenModel.getItemTable().get(date);	
		String dateValue = null;
		if (dateVar != null){
			dateValue = dateVar.value;
		}
		CacheStore.storeEntry(startVar.value, destVar.value, viaValue, dateValue);
		
		PoiBubble bubble = new PoiBubble(startVar.value, destVar.value);
		RouteMapScreen mapForm = new RouteMapScreen();
		mapForm.showSetCenterMenu();
		mapForm.showPlace(bubble);
		AppConfig.uiManager.show(mapForm);		
	}
	
	/**
	 * Argument order is start, dest, nearby, date, time. dest and nearby are required and are both
	 * cached and shown in the place bubble, with start as the centre bubble.
	 */
	private void mapByGuideCenter(ScreenModel screenModel, String start, String dest, String nearby, String date, String time){
		PageVariable startVar = (PageVariable)screenModel.getItemTable().get(start);
		PageVariable destVar = (PageVariable)screenModel.getItemTable().get(dest);
		PageVariable nearbyVar = (PageVariable)screenModel.getItemTable().get(nearby);
		PageVariable dateVar = (PageVariable)screenModel.getItemTable().get(date);
		String dateValue = null;
		if (dateVar != null){
			dateValue = dateVar.value;
		}
		PageVariable timeVar = (PageVariable)screenModel.getItemTable().get(time);
		String timeValue = null;
		if (timeVar != null){
			timeValue = timeVar.value;
		}
		CacheStore.storeEntry(destVar.value, nearbyVar.value, dateValue, timeValue);
		
		PoiBubble centerBubble = new PoiBubble(startVar.value, "中心点");
		PoiBubble placeBubble = new PoiBubble(destVar.value, nearbyVar.value);
		RouteMapScreen mapForm = new RouteMapScreen();
		mapForm.showSetCenterMenu();
		mapForm.showPlaceWithCentre(placeBubble, centerBubble);
		AppConfig.uiManager.show(mapForm);
	}
	
	/**
	 * Plain place view with neither guide nor set-centre menu.
	 */
	private void mapPoint(ScreenModel screenModel, String start, String dest){
		PageVariable startVar = (PageVariable)screenModel.getItemTable().get(start);
		PageVariable destVar = (PageVariable)screenModel.getItemTable().get(dest);
		PoiBubble bubble = new PoiBubble(startVar.value, destVar.value);
		RouteMapScreen mapForm = new RouteMapScreen();
		mapForm.showPlace(bubble);
		AppConfig.uiManager.show(mapForm);
	}
	
	/**
	 * point must hold a coded position that CoordCodec.decode turns into at least two ints (x, y).
	 * zoom must hold a decimal integer.
	 */
	private void mapIts(ScreenModel screenModel, String point, String zoom){
		PageVariable pointVar = (PageVariable)screenModel.getItemTable().get(point);
		PageVariable zoomVar = (PageVariable)screenModel.getItemTable().get(zoom);
		int[] coord = CoordCodec.decode(pointVar.value);
		MapPoint center = new MapPoint(coord[0], coord[1]);
		// reuse the map already on the stack if there is one
		RouteMapScreen mapForm = AppConfig.uiManager.getPendingRoute();
		// goBack returns to the map found on the stack instead of creating one, so the setters
		// below act on the screen the user returns to.
		if (mapForm != null) {
			AppConfig.uiManager.goBack(false);
		} else {
			mapForm = new RouteMapScreen();
			AppConfig.uiManager.show(mapForm);
		}
		// Centre and focus are the same decoded point; refreshMap runs last so it uses the new
		// centre and zoom.
		mapForm.setCenter(center);
		mapForm.setZoomLevel(Integer.parseInt(zoomVar.value));
		mapForm.setFocusPoint(center);
		mapForm.refreshMap();
	}
	
	/**
	 * Like mapRouteWithWay but without any menu on the map.
	 */
	private void mapPointWithWay(ScreenModel screenModel, String start, String dest, String way, String date){
		PageVariable startVar = (PageVariable)screenModel.getItemTable().get(start);
		PageVariable destVar = (PageVariable)screenModel.getItemTable().get(dest);
		
		PageVariable wayVar = (PageVariable)screenModel.getItemTable().get(way);
		String wayValue = null;
		if (wayVar != null){
			wayValue = wayVar.value;
		}
		
		PageVariable dateVar = (PageVariable)screenModel.getItemTable().get(date);
		String dateValue = null;
		if (dateVar != null){
			dateValue = dateVar.value;
		}
		
		CacheStore.storeEntry(startVar.value, destVar.value, wayValue, dateValue);
		
		PoiBubble bubble = new PoiBubble(startVar.value, destVar.value);
		RouteMapScreen mapForm = new RouteMapScreen();
		mapForm.showPlace(bubble);
		AppConfig.uiManager.show(mapForm);
	}
	
	/**
	 * Like mapRouteWithCenter but without any menu on the map; argument order start, via, dest,
	 * nearby, date.
	 */
	private void mapPointWithCenter(ScreenModel screenModel, String start, String via, String dest, String nearby, String date){
		PageVariable startVar = (PageVariable)screenModel.getItemTable().get(start);
		PageVariable viaVar = (PageVariable)screenModel.getItemTable().get(via);
		PageVariable destVar = (PageVariable)screenModel.getItemTable().get(dest);
		PageVariable nearbyVar = (PageVariable)screenModel.getItemTable().get(nearby);
		String nearbyValue = null;
		if (nearbyVar != null){
			nearbyValue = nearbyVar.value;
		}
		PageVariable dateVar = (PageVariable)screenModel.getItemTable().get(date);
		String dateValue = null;
		if (dateVar != null){
			dateValue = dateVar.value;
		}
		CacheStore.storeEntry(viaVar.value, destVar.value, nearbyValue, dateValue);
		
		PoiBubble centerBubble = new PoiBubble(startVar.value, "中心点");
		PoiBubble placeBubble = new PoiBubble(viaVar.value, destVar.value);
		RouteMapScreen mapForm = new RouteMapScreen();
		mapForm.showPlaceWithCentre(placeBubble, centerBubble);
		AppConfig.uiManager.show(mapForm);
	}
	
	/**
	 * Shows the map first and forces a UI refresh, so the screen is on display before the map
	 * content is requested.
	 */
	private void showLocalMap(ScreenModel screenModel, String poi){
		RouteMapScreen mapForm = new RouteMapScreen();
		AppConfig.uiManager.show(mapForm);
		AppController.getInstance().refresh();

		PageVariable poiVar = (PageVariable)screenModel.getItemTable().get(poi);
		// The variable holds a server path that is appended to basePath, like the paths used in
		// sendRequest.
		mapForm.requestMapUrl(AppConfig.basePath + poiVar.value);
	}
	
	/**
	 * Despite the parameter name, the first variable is passed as the start name and the second as
	 * its extra value to setStartFromName.
	 */
	private void mapBusStart(ScreenModel screenModel, String dest, String date){
		PageVariable destVar = (PageVariable)screenModel.getItemTable().get(dest);
		PageVariable dateVar = (PageVariable)screenModel.getItemTable().get(date);
		RouteMapScreen mapScreen = new RouteMapScreen();
		mapScreen.setStartFromName(destVar.value, dateVar.value);		
		AppConfig.uiManager.show(mapScreen);
	}
	
	/**
	 * All five names are required; argument order is lcxx, start, dest, line, position.
	 */
	private void mapBusEnd(ScreenModel screenModel, String lcxx, String start, String dest, String line, String position){
		PageVariable startVar = (PageVariable)screenModel.getItemTable().get(start);
		PageVariable destVar = (PageVariable)screenModel.getItemTable().get(dest);
		PageVariable lineVar = (PageVariable)screenModel.getItemTable().get(line);
		PageVariable positVar = (PageVariable)screenModel.getItemTable().get(position);
		PageVariable lcxxVar = (PageVariable)screenModel.getItemTable().get(lcxx);
		RouteMapScreen mapScreen = new RouteMapScreen();
		mapScreen.setBusStopInfo(lcxxVar.value, startVar.value, destVar.value, lineVar.value, positVar.value);
		AppConfig.uiManager.show(mapScreen);
	}
	
	/**
	 * A missing command is ignored, but the busy flag is cleared in either case.
	 */
	private void disableMapItem(ScreenModel screenModel, String item){
		Command command = (Command)screenModel.getCommandTable().get(item);
		if (command != null){
			command.setEnabled(false);
		}
		AppController.getInstance().setBusy(false);
	}
	
	/**
	 * Mirror of disableMapItem; the busy flag is cleared even when the command is absent.
	 */
	private void enableMapItem(ScreenModel screenModel, String item){
		Command command = (Command)screenModel.getCommandTable().get(item);
		if (command != null){
			command.setEnabled(true);
		}
		AppController.getInstance().setBusy(false);
	}
	
	/**
	 * Runs each ';'-separated statement in order with no format. The first statement that throws
	 * stops the rest, and earlier statements keep their effects.
	 */
	private void runStatements(ScreenModel screenModel, String script){
		String[] statements = StringUtil.split(script, ';');
		try{
			for (int i = 0; i < statements.length; i++){
				executeScript(screenModel, statements[i], null);
			}
		}catch(Exception e){
			// sneakyThrow lets a checked exception from executeScript escape this method
			// unchanged, even though runStatements declares none.
			throw sneakyThrow(e);
		}
	}
	
	/**
	 * Dispatches one statement. The first character must be '/' or '|', otherwise an Exception is
	 * thrown, and an empty statement makes charAt throw. For '|' commands, text up to '(' is the
	 * command name and the text between '(' and the last character is the argument list, so the
	 * closing parenthesis must be the final character.
	 */
	private void executeScript(ScreenModel screenModel, String script, String format) throws Exception{
		String command = null;
		char first = script.charAt(0);
		if ('/' == first){
			sendRequest(screenModel, script, format);
		}else if ('|' == first){
			int ch = script.indexOf("(");
			String param = null;
			String value = null;
			if (ch != -1) {
				command = script.substring(1, ch).trim();
				// Example: "|set(x,'abc')" gives command "set" and param "x,'abc'".
				param = script.substring(ch + 1, script.length() - 1).trim();
			}else{
				command = script.substring(1, script.length()).trim();
			}			
			// An argument list of zero or one characters counts as none, so "|map(a)" runs the
			// no-argument branch and opens an empty map.
			if (param != null && param.length() > 1) {
				value = param;
			}
			if (value != null){
				if ("set".equals(command)) {
					// splitArgs keeps a quoted value intact even when it contains commas. For
					// "x,'abc'" this gives ["x", "abc"], which goes to setVariable. Three parts
					// give name, param, value for applyParam, and any other count does nothing.
					String[] args = splitArgs(value);
					if (args.length == 2){
						setVariable(screenModel, args[0], args[1]);
					}else if (args.length == 3){
						applyParam(screenModel, args[0], args[1], args[2]);
					}
				} else if ("save".equals(command)) {
					String[] args = splitArgs(value);
					// One name always persists. With two, the second must be exactly "1" (persist)
					// or "0" (only set the name); any other flag throws.
					if (args.length == 1){
						persistVariable(screenModel, args[0]);
					}else if(args.length == 2){
						boolean isPersist = false;
						if ("1".equals(args[1]))
							isPersist = true;
						else if ("0".equals(args[1]))
							isPersist = false;
						else throw new Exception("Wrong script format! ");
						storeVariable(screenModel, args[0], isPersist);
					}
				} else if ("map".equals(command)) {
					// The argument count picks the view: 2 for a single place, 4 adds way and
					// date, 5 adds a centre point. Any other count opens an empty map.
					String[] args = StringUtil.split(value, ',');
					if (args.length == 2){
						mapPoint(screenModel, args[0], args[1]);
					}else if (args.length == 4){
						mapPointWithWay(screenModel, args[0], args[1], args[2], args[3]);
					}else if (args.length == 5){
						mapPointWithCenter(screenModel, args[0], args[1], args[2], args[3], args[4]);
					}	
					else{
						openMap();
					}
				} else if ("geophoto".equals(command)){
					String [] args = StringUtil.split(value, ',');
					if (args.length == 4){
						mapGeoPhoto(screenModel, args[0], args[1], args[2], args[3]);
					}
				} else if ("mapits".equals(command)) {
					String [] args = StringUtil.split(value, ',');
					if (args.length == 2) {
						mapIts(screenModel, args[0], args[1]);
					}
				}
				else if ("mapbyguide".equals(command)) {
					String[] args = StringUtil.split(value, ',');
					if (args.length == 2) {
						mapRoute(screenModel, args[0], args[1]);
					}else if (args.length == 4) {
						mapRouteWithWay(screenModel, args[0], args[1], args[2], args[3]);
					} else if (args.length == 5) {
						mapRouteWithCenter(screenModel, args[0], args[1], args[2], args[3], args[4]);
					} else {
						openMapNavigation();
					}
				} else if ("mapbychangecenter".equals(command)) { 
					String[] args = StringUtil.split(value, ',');
					if (args.length == 2){
						mapChangeCenter(screenModel, args[0], args[1]);
					}else if (args.length == 4){
						mapChangeCenterRoute(screenModel, args[0], args[1], args[2], args[3]);
					}else if (args.length == 5) {
						mapByGuideCenter(screenModel, args[0], args[1], args[2], args[3], args[4]);
					} else{
						openMapChangeCenter();
					}
				} else if ("mapbusstart".equals(command)){
					String[] args = StringUtil.split(value, ',');
					if (args.length == 2){
						mapBusStart(screenModel, args[0], args[1]);
					}
				} else if ("mapbusend".equals(command)){
					String[] args = StringUtil.split(value, ',');
					if (args.length == 5){
						mapBusEnd(screenModel, args[0], args[1], args[2], args[3], args[4]);
					}
				} else if ("lmap".equals(command)) {
					// Only the first name is used; the same holds for "dism" and "enm".
					String[] args = StringUtil.split(value, ',');
					showLocalMap(screenModel, args[0]);
				} else if ("dism".equals(command)) {
					String[] args = StringUtil.split(value, ',');
					disableMapItem(screenModel, args[0]);
				} else if ("enm".equals(command)) {
					String[] args = StringUtil.split(value, ',');
					enableMapItem(screenModel, args[0]);
				} else if ("start".equals(command)) {
					// busStart records the start point and starts guidance. If guidance is already
					// active, a map is shown, GPS locating stops, a route is calculated and the
					// active flag is cleared. Otherwise the start/finish page is loaded with the
					// same format.
					String[] args = StringUtil.split(value, ',');
					busStart(screenModel, args);

					if (GuideState.getInstance().isActive()){
						RouteMapScreen mapForm = new RouteMapScreen();
						AppConfig.uiManager.show(mapForm);
						mapForm.stopGpsLocating();						
						mapForm.calculateRoute();
						GuideState.getInstance().setActive(false);
					}
					else{
						loadScriptPage("guide_startfinish.xml", screenModel, format);
					}
				} else if ("end".equals(command)) {
					String[] args = StringUtil.split(value, ',');
					busRouteStart(screenModel, args);
				} else if ("favo".equals(command)) {
					String[] args = StringUtil.split(value, ',');
					favoriteAdd(screenModel, args);
				} else if ("edit".equals(command)) {
					String[] args = StringUtil.split(value, ',');
					favoriteEdit(screenModel, args);
				} else if ("update".equals(command)) {
					String[] args = StringUtil.split(value, ',');
					favoriteUpdate(screenModel, args);
				} else if ("delff".equals(command)) {
					String[] args = StringUtil.split(value, ',');
					favoriteDelete(screenModel, args);
				}
				else if ("delfh".equals(command)){
					String[] args = StringUtil.split(value, ',');
					historyDelete(screenModel, args);
				} else if ("setTop".equals(command)) {
					String[] args = StringUtil.split(value, ',');
					favoriteSetTop(screenModel, args);
				} else if ("rs".equals(command)) {
					String[] args = StringUtil.split(value, ',');
					roundSearch(screenModel, args);
				} else if ("sms".equals(command)) {
					String[] args = StringUtil.split(value, ',');
					sendSms(screenModel, args);
				} else if ("wc".equals(command)) {
					String[] args = StringUtil.split(value, ',');
					chargeWap(screenModel, args);
				}				
			} else {
				// Commands without arguments. The order of the checks matters, because any name
				// containing ".xml" is loaded as a page before the checks further down run.
				if ("map".equals(command)){
					openMap();
				}else if ("mapbyguide".equals(command)){
					openMapNavigation();
				}else if ("mapbychangecenter".equals(command)) {
					openMapChangeCenter();
				}else if ("delAll".equals(command)){
					deleteAllFavorites();
				}else if ("systemset".equals(command)) {
					SettingsScreen form = new SettingsScreen();
					AppConfig.uiManager.show(form);
				} else if ("back".equals(command)) {
					AppConfig.uiManager.goBack(false);
				} else if ("prepage".equals(command)) { 
					AppConfig.uiManager.goBack(true);
				} else if ("home".equals(command)) { 
					goHome();
				} else if ("continueload".equals(command)) {
					((MainMidlet) AppConfig.midlet).continueLoading();
				} else if ("nevershow".equals(command)) {
					((MainMidlet) AppConfig.midlet).continueStart(true);
				}
				else if (command.indexOf(".xml") != -1) {
					// Any command name containing ".xml" is loaded as a bundled resource page. The
					// format names can supply the city, code and place name to the parser.
					loadScriptPage(command, screenModel, format);
				} else if ("home".equals(command)) {
					AppConfig.uiManager.show(AppConfig.homePage);
				} else if ("exit".equals(command)) {
					((MainMidlet) AppConfig.midlet).destroyApp(true);
					AppConfig.midlet.notifyDestroyed();
				} else if ("gpsposition".equals(command)) {
					gpsPosition();
				} else if ("ota".equals(command)) {
					// Here format carries the name of the variable that holds the URL, not a
					// parameter list.
					openUrl(screenModel, format);
				} else if (command.indexOf(".do") != -1) {
					String fileName = command.substring(0, command.length() - 3);					
					if (fileName.equals("favorite")) {
						showFavorites();
					} else if (fileName.equals("favorite_guide")) {
						showFavoriteGuidePage();
					} else if (fileName.equals("favorite_center")) {
						showFavoritePage();
					}else if (fileName.equals("historydest")){
						showHistoryDefault();
					}else if (fileName.equals("historydest_center")){
						showHistory(true);
					}
				}				
			}
		}else{
			// A statement that starts with neither '/' nor '|' is rejected.
			throw new Exception("Wrong Script format!");
		}
	}
	
	/**
	 * Needs three variable names: the city, the value given to the parser as icode, and the value
	 * given as place name. The bundled roundsearch.xml page is parsed with these settings and
	 * shown. A parse result of null shows a fixed error alert instead.
	 */
	private void roundSearch(ScreenModel screenModel, String[] params){
		PageVariable cityVar = (PageVariable)screenModel.getItemTable().get(params[0]);
		PageVariable ricVar = (PageVariable)screenModel.getItemTable().get(params[1]);
		PageVariable icVar = (PageVariable)screenModel.getItemTable().get(params[2]);
		String city = cityVar.value;
		String ric = ricVar.value;
		String ic = icVar.value;
		String filename = "roundsearch.xml";
		byte[] xmlData = StreamUtil.readAll(getClass().getResourceAsStream("/" + filename));
		TagParser pageTagParser = new TagParser();
		pageTagParser.setCityName(city);
		pageTagParser.setIcode(ric);
		pageTagParser.setPlaceName(ic);
		ScreenModel formData = pageTagParser.parse(xmlData);
		if (formData != null){
			SearchResultScreen dynamicForm = new SearchResultScreen();
			dynamicForm.setPage(formData);
			AppConfig.uiManager.show(dynamicForm);
		}else{
			AppConfig.uiManager.showAlert(null, null, null, AlertType.ERROR,
					"\u4e0d\u53ef\u77e5\u7684\u6570\u636e\u3002\r\u53ef\u80fd\u662f\u60a8\u7684\u7a0b\u5e8f\u7248\u672c\u8f83\u8001\uff0c\u6216\u662f\u7f51\u7edc\u901a\u8baf\u6545\u969c\u3002\r\u8bf7\u66f4\u65b0\u7248\u672c\u6216\u7a0d\u540e\u91cd\u8bd5\u3002");
		}
		// Drops the local references once the screen owns the parsed model.
		pageTagParser = null;
		xmlData = null;		
	}
	
	/**
	 * Entry point for multi-statement scripts. Exceptions, including checked ones passed on by
	 * runStatements, reach the caller.
	 */
	public void runScript(ScreenModel curScreenModel, String script){
		try{
			runStatements(curScreenModel, script);
		}catch(Exception e){
			throw e;
		}
	}
	
	/**
	 * Runs a single statement with a format list. Any exception it throws is discarded, so the
	 * caller gets no sign of failure, and any effects made before the throw remain.
	 */
	public void runScriptSafe(ScreenModel curScreenModel, String script, String format){
		try{
			executeScript(curScreenModel, script, format);
		}catch(Exception e){
		}
	}
	
	/**
	 * Builds a soft-key menu from a comma-separated list of command ids. A group-header id starts
	 * a group, and the following ids that belong to the header's sub-menu are collected and
	 * emitted as one new DetailCommand labelled like the header. Example: "h,a,b,c" with h a
	 * header, a and b in its sub-menu and c not, gives [group h(a,b), c]. With no id list, the
	 * model's existing menu items are reused.
	 */
	public Menu buildMenu(String commandItems, String rightCommandText, String centerCommandText, ScreenModel screenModel, ActionListener listener){
		Menu menu = new Menu(listener);
		if (commandItems != null){				
			String[] itemArrays = StringUtil.split(commandItems, ',');
			Vector list = null;
			DetailCommand header = null;
			DetailCommand command = null;
			// Every id must exist in the command table as a DetailCommand, or this throws.
			for (int i = 0; i < itemArrays.length; i++){
				command = (DetailCommand)screenModel.getCommandTable().get(itemArrays[i]);
				// A new header first flushes the group collected under the previous header. A
				// header whose group stays empty is never added.
				if (command.isGroupHeader()){
					if (header != null && list != null){
						DetailCommand group = new DetailCommand(header.getLabel(), null, null);
						for (int j = 0; j < list.size(); j++){
							group.addChild((Command)list.elementAt(j));
						}
						menu.getItems().addItem(group);
						list = null;
					}
					header = command;					
				}else {
					// Membership is decided by the header's sub-menu, not by position in the id
					// list.
					if (header != null && header.getSubMenu().containsItem(command)){
						if (list == null){
							list = new Vector(5);
						}
						list.addElement(command);
						// The final id closes any open group, because no later header or
						// non-member will flush it.
						if (i == itemArrays.length - 1){
							DetailCommand group = new DetailCommand(header.getLabel(), null, null);
							for (int j = 0; j < list.size(); j++){
								group.addChild((Command)list.elementAt(j));
							}
							menu.getItems().addItem(group);
							list = null;
							header = null;
						}						
					}else{
						// A non-member id ends the open group, which is emitted before the command
						// itself so the menu keeps the list order.
						if (header != null && list != null){
							DetailCommand group = new DetailCommand(header.getLabel(), null, null);
							for (int j = 0; j < list.size(); j++){
								group.addChild((Command)list.elementAt(j));
							}
							menu.getItems().addItem(group);
							list = null;
							header = null;
						}
						// A non-member is added directly, even when a header is still set but has
						// collected nothing yet.
						menu.getItems().addItem(command);
					}
				}				
			}
		}else{
			if (screenModel.getMenu() != null)
				menu.setItems(screenModel.getMenu().getItems());
		}
		// An explicitly named centre or right key wins; otherwise the key is copied from the
		// model's own menu, if it has one.
		if (centerCommandText != null){
			menu.setCenterKey((Command)screenModel.getCommandTable().get(centerCommandText));
		}else {
			if (screenModel.getMenu() != null)
				menu.setCenterKey(screenModel.getMenu().getCenterKey());
		}
		if (rightCommandText != null){
			menu.setRightKey((Command)screenModel.getCommandTable().get(rightCommandText));
		}else {
			if (screenModel.getMenu() != null)
				menu.setRightKey(screenModel.getMenu().getRightKey());
		}
		return menu;
	}
	
	/**
	 * Opens a bundled XML page by resource name. format may list variables named city, ric, ic or
	 * pn, whose values preset the parser. Other names in format are ignored, and a listed name
	 * missing from the table throws NullPointerException.
	 */
	public void loadScriptPage(String filename, ScreenModel screenModel, String format){
		String city = null;
		String ric = null;
		String pn = null;
		if (screenModel != null && format != null){			
			String[] formatItems = StringUtil.split(format, ',');			
			for (int i = 0; i < formatItems.length; i++){
				if (formatItems[i].equals("city")){
					city = ((PageVariable)screenModel.getItemTable().get(formatItems[i])).value;
				}else if (formatItems[i].equals("ric")){
					// Both "ric" and "ic" fill the icode passed to the parser, so the one listed
					// later in format wins.
					ric = ((PageVariable)screenModel.getItemTable().get(formatItems[i])).value;
				}else if (formatItems[i].equals("ic")){
					ric = ((PageVariable)screenModel.getItemTable().get(formatItems[i])).value;
				}else if (formatItems[i].equals("pn")){
					pn = ((PageVariable)screenModel.getItemTable().get(formatItems[i])).value;
				}
			}
		}

		// The resource is read from the jar root, so filename must be a bare name such as
		// "guide_startfinish.xml".
		byte[] xmlData = StreamUtil.readAll(getClass().getResourceAsStream("/" + filename));
		TagParser pageTagParser = new TagParser();		
		pageTagParser.setCityName(city);
		pageTagParser.setIcode(ric);
		pageTagParser.setPlaceName(pn);
		ScreenModel formData = pageTagParser.parse(xmlData);
		if (formData != null){
			SearchResultScreen dynamicForm = new SearchResultScreen();
			dynamicForm.setPage(formData);			
			AppConfig.uiManager.show(dynamicForm);
		}else{
			AppConfig.uiManager.showAlert(null, null, null, AlertType.ERROR,
					"\u4e0d\u53ef\u77e5\u7684\u6570\u636e\u3002\r\u53ef\u80fd\u662f\u60a8\u7684\u7a0b\u5e8f\u7248\u672c\u8f83\u8001\uff0c\u6216\u662f\u7f51\u7edc\u901a\u8baf\u6545\u969c\u3002\r\u8bf7\u66f4\u65b0\u7248\u672c\u6216\u7a0d\u540e\u91cd\u8bd5\u3002");
		}
		
		pageTagParser = null;
		xmlData = null;
	}		
	
	/**
	 * homePage is built and configured only when null, which happens at first use or after the
	 * "city" variable is saved.
	 */
	public void goHome(){
		if (AppConfig.homePage == null){
			AppConfig.homePage = new HomeScreen();
			AppConfig.homePage.loadConfig();
		}
		
		AppConfig.uiManager.show(AppConfig.homePage);
		// Guidance state is reset after the home screen is shown, so every route to home leaves
		// guidance cleared.
		GuideState.getInstance().reset();	
	}
	
	
	/**
	 * Splits an argument list while keeping one quoted value whole. With a single quote present,
	 * the comma-separated names before the first quote come first, followed by everything between
	 * the first and last single quote. Example: "a,b,'x,y'" gives ["a", "b", "x,y"].
	 */
	private String[] splitArgs(String arg){
		int index = arg.indexOf('\'');		
		if (index > -1){
			String[] par = StringUtil.split(arg.substring(0, index).trim(), ',');
			String[] rst = new String[par.length + 1];
			for (int i = 0; i < par.length; i++){
				rst[i] = par[i];
			}
			int lastIndex = arg.lastIndexOf('\'');
			rst[rst.length - 1] = arg.substring(index + 1, lastIndex);
			return rst;			
		}else{
			
			// No single quote is present; a double-quoted last value is handled below.
			String[] param = StringUtil.split(arg, ',');
			
			// More than three comma pieces means the last value contains commas. Example:
			// a,b,"x,y,z" has four pieces, param[1] "b" is unquoted, so the result is [a, b,
			// x,y,z], with the value taken from just after the first double quote to one before
			// the end.
			if (param.length > 3){
				String[] last = null;
				// If the second piece is itself quoted, the result has only two parts: the name
				// and the value.
				if(param[1].indexOf("'") == -1 && param[1].indexOf("\"") == -1){
					last = new String[3];
					last[0] = param[0];
					last[1] = param[1];
				}else{
					last = new String[2];
					last[0] = param[0];
				}
				
				index = arg.indexOf("'");
				if (index == -1) {
					index = arg.indexOf("\"");
				}
				if (index != -1) {
					last[last.length - 1] = arg.substring(index + 1, arg.length() - 1);
				}else{
					// With no quote at all, the value is the text after the last occurrence of the
					// final character of the previous part.
					index = arg.lastIndexOf(last[last.length - 2].charAt(last[last.length - 2].length() - 1));
					last[last.length - 1] = arg.substring(index + 1);
				}								
				param = null;
				return last;
			}
			else if (param.length > 1 && (param[1].indexOf("'") != -1 || param[1].indexOf("\"") != -1)){
				// Two or three pieces with a quoted second piece: the quotes are removed by
				// dropping its first and last characters, and any third piece is discarded.
				String[] temp = new String[2];
				temp[0] = param[0];
				temp[1] = param[1].substring(1, param[1].length() - 1);
				return temp;
			}
			else{
				return param;
			}
		}		
	}
	
	/**
	 * Needs at least five names, in the order start, city, dest, via, nearby. Only via and nearby
	 * may be absent from the table and then default to "".
	 */
	private void favoriteAdd(ScreenModel screenModel, String[] params){
		PageVariable startVar = (PageVariable)screenModel.getItemTable().get(params[0]);
		PageVariable cityVar = (PageVariable)screenModel.getItemTable().get(params[1]);
		PageVariable destVar = (PageVariable)screenModel.getItemTable().get(params[2]);
		String viaValue = "";
		if (screenModel.getItemTable().get(params[3]) != null)
			viaValue = ((PageVariable)screenModel.getItemTable().get(params[3])).value;

		String nearbyValue = "";
		if (screenModel.getItemTable().get(params[4]) != null)
			nearbyValue = ((PageVariable)screenModel.getItemTable().get(params[4])).value;
		FavoriteItem item = new FavoriteItem(startVar.value, cityVar.value, destVar.value, viaValue, nearbyValue);
		try{
			// At exactly 20 entries the new item replaces the first one instead of being appended.
			// Store errors are discarded, so a failed add leaves no trace.
			if (FavoritesStore.getInstance().getCount() == 20){
				FavoritesStore.getInstance().addInPlaceOfFirst(item);
			}else{
				FavoritesStore.getInstance().add(item);
			}
		}catch(Exception e){
		}
	}
	
	/**
	 * Four names, in the order name, city, code and id. The id picks the stored favorite, and the
	 * favorites list is shown again afterwards.
	 */
	private void favoriteUpdate(ScreenModel screenModel, String[] params){
		PageVariable nameVar = (PageVariable)screenModel.getItemTable().get(params[0]);
		PageVariable cityVar = (PageVariable)screenModel.getItemTable().get(params[1]);
		PageVariable codeVar = (PageVariable)screenModel.getItemTable().get(params[2]);
		PageVariable idVar = (PageVariable)screenModel.getItemTable().get(params[3]);
		
		FavoritesStore.getInstance().updateFavorite(nameVar.value, cityVar.value, codeVar.value, idVar.value);
		showFavorites();
	}
	
	private void favoriteDelete(ScreenModel screenModel, String[] params){
		PageVariable idVar = (PageVariable)screenModel.getItemTable().get(params[0]);
		FavoritesStore.getInstance().deleteById(idVar.value);
	}
	
	private void historyDelete(ScreenModel screenModel, String[] params){
		PageVariable idVar = (PageVariable)screenModel.getItemTable().get(params[0]);
		HistoryDestinations.getInstance().deleteById(idVar.value);
	}
	
	private void deleteAllFavorites(){
		FavoritesStore.getInstance().clearAll();
	}
	
	private void favoriteSetTop(ScreenModel screenModel, String[] params){
		PageVariable numberVar = (PageVariable)screenModel.getItemTable().get(params[0]);
		FavoritesStore.getInstance().setTopById(numberVar.value);
	}
	
	/**
	 * Builds a detail page for the favorite whose id the variable holds. The result is shown with
	 * showScreen and false rather than show.
	 */
	private void favoriteEdit(ScreenModel screenModel, String[] params){
		PageVariable numberVar = (PageVariable)screenModel.getItemTable().get(params[0]);
		byte[] xmlData = FavoritesStore.getInstance().buildDetailXml(numberVar.value);
		TagParser pageParser = new TagParser();
		ScreenModel formData = pageParser.parse(xmlData);
		
		if (formData != null){
			SearchResultScreen pageScreen = new SearchResultScreen();
			pageScreen.setPage(formData);
			AppConfig.uiManager.showScreen(pageScreen, false);
		}else{
			AppConfig.uiManager.showAlert(null, null, null, AlertType.ERROR,
					"\u4e0d\u53ef\u77e5\u7684\u6570\u636e\u3002\r\u53ef\u80fd\u662f\u60a8\u7684\u7a0b\u5e8f\u7248\u672c\u8f83\u8001\uff0c\u6216\u662f\u7f51\u7edc\u901a\u8baf\u6545\u969c\u3002\r\u8bf7\u66f4\u65b0\u7248\u672c\u6216\u7a0d\u540e\u91cd\u8bd5\u3002");
		}		
	}
	
	/**
	 * The three favorite-list views differ only in the two flags passed to buildMainXml:
	 * (true,false) here, (false,true) for the guide page, (false,false) for showFavorites.
	 */
	private void showFavoritePage(){
		byte[] xmlData = FavoritesStore.getInstance().buildMainXml(true, false );
		TagParser pageParser = new TagParser();
		ScreenModel formData = pageParser.parse(xmlData);
		
		if (formData != null){
			SearchResultScreen pageScreen = new SearchResultScreen();
			pageScreen.setPage(formData);
			AppConfig.uiManager.show(pageScreen);
		}else{
			AppConfig.uiManager.showAlert(null, null, null, AlertType.ERROR,
					"\u4e0d\u53ef\u77e5\u7684\u6570\u636e\u3002\r\u53ef\u80fd\u662f\u60a8\u7684\u7a0b\u5e8f\u7248\u672c\u8f83\u8001\uff0c\u6216\u662f\u7f51\u7edc\u901a\u8baf\u6545\u969c\u3002\r\u8bf7\u66f4\u65b0\u7248\u672c\u6216\u7a0d\u540e\u91cd\u8bd5\u3002");
		}
	}
	
	private void showFavoriteGuidePage(){
		byte[] xmlData = FavoritesStore.getInstance().buildMainXml(false, true);
		TagParser pageParser = new TagParser();
		ScreenModel formData = pageParser.parse(xmlData);
		
		if (formData != null){
			SearchResultScreen pageScreen = new SearchResultScreen();
			pageScreen.setPage(formData);
			AppConfig.uiManager.show(pageScreen);
		}else{
			AppConfig.uiManager.showAlert(null, null, null, AlertType.ERROR,
					"\u4e0d\u53ef\u77e5\u7684\u6570\u636e\u3002\r\u53ef\u80fd\u662f\u60a8\u7684\u7a0b\u5e8f\u7248\u672c\u8f83\u8001\uff0c\u6216\u662f\u7f51\u7edc\u901a\u8baf\u6545\u969c\u3002\r\u8bf7\u66f4\u65b0\u7248\u672c\u6216\u7a0d\u540e\u91cd\u8bd5\u3002");
		}
	}
	
	/**
	 * Public, so other screens can redisplay the favorites list; favoriteUpdate uses it too.
	 */
	public void showFavorites(){		
		byte[] xmlData = FavoritesStore.getInstance().buildMainXml(false, false);
		TagParser pageParser = new TagParser();
		ScreenModel formData = pageParser.parse(xmlData);
		if (formData != null){
			SearchResultScreen pageScreen = new SearchResultScreen();
			pageScreen.setPage(formData);
			AppConfig.uiManager.show(pageScreen);
		}else{
			AppConfig.uiManager.showAlert(null, null, null, AlertType.ERROR,
					"\u4e0d\u53ef\u77e5\u7684\u6570\u636e\u3002\r\u53ef\u80fd\u662f\u60a8\u7684\u7a0b\u5e8f\u7248\u672c\u8f83\u8001\uff0c\u6216\u662f\u7f51\u7edc\u901a\u8baf\u6545\u969c\u3002\r\u8bf7\u66f4\u65b0\u7248\u672c\u6216\u7a0d\u540e\u91cd\u8bd5\u3002");
		}
	}
	
	/**
	 * Names are read in the order name, coded point, label, then optional character and search
	 * type, which are required to exist when listed.
	 */
	private void busStart(ScreenModel screenModel, String[] params){
		PageVariable nameVar = (PageVariable)screenModel.getItemTable().get(params[0]);
		PageVariable icVar = (PageVariable)screenModel.getItemTable().get(params[1]);
		PageVariable cldVar = (PageVariable)screenModel.getItemTable().get(params[2]);
		
		String character = null;
		if (params.length > 3)
			character = ((PageVariable)screenModel.getItemTable().get(params[3])).value;
		String searchtype = null;
		if (params.length > 4)
			searchtype = ((PageVariable)screenModel.getItemTable().get(params[4])).value;
		// The cache entry is written before the point is decoded, so it is stored even if decoding
		// then fails.
		CacheStore.storeEntryWithName(icVar.value, nameVar.value, cldVar.value, character, searchtype);
				
		// The coded value decodes to x and y; the label variable becomes the point's label.
		int[] startCoord = CoordCodec.decode(icVar.value);
		MapPoint startPoint = new MapPoint(startCoord[0], startCoord[1]);
		startPoint.label = cldVar.value;

		GuideState.getInstance().startGuide(startPoint, true);	
	}
	
	/**
	 * Shows a new map before reading any variables, then starts navigation to the decoded point.
	 * GuideState.isRunning decides the flag passed to startNavigation. The same params go on to
	 * busRouteEnd, which reads index 0 as the name, so params needs at least three names.
	 */
	private void busRouteStart(ScreenModel screenModel, String[] params){
		RouteMapScreen mapForm = new RouteMapScreen();
		AppConfig.uiManager.show(mapForm);
		PageVariable icVar = (PageVariable)screenModel.getItemTable().get(params[1]);
		PageVariable cldVar = (PageVariable)screenModel.getItemTable().get(params[2]);
		int[] intercode = CoordCodec.decode(icVar.value);
		
		CacheStore.storeEntry(icVar.value, cldVar.value, null, null);
		MapPoint startPoint = new MapPoint(intercode[0], intercode[1]);
		startPoint.label = cldVar.value;
		if (GuideState.getInstance().isRunning()){
			mapForm.startNavigation(startPoint, true);
		}else{			
			mapForm.startNavigation(startPoint, false);
		}
		busRouteEnd(screenModel, params);
	}	
	
	/**
	 * Caches the destination and appends it to the history. At exactly 20 entries updateEntry is
	 * used instead of addEntry. History errors are discarded.
	 */
	private void busRouteEnd(ScreenModel screenModel, String[] params){		
		PageVariable nameVar = (PageVariable)screenModel.getItemTable().get(params[0]);
		PageVariable icVar = (PageVariable)screenModel.getItemTable().get(params[1]);
		PageVariable cldVar = (PageVariable)screenModel.getItemTable().get(params[2]);
		String character = null;
		if (params.length > 3)
			character = ((PageVariable)screenModel.getItemTable().get(params[3])).value;
		String searchtype = null;
		if (params.length > 4)
			searchtype = ((PageVariable)screenModel.getItemTable().get(params[4])).value;
		
		CacheStore.storeEntryWithName(icVar.value, nameVar.value, cldVar.value, character, searchtype);
		
		FavoriteItem item = new FavoriteItem(nameVar.value, icVar.value, cldVar.value, character, searchtype);
		try{
			if (HistoryDestinations.getInstance().size() == 20){
				HistoryDestinations.getInstance().updateEntry(item);
			}else{
				HistoryDestinations.getInstance().addEntry(item);
			}
		}catch(Exception e){
		}
		
	}
	
	/**
	 * The flag is passed straight to the history XML builder; showHistoryDefault passes false and
	 * "historydest_center.do" passes true.
	 */
	private void showHistory(boolean isRouteMaping){
		byte[] xmlData = HistoryDestinations.getInstance().buildXml(isRouteMaping);
		TagParser pageParser = new TagParser();
		ScreenModel formData = pageParser.parse(xmlData);
		
		if (formData != null){
			SearchResultScreen pageScreen = new SearchResultScreen();
			pageScreen.setPage(formData);
			AppConfig.uiManager.show(pageScreen);
		}else{
			AppConfig.uiManager.showAlert(null, null, null, AlertType.ERROR,
					"\u4e0d\u53ef\u77e5\u7684\u6570\u636e\u3002\r\u53ef\u80fd\u662f\u60a8\u7684\u7a0b\u5e8f\u7248\u672c\u8f83\u8001\uff0c\u6216\u662f\u7f51\u7edc\u901a\u8baf\u6545\u969c\u3002\r\u8bf7\u66f4\u65b0\u7248\u672c\u6216\u7a0d\u540e\u91cd\u8bd5\u3002");
		}		
	}
	
	private void showHistoryDefault(){
		showHistory(false);
	}
	
	/**
	 * With the GPS indicator in state 1, opens the nearby-search page centred on the last fix, or
	 * on positionIcode when there is no fix. In any other state it waits for a fix instead: a page
	 * screen is registered as listener, a progress message is shown, and locating starts when the
	 * state is -1.
	 */
	private void gpsPosition(){
		if (AppConfig.gpsIndicator != null && AppConfig.gpsIndicator.getState() == 1){
			String filename = "roundsearch.xml";
			byte[] xmlData = StreamUtil.readAll(getClass().getResourceAsStream("/" + filename));
			TagParser pageTagParser = new TagParser();
			String defaultPoint = AppConfig.positionIcode;
			// The last fix's x and y are re-encoded into the same coded form that
			// CoordCodec.decode reads elsewhere.
			if (AppConfig.lastFix != null)
				defaultPoint = CoordCodec.encode(AppConfig.lastFix.point.x, AppConfig.lastFix.point.y);
			pageTagParser.setIcode(defaultPoint);
			ScreenModel formData = pageTagParser.parse(xmlData);
			if (formData != null){
				SearchResultScreen dynamicForm = new SearchResultScreen();
				dynamicForm.setPage(formData);
				AppConfig.uiManager.show(dynamicForm);
			}else{
				AppConfig.uiManager.showAlert(null, null, null, AlertType.ERROR,
						"\u4e0d\u53ef\u77e5\u7684\u6570\u636e\u3002\r\u53ef\u80fd\u662f\u60a8\u7684\u7a0b\u5e8f\u7248\u672c\u8f83\u8001\uff0c\u6216\u662f\u7f51\u7edc\u901a\u8baf\u6545\u969c\u3002\r\u8bf7\u66f4\u65b0\u7248\u672c\u6216\u7a0d\u540e\u91cd\u8bd5\u3002");
			}
			pageTagParser = null;
			xmlData = null;
		} else {
			// the GPS fix reaches a page screen, whichever screen asked for it
			SearchResultScreen fixListener = AppConfig.lastScreen instanceof SearchResultScreen
					? (SearchResultScreen)AppConfig.lastScreen : new SearchResultScreen();
			// The progress request below is never submitted; it only carries the message for
			// showMessage.
			fixListener.registerListener();
			HttpRequest request = new HttpRequest(null);
			request.getProgress().setMessage("GPS正在进行定位...\r\r请将手机放置在车辆前挡风玻璃下\r或在室外空阔地静候...");
			AppConfig.uiManager.showMessage(request);
			// Locating starts only from state -1, after which the indicator is set to 4 so a
			// repeated call does not start it again.
			if (AppConfig.gpsIndicator.getState() == -1){
				GpsManager.getInstance().startLocating();
				AppConfig.gpsIndicator.setState((byte) 4);
			}			
		}		
	}
	
	/**
	 * The named variable holds a URL for the platform to open. On success the app goes home and
	 * then shuts itself down. If the platform cannot handle the URL, an error alert is shown and
	 * the app keeps running.
	 */
	private void openUrl(ScreenModel screenModel, String url){
		PageVariable urlVar = (PageVariable)screenModel.getItemTable().get(url);
		try {
			AppConfig.midlet.platformRequest(urlVar.value);
			goHome();
			((MainMidlet) AppConfig.midlet).destroyApp(true);
			AppConfig.midlet.notifyDestroyed();
		} catch (ConnectionNotFoundException e) {
			e.printStackTrace();
			AppConfig.uiManager.showAlert(null, null, null, AlertType.ERROR, "网络连接失败");
		}		
	}
	
	/**
	 * Needs at least four names, in the order a, ugw, utid and mno, plus an optional fifth holding
	 * a decimal cid (default 1). With fewer than four names nothing happens. The calling thread
	 * blocks until the payment completes or times out.
	 */
	private void chargeWap(ScreenModel screenModel, String[] params){
		if (params.length >= 4){
			PageVariable aVar = (PageVariable)screenModel.getItemTable().get(params[0]);
			PageVariable ugwVar = (PageVariable)screenModel.getItemTable().get(params[1]);
			PageVariable utidVar = (PageVariable)screenModel.getItemTable().get(params[2]);
			PageVariable mnoVar = (PageVariable)screenModel.getItemTable().get(params[3]);
			int cid = 1;
			if (params.length >= 5){
				PageVariable cidVar = (PageVariable)screenModel.getItemTable().get(params[4]);
				cid = Integer.parseInt(cidVar.value);
			}
			PaymentManager.getInstance().startPayment(aVar.value, ugwVar.value, utidVar.value, mnoVar.value, cid);
			AppConfig.uiManager.showMessageText("正在处理，请稍候...");
			AppController.getInstance().refresh();
			// Polls every 20 ms while refreshing the UI. The limit is three times timeoutMs: with
			// timeoutMs 10000 the loop gives up when i reaches 1501, since 20*1501 = 30020 >
			// 30000, and it then marks the payment completed.
			int i = 0;
			while(true){
				try {
					// wait needs the monitor of this, which is why the 20 ms sleep sits inside a
					// synchronized block on the engine.
					synchronized (this) {
						AppController.getInstance().refresh();
						this.wait(20L);
					}
					i++;
					
					if (PaymentManager.getInstance().isCompleted()){
						break;
					}
					if (20 * i > AppConfig.timeoutMs * 3){
						PaymentManager.getInstance().setCompleted(true);
						break;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}				
			}
			// A failed or timed-out payment shows an alert and then throws. A script run through
			// runScript stops at this statement, so later statements do not run.
			if (!PaymentManager.getInstance().isSuccess()){
				
				AppConfig.uiManager.showAlert(null, null, null, AlertType.ERROR, "计费失败");
				throw new IllegalStateException("Charge by WAP failed.");
			}			
		}
	}
	
	/**
	 * Needs the number and content variable names, plus an optional third holding a decimal cid
	 * (default 1). The calling thread blocks while polling for completion.
	 */
	private void sendSms(ScreenModel screenModel, String[] params){
		PageVariable numberVar = (PageVariable)screenModel.getItemTable().get(params[0]);
		PageVariable contentVar = (PageVariable)screenModel.getItemTable().get(params[1]);
		int cid = 1;
		if (params.length >= 3){
			PageVariable cidVar = (PageVariable)screenModel.getItemTable().get(params[2]);
			cid = Integer.parseInt(cidVar.value);
		}
		SmsManager.getInstance().send(numberVar.value, contentVar.value, cid);	
		AppConfig.uiManager.showMessageText("正在发送短信，请稍候...");
		AppController.getInstance().refresh();
		// Same 20 ms polling as chargeWap but with a single timeoutMs as the limit. isSent is
		// checked before the counter grows, so with timeoutMs 10000 the send is cancelled when i
		// reaches 501.
		int i = 0;
		while(true){
			try {
				synchronized (this) {
					AppController.getInstance().refresh();
					this.wait(20L);
				}			
				if (SmsManager.getInstance().isSent())
					break;
				i ++;
				if (20 * i > AppConfig.timeoutMs){
					SmsManager.getInstance().cancel();
					break;
				}	
			} catch (InterruptedException e) {
				e.printStackTrace();
			}		
		}
		// A failure or cancellation shows an alert and throws, which stops a running
		// multi-statement script.
		if (!SmsManager.getInstance().isSuccess()){
			
			AppConfig.uiManager.showAlert(null, null, null, AlertType.ERROR, "短信发送失败");
			throw new IllegalStateException("SMS state error.");
		}
		
	}	
	
	/**
	 * Called with server-supplied values. pu is a coded point and ru its label. The current map is
	 * reused, or a new one is shown, and navigation starts toward pu. atime must be a decimal
	 * long; it is recorded under "/navi/pay", which sendRequest checks before its next "/navi/pay"
	 * request.
	 */
	public void navigatePay(String nameid, String pu, String ru, String name, String minpt, String atime){
		BaseScreen screen = AppConfig.uiManager.getCurrentScreen();
		RouteMapScreen form = null;
		// instanceof is already false for null, so the null test adds nothing to the outcome.
		if (screen != null && screen instanceof RouteMapScreen){
			form = (RouteMapScreen)screen;
		}else{
			form = new RouteMapScreen();
			AppConfig.uiManager.showScreen(form, false);
		}
		int[] coord = CoordCodec.decode(pu);
		CacheStore.storeEntry(pu, ru, null, null);
		
		MapPoint startPoint = new MapPoint(coord[0], coord[1]);
		startPoint.label = ru;
		if (GuideState.getInstance().isRunning()){			
			form.startNavigation(startPoint, true);
		}else{			
			form.startNavigation(startPoint, false);
		}
		// An empty or missing label asks the map for the current location instead of recording the
		// route in history.
		if (ru == null || (ru != null && ru.equals(""))){
    		form.requestCurrentLocation();
    	}else{
    		addRecentRoute(nameid, pu, ru, name, minpt);
    	}
		// Recording happens last, so an earlier exception leaves no record and a later "/navi/pay"
		// request is not blocked on its account.
		RateLimiter.getInstance().record("/navi/pay", Long.parseLong(atime));
	}
	
	/**
	 * Records the server time under a fixed key and shows the map; atime must parse as a long.
	 */
	public void openTmcBj(String atime){
		
		RateLimiter.getInstance().record("/tmc/bj", Long.parseLong(atime));
		refreshMapView();
	}
	
	public void openTmcSh(String atime){
		RateLimiter.getInstance().record("/tmc/sh", Long.parseLong(atime));
		refreshMapView();
	}
	
	/**
	 * Returns to a map already on the stack, or opens a new one, and then redraws it.
	 */
	private void refreshMapView() {
		RouteMapScreen map = AppConfig.uiManager.getPendingRoute();
		if (map != null) {
			AppConfig.uiManager.goBack(false);
		} else {
			map = new RouteMapScreen();
			AppConfig.uiManager.show(map);
		}
		map.refreshMap();
	}
	

	/**
	 * Same caching and capped history update as busRouteEnd, but from plain strings rather than
	 * page variables.
	 */
	private void addRecentRoute(String nameid, String pu, String ru, String name, String minpt){
		CacheStore.storeEntryWithName(pu, nameid, ru, name, minpt);
		
		FavoriteItem item = new FavoriteItem(nameid, pu, ru, name, minpt);
		try{
			// At exactly 20 entries updateEntry is used instead of addEntry; exceptions from the
			// history store are discarded.
			if (HistoryDestinations.getInstance().size() == 20){
				HistoryDestinations.getInstance().updateEntry(item);
			}else{
				HistoryDestinations.getInstance().addEntry(item);
			}
		}catch(Exception e){
		}
	}
	
	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased at runtime, so the original exception object is thrown
		// unchanged. The RuntimeException return type only lets callers write "throw
		// sneakyThrow(e)"; the method never returns.
		throw (T) thrown;
	}
	
}
