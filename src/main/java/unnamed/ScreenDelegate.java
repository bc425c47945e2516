/*
 * Relays guidance and display callbacks to the AppInitializer given at construction and to the
 * GuideState singleton. Paths and styles go to the route overlay, lifecycle events to the guidance
 * listener, and text to voice output. Each method works through the owner's fields, so those must
 * be set before the callbacks arrive.
 */
package unnamed;

class ScreenDelegate {
    AppInitializer owner;

    public ScreenDelegate(AppInitializer _owner) {
        owner = _owner;
    }

    public void showPath(Segment item) {
        owner.routeOverlay.setPath(item);
    }

    public void refresh() {
        owner.guidanceListener.onUpdate();
    }

    public void setVisible(boolean visible) {
        owner.tracker.setVisible(visible);
    }

    public void showGuidanceState(StyleSpec style) {
        if(style != null) {
            // The overlay and observer receive a new StyleSpec built from the caller's style
            // rather than the caller's object itself.
            StyleSpec selected = new StyleSpec(style);
            owner.routeOverlay.setStyle(selected);
            if(owner.routeObserver != null) {
                owner.routeObserver.updateLocation(selected.fontSize,
                        selected.label,
                        selected.flags,
                        selected.x,
                        selected.color, selected.width);
            }
        } else {
            owner.routeOverlay.setStyle(null);
        }
    }

    public void onItems(MapPoint[] points) {
    }

    public void setDriveStep(int cm) {
        GuideState.getInstance().setStep(cm);
    }

    public void suspend() {
        GuideState.getInstance().startGuidance();
        owner.guidanceListener.onPause();
    }

    public void onKey(int keyCode) {
        // Codes of 2 and above end guidance only while it is running; lower codes open it.
        if(keyCode >= 2) {
            if(GuideState.getInstance().isRunning()) {
                owner.guidanceListener.onDestroy();
            }
        } else {
            owner.guidanceListener.onOpen();
        }
    }

    public void resume() {
        owner.guidanceListener.onFinish();
        owner.routeOverlay.setPath(null);
    }

    public void startDrive() {
        GuideState.getInstance().beginDrive();
    }

    /**
     * Simulation stops before the listener is told; then the map recentres on the guidance origin
     * and the drawn path is cleared.
     */
    public void reset() {
        GuideState.getInstance().stopSimulation();
        owner.guidanceListener.onReset();
        owner.mapCanvas.setCenter(GuideState.getInstance().getOrigin());
        owner.routeOverlay.setPath(null);
    }

    public void requestReroute(MapPoint from, MapPoint[] waypoints) {
        GuideState.getInstance().requestRoute(from, waypoints);
    }

    public void showText(String text) {
        owner.voice.speak(text);
    }
}
