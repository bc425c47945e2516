package unnamed;

/**
 * Holds the app's shared services. initialize() must run before load(), and load() before
 * setMapView(), because setMapView writes to the tracker without a null check.
 */
public class AppInitializer {
    public VoiceGuidance voiceGuidance;
    public LocationService locationService;
    public MapDataLoader dataLoader;
    public AudioPlayer voice;
    public Tracker tracker;
    public MapCanvas mapCanvas;
    /** the map matcher (GeoMath) that LocationService runs the GPS fixes through */
    public GeoMath mapMatcher;
    /** the map screen that shows the guidance state (NavigationScreen.updateLocation) */
    public NavigationScreen routeObserver;
    /** the route and the guidance state, drawn by the map canvas */
    public RouteOverlay routeOverlay = new RouteOverlay();
    public Task navigator;
    public AppStateListener guidanceListener;
    public GpsReceiver gpsReceiver;
    public String tileServerPath = AppConfig.appPath;
    public String tileServerHost = AppConfig.routeHost;
    public String tileServerPort = AppConfig.routePort;

    /** Starts the voice and the location services (MainMidlet, first). */
    public void initialize() {
        startAudioPlayer();
        startServices();
    }

    /** Makes the traffic loader and the map's position tracker, which zooms to 1:2500 when it follows the car (MainMidlet, second). */
    public void load() {
        createDataLoader();
        startTracker(ZoomLevels.scaleTable[12], AppConfig.routeCalcType, this.mapCanvas);
    }

    public void startAudioPlayer() {
        this.voice = new AudioPlayer(this);
        this.voice.start();
    }

    public void createDataLoader() {
        this.dataLoader = new MapDataLoader(this);
    }

    /**
     * All three services are built before any thread starts. VoiceGuidance is created here but not
     * started.
     */
    public void startServices() {
        this.locationService = new LocationService(this);
        this.gpsReceiver = new GpsReceiver(this);
        this.voiceGuidance = new VoiceGuidance(this);
        this.locationService.start();
        this.gpsReceiver.start();
    }

    /**
     * The map level and path mode are passed to the tracker packed into one Point, as x and y.
     */
    public void startTracker(int mapLevel, int pathMode, MapCanvas mapCanvas) {
        this.tracker = new Tracker(this, new Point(mapLevel, pathMode), mapCanvas);
    }

    /**
     * Each service is stopped and then nulled, so calling this twice does nothing the second time.
     */
    public void stopAll() {
        if (this.locationService != null) {
            this.locationService.stop();
            this.locationService = null;
        }
        if (this.tracker != null) {
            this.tracker.stop();
            this.tracker = null;
        }
        if (this.gpsReceiver != null) {
            this.gpsReceiver.stop();
            this.gpsReceiver = null;
        }
        if (this.voiceGuidance != null) {
            this.voiceGuidance.stopGuidance();
            this.voiceGuidance = null;
        }
        if (this.voice != null) {
            this.voice.stop();
            this.voice = null;
        }
    }

    public void setNavigator(Task navigator) {
        this.navigator = navigator;
    }

    public void setMapView(MapCanvas mapView) {
        this.mapCanvas = mapView;
        this.tracker.canvas = mapView;
        // The canvas is positioned only once a fix exists, and locationService must still be set
        // at that point.
        if (mapView != null && AppConfig.lastFix != null) {
            mapView.setPosition(this.locationService.getPositionX(), this.locationService.getPositionY());
        }
    }

    public void setGuidanceListener(AppStateListener guidanceListener) {
        this.guidanceListener = guidanceListener;
    }
}
