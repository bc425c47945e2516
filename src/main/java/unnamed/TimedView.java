package unnamed;

/**
 * A view whose refresh waits for a delay: while running, DelayedRefreshTask is pending; when it fires it ends the
 * wait and refreshes the host's view if the target is still set. Nothing in the program starts one.
 */
final class TimedView {
    Widget view;
    /**
     * Starts as this object itself.
     */
    private TimedView host = this;
    private Object target;
    private boolean running;

    /**
     * Static accessors expose the private state to other classes in the package.
     */
    static void setRunning(TimedView timedView, boolean running) {
        timedView.running = running;
    }

    static Object getTarget(TimedView timedView) {
        return timedView.target;
    }

    static TimedView getHost(TimedView timedView) {
        return timedView.host;
    }
}
