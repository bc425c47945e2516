/*
 * Checks RateLimiter's per-path windows, in seconds: a path never recorded is allowed, and after
 * record(path, 600) it is refused at now+10 and allowed again at now+601.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The paid-period windows of /navi/pay and /tmc/*. */
public class RateLimiterTest {

	@Test
	public void aPaidPeriodHoldsForItsWindowOnly() {
		RateLimiter limiter = RateLimiter.getInstance();
		assertTrue(limiter.isAllowed("/test/never", 0));
		long now = System.currentTimeMillis() / 1000;
		limiter.record("/test/paid", 600);
		assertFalse(limiter.isAllowed("/test/paid", now + 10));
		assertTrue(limiter.isAllowed("/test/paid", now + 601));
	}
}
