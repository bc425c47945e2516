/*
 * Applies a route calculation's outcome to the controller's route overlay, map matcher, route
 * observer and map canvas, and to GuideState, then notifies the guidance listener. clearRoute
 * undoes the same changes with nulls.
 */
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
    public void onRouteResult(RouteData routeData, int code) {
        // Every code except 1 ends the pending request in GuideState.
        if (code != 1) {
            GuideState.getInstance().abortRequest();
        }

        if (code == 3) {
            controller.guidanceListener.onResume();
        } else if (code != 0) {
            controller.guidanceListener.onError(code, "\u8ba1\u7b97\u5931\u8d251:WayPointLess,2:CalcRouteFailed,3:Cancel");
        } else {
            // On success with null routeData, overlay and matcher keep their old route, yet
            // GuideState still receives null.
            if (routeData != null) {
                controller.routeOverlay.setRoutePoints(routeData.points,
                        routeData.reversePoints);
                controller.routeOverlay.setRouteLines(routeData.routes);
                controller.mapMatcher.setRoute(routeData.points);
                if (controller.routeObserver != null) {
                    controller.routeObserver.updateOverlays(routeData.routes, routeData.markers);
                }
            }
            controller.mapCanvas.refresh();
            GuideState.getInstance().setRoute(routeData);
            // After success, running GPS guidance gets onPause, otherwise onClose.
            if (GuideState.getInstance().isGpsGuiding()) {
                controller.guidanceListener.onPause();
            } else {
                controller.guidanceListener.onClose();
            }
        }
    }

    public void clearRoute() {
        controller.routeOverlay.setRoutePoints(null, null);
        controller.routeOverlay.setRouteLines(null);
        controller.mapCanvas.refresh();
        controller.mapMatcher.setRoute(null);
        GuideState.getInstance().clear();
        if (controller.routeObserver != null) {
            controller.routeObserver.updateOverlays(null, null);
        }
    }

}
