package unnamed;

public class AppInitializer {
    public VoiceGuidance routeCache;
    public LocationService locationService;
    public MapDataLoader dataLoader;
    public AudioPlayer alerts;
    public Tracker tracker;
    public Analytics mapCanvas;
    /** the map matcher (GeoMath) that LocationService runs the GPS fixes through */
    public GeoMath routeLayer;
    /** the map screen that shows the guidance state (NavigationScreen.updateLocation) */
    public NavigationScreen routeObserver;
    /** the route and the guidance state, drawn by the map canvas */
    public RouteOverlay routeOverlay = new RouteOverlay();
    public Task navigator;
    public AppStateListener renderer;
    public GpsReceiver apiClient;
    public String primaryName = AppConfig.appPath;
    public String secondaryName = AppConfig.routeHost;
    public String tertiaryName = AppConfig.updatePort;

    /** Starts the voice and the location services (MainMidlet, first). */
    public void initialize() {
        startScheduler();
        startServices();
    }

    /** Makes the traffic loader and the map's position tracker, which zooms to 1:2500 when it follows the car (MainMidlet, second). */
    public void load() {
        createDataLoader();
        startTracker(ZoomLevels.scaleTable[12], AppConfig.logLevel, this.mapCanvas);
    }

    public void startScheduler() {
        this.alerts = new AudioPlayer(this);
        this.alerts.start();
    }

    public void createDataLoader() {
        this.dataLoader = new MapDataLoader(this);
    }

    public void startServices() {
        this.locationService = new LocationService(this);
        this.apiClient = new GpsReceiver(this);
        this.routeCache = new VoiceGuidance(this);
        this.locationService.start();
        this.apiClient.start();
    }

    public void startTracker(int mapLevel, int pathMode, Analytics mapCanvas) {
        this.tracker = new Tracker(this, new Point(mapLevel, pathMode), mapCanvas);
    }

    public void stopAll() {
        if (this.locationService != null) {
            this.locationService.stop();
            this.locationService = null;
        }
        if (this.tracker != null) {
            this.tracker.stop();
            this.tracker = null;
        }
        if (this.apiClient != null) {
            this.apiClient.stop();
            this.apiClient = null;
        }
        if (this.routeCache != null) {
            this.routeCache.stopGuidance();
            this.routeCache = null;
        }
        if (this.alerts != null) {
            this.alerts.stop();
            this.alerts = null;
        }
    }

    public void setNavigator(Task navigator) {
        this.navigator = navigator;
    }

    public void setMapView(Analytics mapView) {
        this.mapCanvas = mapView;
        this.tracker.canvas = mapView;
        if (mapView != null && AppConfig.bitmapCache != null) {
            mapView.setPosition(this.locationService.getPositionX(), this.locationService.getPositionY());
        }
    }

    public void setRenderer(AppStateListener renderer) {
        this.renderer = renderer;
    }
}
