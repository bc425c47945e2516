package unnamed;

import java.util.TimerTask;

/**
 * Repeats a held key: passes it to the canvas's root as a repeated key and draws the screen again.
 */
final class KeyRepeatTask extends TimerTask {
    private final GameCanvas canvas;
    private final int keyCode;

    KeyRepeatTask(GameCanvas canvas, int keyCode) {
        this.canvas = canvas;
        this.keyCode = keyCode;
    }

    int getKeyCode() {
        return this.keyCode;
    }

    public void run() {
        synchronized (AppConfig.lock) {
            GameCanvas.rootOf(this.canvas).keyRepeated(this.keyCode);
            AppController.getInstance().refresh();
        }
    }
}
