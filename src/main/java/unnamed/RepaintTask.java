package unnamed;

class RepaintTask implements Releasable {
	private final GameCanvas canvas;

	RepaintTask(GameCanvas canvas) {
		this.canvas = canvas;
	}

	public void repaintNow() {
		synchronized (AppContext.lock) {
			this.canvas.repaint();
			this.canvas.serviceRepaints();
		}
	}
}
