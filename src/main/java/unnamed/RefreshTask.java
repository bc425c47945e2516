package unnamed;

import java.util.TimerTask;

final class RefreshTask extends TimerTask {
    private final ProgressBar owner;

    private RefreshTask(ProgressBar owner2) {
        owner = owner2;
    }

    public void run() {
        ProgressBar.setFrame(owner, (ProgressBar.getFrame(owner) + 1) % 12);
        owner.refresh();
    }

    /* synthetic */ RefreshTask(ProgressBar progressBar, Placeholder2 componentManager) {
        this(progressBar);
    }
}
