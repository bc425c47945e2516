package unnamed;

class ScreenDelegate {
    AppInitializer owner;

    public ScreenDelegate(AppInitializer _owner) {
        owner = _owner;
    }

    public void setCanvasItem(Rect2 item) {
        owner.canvas.setItem(item);
    }

    public void refresh() {
        owner.presenter.repaint();
    }

    public void setVisible(boolean visible) {
        owner.pointList.setVisible(visible);
    }

    public void handleSelection(StyleSpec style) {
        if(style != null) {
            StyleSpec selected = new StyleSpec(style);
            owner.canvas.getOverlay().setStyle(selected);
            if(owner.styleListener != null) {
                owner.styleListener.onStyleChanged(selected.fontSize,
                        selected.label,
                        selected.flags,
                        selected.x,
                        selected.color, selected.width);
            }
        } else {
            owner.canvas.getOverlay().setStyle((StyleSpec) null);
        }
    }

    public void onItems(Point2[] points) {
    }

    public void setIndex(int index) {
        owner.selector.select(index);
    }

    public void suspend() {
        owner.presenter.pause();
    }

    public void onKey(int keyCode) {
        if(keyCode >= 2) {
            if(owner.pointList.getSelection().getIndex() != -1) {
                owner.presenter.confirm();
            }
        } else {
            owner.presenter.cancel();
        }
    }

    public void resume() {
        owner.presenter.resume();
        owner.canvas.setItem((Rect2) null);
    }

    public void clearFocus() {
        owner.selector.clearFocus();
    }

    public void reset() {
        owner.selector.reset();
        owner.presenter.restart();
        owner.canvas.moveTo(owner.pointList.getItems()[0].point);
        owner.canvas.setItem((Rect2) null);
    }

    public void replaceItems(Point2 selectedIndexPath, Point2[] controller) {
        owner.pointList.clear();
        owner.pointList.setFirst(selectedIndexPath);
        for(int i = 0; i < controller.length; i++) {
            owner.pointList.add(controller[i]);
        }
        owner.pointList.update();
    }

    public void showText(String text) {
        owner.textView.setText(text);
    }
}
