package unnamed;

import java.util.TimerTask;

final class RefreshTask2 extends TimerTask {
    private final TimedView owner;

    private RefreshTask2(TimedView owner2) {
        owner = owner2;
    }

    public void run() {
        TimedView.setRunning(owner, false);
        if (TimedView.getTarget(owner) != null && TimedView.getHost(owner).view != null) {
            TimedView.getHost(owner).view.refresh();
        }
    }

    /* synthetic */ RefreshTask2(TimedView timedView, Placeholder componentManager) {
        this(timedView);
    }
}
