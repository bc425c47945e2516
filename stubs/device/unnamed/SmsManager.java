/*
 * Stand-in for SMS billing (|sms in the page scripts): sending needs JSR-120, which this
 * machine and MicroEmulator lack, and it is billing, not rebuilt. Every message it is
 * asked to send ends at once as not sent, so ScriptEngine.sendSms shows "短信发送失败"
 * and the script chain stops there. Only a test's own call to setPaid(true) makes it
 * answer sent.
 */
package unnamed;

public class SmsManager {

	private static SmsManager instance = null;

	private boolean sent = false;
	private boolean success = false;
	private boolean paid = false;

	private SmsManager() {
	}

	public static synchronized SmsManager getInstance() {
		if (instance == null) {
			instance = new SmsManager();
		}
		return instance;
	}

	/** Sends text to number; the stand-in's attempt ends at once. */
	public synchronized void send(String number, String text, int cid) {
		success = paid;
		sent = true;
	}

	/** Whether the last attempt has ended. */
	public synchronized boolean isSent() {
		return sent;
	}

	/** Gives up the attempt under way: it ends unsent. */
	public synchronized void cancel() {
		sent = true;
		success = false;
	}

	public synchronized boolean isSuccess() {
		return success;
	}

	/** For tests only: the answer the next messages get. */
	public synchronized void setPaid(boolean paid) {
		this.paid = paid;
	}
}
