package unnamed;

class RouteResultHandler {
    AppInitializer controller;

    public RouteResultHandler(AppInitializer controller) {
        this.controller = controller;
    }

    public void applyMapState() {
        controller.mapScreen.getRouteOverlay().setRouteLines(controller.routeCache.lines);
    }

    // code: 0 success, 1 WayPointLess, 2 CalcRouteFailed, 3 Cancel
    public void onRouteResult(MapData poiResult, int code) {
        if (code != 1) {
            controller.routeManager.abortRequest();
        }

        if (code == 3) {
            controller.stateListener.onResume();
        } else if (code != 0) {
            controller.stateListener.onError(code, "\u7481\uff04\u757b\u6fb6\u8fab\u89e61:WayPointLess,2:CalcRouteFailed,3:Cancel");
        } else {
            if (poiResult != null) {
                controller.mapScreen.getRouteOverlay().setRoutePoints(poiResult.points,
                        poiResult.reversePoints);
                controller.mapScreen.getRouteOverlay().setRouteLines(poiResult.routes);
                controller.routeLayer.setPoints(poiResult.points);
                if (controller.routeObserver != null) {
                    controller.routeObserver.onRouteChanged(poiResult.routes, poiResult.markers);
                }
            }
            controller.mapScreen.refresh();
            controller.routeManager.setRoute(poiResult);
            if (controller.routeManager.isGuidanceReady()) {
                controller.stateListener.onPause();
            } else {
                controller.stateListener.onClose();
            }
        }
    }

    public void clearRoute() {
        controller.mapScreen.getRouteOverlay().setRoutePoints(null, null);
        controller.mapScreen.getRouteOverlay().setRouteLines((RouteLine[]) null);
        controller.mapScreen.refresh();
        controller.routeLayer.setPoints((Point2[]) null);
        controller.routeManager.clear();
        if (controller.routeObserver != null) {
            controller.routeObserver.onRouteChanged(null, null);
        }
    }

}
