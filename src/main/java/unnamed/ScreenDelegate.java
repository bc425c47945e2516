package unnamed;

class ScreenDelegate {
    AppInitializer owner;

    public ScreenDelegate(AppInitializer _owner) {
        owner = _owner;
    }

    public void setCanvasItem(Segment item) {
        owner.routeOverlay.setPath(item);
    }

    public void refresh() {
        owner.renderer.onUpdate();
    }

    public void setVisible(boolean visible) {
        owner.tracker.setVisible(visible);
    }

    public void handleSelection(StyleSpec style) {
        if(style != null) {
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
            owner.routeOverlay.setStyle((StyleSpec) null);
        }
    }

    public void onItems(MapPoint[] points) {
    }

    public void setIndex(int index) {
        GuideState.getInstance().setStep(index);
    }

    public void suspend() {
        GuideState.getInstance().startGuidance();
        owner.renderer.onPause();
    }

    public void onKey(int keyCode) {
        if(keyCode >= 2) {
            if(GuideState.getInstance().isRunning()) {
                owner.renderer.onDestroy();
            }
        } else {
            owner.renderer.onOpen();
        }
    }

    public void resume() {
        owner.renderer.onFinish();
        owner.routeOverlay.setPath((Segment) null);
    }

    public void clearFocus() {
        GuideState.getInstance().beginDrive();
    }

    public void reset() {
        GuideState.getInstance().stopSimulation();
        owner.renderer.onReset();
        owner.mapCanvas.setCenter(GuideState.getInstance().getOrigin());
        owner.routeOverlay.setPath((Segment) null);
    }

    public void replaceItems(MapPoint selectedIndexPath, MapPoint[] controller) {
        GuideState.getInstance().requestRoute(selectedIndexPath, controller);
    }

    public void showText(String text) {
        owner.alerts.show(text);
    }
}
