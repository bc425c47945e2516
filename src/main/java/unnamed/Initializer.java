package unnamed;

/**
 * The start's "正在初始化" step (SplashScreen.runInitialization): opens the record stores the app
 * keeps its data in and reads the favourites and history lists, so that this is done under the
 * splash screen's progress bar and not when the user first opens a list, the map or the photos.
 */
public class Initializer {

	public static void init() {
		NavMapStore.getInstance();
		PoiMapIndexStore.getInstance();
		RgcIndexStore.getInstance();
		FavoritesStore.getInstance();
		HistoryDestinations.getInstance();
	}
}
