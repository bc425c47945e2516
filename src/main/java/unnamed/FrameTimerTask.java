/*
 * Moves a progress bar forward by a fixed step on each timer run and redraws it; the step is set
 * once at construction from the period and the range left between the bar's value and its maximum.
 */
package unnamed;

import java.util.TimerTask;

final class FrameTimerTask extends TimerTask {
    private final int periodMs;
    private final double stepPerTick;
    private final ProgressBar target;

    private FrameTimerTask(ProgressBar target, int periodMs) {
        this.target = target;
        this.periodMs = periodMs;
        this.stepPerTick = (1000.0d / this.periodMs) * (target.getMaxValue() - target.getValue());
    }

    public void run() {
        this.target.setValue((int) (this.target.getValue() + this.stepPerTick));
        this.target.refresh();
    }

    FrameTimerTask(ProgressBar target, int periodMs, Placeholder access) {
        this(target, periodMs);
    }
}
