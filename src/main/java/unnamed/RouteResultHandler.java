package unnamed;

class RouteResultHandler {
    AppInitializer controller;

    public RouteResultHandler(AppInitializer controller) {
        this.controller = controller;
    }

    public void applyMapState() {
        controller.routeOverlay.setRouteLines(controller.voiceGuidance.currentRoute.routes);
    }

    // code: 0 success, 1 WayPointLess, 2 CalcRouteFailed, 3 Cancel
    public void onRouteResult(MapData poiResult, int code) {
        if (code != 1) {
            GuideState.getInstance().abortRequest();
        }

        if (code == 3) {
            controller.renderer.onResume();
        } else if (code != 0) {
            controller.renderer.onError(code, "\u8ba1\u7b97\u5931\u8d251:WayPointLess,2:CalcRouteFailed,3:Cancel");
        } else {
            if (poiResult != null) {
                controller.routeOverlay.setRoutePoints(poiResult.points,
                        poiResult.reversePoints);
                controller.routeOverlay.setRouteLines(poiResult.routes);
                controller.mapMatcher.setRoute(poiResult.points);
                if (controller.routeObserver != null) {
                    controller.routeObserver.updateOverlays(poiResult.routes, poiResult.markers);
                }
            }
            controller.mapCanvas.refresh();
            GuideState.getInstance().setRoute(poiResult);
            if (GuideState.getInstance().isFixed()) {
                controller.renderer.onPause();
            } else {
                controller.renderer.onClose();
            }
        }
    }

    public void clearRoute() {
        controller.routeOverlay.setRoutePoints(null, null);
        controller.routeOverlay.setRouteLines((ItemRecord[]) null);
        controller.mapCanvas.refresh();
        controller.mapMatcher.setRoute((Point2[]) null);
        GuideState.getInstance().clear();
        if (controller.routeObserver != null) {
            controller.routeObserver.updateOverlays(null, null);
        }
    }

}
