package unnamed;

import java.util.Vector;

/**
 * The voice of guidance: a thread that speaks the prompts given to it ("w:a;w:b;..."), one
 * after the other, each as the MP3 clips /a.mp3, /b.mp3 ... (PlaylistLoader, SoundPlayer).
 */
public class AudioPlayer implements Runnable {
	private final Vector prompts = new Vector();
	private Mp3Queue queue = null;
	boolean running = false;

	public AudioPlayer(AppInitializer owner) {
	}

	public void start() {
		running = true;
		new Thread(this).start();
	}

	public void stop() {
		synchronized (prompts) {
			running = false;
			prompts.removeAllElements();
			prompts.notify();
		}
	}

	/** Queues a prompt to be spoken. */
	public void speak(String prompt) {
		synchronized (prompts) {
			prompts.addElement(prompt);
			prompts.notify();
		}
	}

	public void run() {
		while (true) {
			String prompt;
			synchronized (prompts) {
				// The loop re-checks after each wake-up. stop() clears the queue and notifies, so
				// the thread exits even with prompts pending.
				while (running && prompts.isEmpty()) {
					try {
						prompts.wait();
					} catch (InterruptedException e) {
					}
				}
				if (!running) {
					return;
				}
				// Prompts are spoken in the order speak() queued them.
				prompt = (String) prompts.elementAt(0);
				prompts.removeElementAt(0);
			}
			// Runs outside the lock, so speak() and stop() are not held up while a prompt is
			// loaded.
			new PlaylistLoader(this, prompt).execute();
		}
	}

	static void setQueue(AudioPlayer player, Mp3Queue queue) {
		player.queue = queue;
	}

	static Mp3Queue getQueue(AudioPlayer player) {
		return player.queue;
	}
}
