package unnamed;

public class AppInitializer {
    public VoiceGuidance routeCache;
    public LocationService locationService;
    public MapDataLoader dataLoader;
    public AudioPlayer scheduler;
    public Tracker tracker;
    public MapView2 mapView;
    public Task navigator;
    public AppStateListener renderer;
    public ApiClient apiClient;
    public String primaryName = Config.appPath;
    public String secondaryName = Config.routeHost;
    public String tertiaryName = Config.updatePort;

    public void startScheduler() {
        this.scheduler = new AudioPlayer(this);
        this.scheduler.start();
    }

    public void createDataLoader() {
        this.dataLoader = new MapDataLoader(this);
    }

    public void startServices() {
        this.locationService = new LocationService(this);
        this.apiClient = new ApiClient(this);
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
            this.routeCache.stop();
            this.routeCache = null;
        }
        if (this.scheduler != null) {
            this.scheduler.stop();
            this.scheduler = null;
        }
    }

    public void setNavigator(Task navigator) {
        this.navigator = navigator;
    }

    public void setMapView(MapView2 mapView) {
        this.mapView = mapView;
        if (mapView != null) {
            mapView.setPosition(this.locationService.getPositionX(), this.locationService.getPositionY());
        }
    }

    public void setRenderer(AppStateListener renderer) {
        this.renderer = renderer;
    }
}
