/*
 * Timer task that first clears its view's running flag, then asks the host's view to refresh, but
 * only when a target and a host view are both set.
 */
package unnamed;

import java.util.TimerTask;

final class DelayedRefreshTask extends TimerTask {
    private final TimedView owner;

    private DelayedRefreshTask(TimedView ownerView) {
        owner = ownerView;
    }

    public void run() {
        TimedView.setRunning(owner, false);
        if (TimedView.getTarget(owner) != null && TimedView.getHost(owner).view != null) {
            TimedView.getHost(owner).view.refresh();
        }
    }

    /* synthetic */ DelayedRefreshTask(TimedView timedView, Placeholder accessTag) {
        this(timedView);
    }
}
