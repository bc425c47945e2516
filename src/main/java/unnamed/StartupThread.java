/*
 * Thread that waits about half a second, then calls MainMidlet.parseStatement on the midlet it was
 * given.
 */
package unnamed;

import com.MainMidlet;

public class StartupThread extends Thread {

	private final MainMidlet mainMidlet;

	public StartupThread(MainMidlet mainMidlet) {
		this.mainMidlet = mainMidlet;
	}

	public synchronized void run() {
		try {
			// If the wait is interrupted, parsing still goes ahead at once.
			wait(500L);
		} catch (InterruptedException e) {
		}
		MainMidlet.parseStatement(mainMidlet);
	}
}
