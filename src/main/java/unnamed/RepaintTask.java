/*
 * Task whose execute draws a frame on the canvas, then requests and services a repaint, all while
 * holding AppConfig.lock.
 */
package unnamed;

class RepaintTask implements Task {
	private final GameCanvas canvas;

	RepaintTask(GameCanvas canvas) {
		this.canvas = canvas;
	}

	public void execute() {
		synchronized (AppConfig.lock) {
			this.canvas.paintFrame();
			this.canvas.repaint();
			this.canvas.serviceRepaints();
		}
	}
}
