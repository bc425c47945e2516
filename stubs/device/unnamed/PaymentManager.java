/*
 * Stand-in for the carrier's WAP billing (|wc in the page scripts), which can't be had
 * here: it is billing, not rebuilt. Every payment it is asked for finishes at once and
 * unpaid, so ScriptEngine.chargeWap shows "计费失败" and the script chain stops there.
 * Only a test's own call to setPaid(true) makes it answer paid.
 */
package unnamed;

public class PaymentManager {

	private static PaymentManager instance = null;

	private boolean completed = false;
	private boolean success = false;
	private boolean paid = false;

	private PaymentManager() {
	}

	public static synchronized PaymentManager getInstance() {
		if (instance == null) {
			instance = new PaymentManager();
		}
		return instance;
	}

	/** Asks the billing gateway ugw for a payment; the stand-in answers at once. */
	public synchronized void startPayment(String a, String ugw, String utid, String mno, int cid) {
		success = paid;
		completed = true;
	}

	public synchronized boolean isCompleted() {
		return completed;
	}

	public synchronized void setCompleted(boolean completed) {
		this.completed = completed;
	}

	public synchronized boolean isSuccess() {
		return success;
	}

	/** For tests only: the answer the next payments get. */
	public synchronized void setPaid(boolean paid) {
		this.paid = paid;
	}
}
