package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * The GPS receiver: once a monitor asks (locate), reads NMEA 0183 from the receiver's
 * connection (AppConfig.gpsUrl) and hands each valid $GPRMC fix, with the accuracy of the
 * latest $GPGGA, to the monitor (sentences whose checksum does not match are dropped);
 * connects again 2 s after the connection is lost.
 */
public class GpsReceiver implements Runnable {
	public StreamConnection connection = null;
	private GpsMonitor monitor = null;
	private boolean running = false;
	/** metres, from the latest $GPGGA's HDOP */
	private int accuracy = 0;

	public GpsReceiver(AppInitializer owner) {
	}

	public void start() {
		running = true;
		new Thread(this).start();
	}

	/**
	 * notifyAll wakes a run loop still waiting for a monitor so it can see running is false.
	 */
	public synchronized void stop() {
		running = false;
		close();
		notifyAll();
	}

	/** Starts reading for a monitor. */
	public synchronized void locate(GpsMonitor monitor) {
		this.monitor = monitor;
		notifyAll();
	}

	public void run() {
		while (true) {
			synchronized (this) {
				// Waits only until the first locate. The monitor is never cleared, so later passes
				// reconnect at once.
				while (running && monitor == null) {
					try {
						wait();
					} catch (InterruptedException e) {
					}
				}
				if (!running) {
					return;
				}
			}
			InputStream in = null;
			try {
				connection = (StreamConnection) Connector.open(AppConfig.gpsUrl);
				in = connection.openInputStream();
				StringBuffer line = new StringBuffer();
				// Reads one byte per character. A trailing CR is removed by trim().
				for (int c; running && (c = in.read()) != -1;) {
					if (c == '\n') {
						parse(line.toString().trim());
						line.setLength(0);
					} else {
						line.append((char) c);
					}
				}
			} catch (IOException e) {
				// no receiver there: try again
			}
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
			}
			// Also reached when the stream ends normally. The receiver reconnects after 2 s either
			// way.
			close();
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
		}
	}

	private void close() {
		if (connection != null) {
			try {
				connection.close();
			} catch (IOException e) {
			}
			connection = null;
		}
	}

	private void parse(String sentence) {
		int star = sentence.indexOf('*');
		// Needs a '$', a '*' and two checksum characters after it.
		if (!sentence.startsWith("$") || star < 0 || star + 3 > sentence.length()) {
			return;
		}
		int sum = 0;
		// The checksum is the XOR of every character between '$' and '*'.
		for (int i = 1; i < star; i++) {
			sum ^= sentence.charAt(i);
		}
		// Adding 0x100 forces three hex digits, so substring(1) keeps a leading zero: 0x0A gives
		// "10A", then "0A".
		String hex = Integer.toHexString(sum + 0x100).toUpperCase();
		if (!sentence.substring(star + 1, star + 3).toUpperCase().equals(hex.substring(1))) {
			return;
		}
		String[] f = StringUtil.split(sentence.substring(0, star), ',');
		// HDOP times 5 metres: HDOP 1.2 gives 6 m.
		if (f[0].equals("$GPGGA") && f.length > 8 && f[8].length() > 0) {
			accuracy = (int) (Double.parseDouble(f[8]) * 5);
		} else if (f[0].equals("$GPRMC") && f.length > 8 && f[2].equals("A")) {
			int y = degrees(f[3], f[4].equals("S"));
			int x = degrees(f[5], f[6].equals("W"));
			// Knots times 51.444 gives cm/s: 10 knots gives 514. A blank field gives
			// Integer.MAX_VALUE.
			int speed = f[7].length() > 0 ? (int) (Double.parseDouble(f[7]) * 51.444) : Integer.MAX_VALUE;
			// Course in degrees times 1000; blank gives Integer.MAX_VALUE.
			int bearing = f[8].length() > 0 ? (int) (Double.parseDouble(f[8]) * 1000) : Integer.MAX_VALUE;
			String t = f[1];
			// hhmmss.sss to milliseconds of the day: 123045.5 gives 45045500.
			int timeMs = (int) ((Integer.parseInt(t.substring(0, 2)) * 3600 + Integer.parseInt(t.substring(2, 4)) * 60)
					* 1000 + Double.parseDouble(t.substring(4)) * 1000);
			// Monitor is set here, since run() only reads after locate().
			monitor.onFix(x, y, bearing, speed, accuracy, timeMs);
		}
	}

	/** ddmm.mmmm or dddmm.mmmm to map units (degrees * 100000). */
	private static int degrees(String value, boolean negative) {
		int dot = value.indexOf('.');
		// Degrees are the digits before the two minute digits: "3114.5000" gives 31 + 14.5/60,
		// which is 3124167 units.
		int deg = Integer.parseInt(value.substring(0, dot - 2));
		double min = Double.parseDouble(value.substring(dot - 2));
		int units = (int) ((deg + min / 60) * 100000 + 0.5);
		return negative ? -units : units;
	}
}
