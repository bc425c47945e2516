/*
 * Timer task that moves the progress bar's animation frame forward through 0 to 11, wrapping 11
 * back to 0, and then redraws the bar.
 */
package unnamed;

import java.util.TimerTask;

final class RefreshTask extends TimerTask {
    private final ProgressBar owner;

    private RefreshTask(ProgressBar ownerBar) {
        owner = ownerBar;
    }

    public void run() {
        ProgressBar.setFrame(owner, (ProgressBar.getFrame(owner) + 1) % 12);
        owner.refresh();
    }

    /* synthetic */ RefreshTask(ProgressBar progressBar, AccessMarker accessTag) {
        this(progressBar);
    }
}
