/*
 * Tests LeaseImpl's lease rules (what ANY, FOREVER and bad durations give, and refusing renewal
 * once a lease is cancelled or expired), its priority ordering, and LeaseManager expiring leases
 * in order of their end times. A Recorder landlord grants every duration asked and logs the IDs it
 * is told are cancelled or expired, so the lease classes' own rules are what the assertions see.
 */
package edu.renmefen.jlibx.jini.lease;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.jini.core.lease.Lease;
import net.jini.core.lease.UnknownLeaseException;

import org.junit.jupiter.api.Test;

/** The lease rules of LeaseImpl and the expiry order of LeaseManager. */
class LeaseImplTest {

	/** A landlord that grants what is asked and records cancellations and expiries. */
	static class Recorder implements Landlord {
		/**
		 * Copy-on-write because expiries are reported while the test thread sleeps, that is, from
		 * the manager's side rather than from the test.
		 */
		final List<Object> cancelled = new CopyOnWriteArrayList<>(), expired = new CopyOnWriteArrayList<>();

		/**
		 * Grants exactly the duration asked, so any cap or change comes from LeaseImpl itself.
		 */
		public long renew(Object id, long duration) {
			return duration;
		}

		public void cancel(Object id) {
			cancelled.add(id);
		}

		public void expired(Object id) {
			expired.add(id);
		}
	}

	@Test
	void durationsAndTimesFollowTheLeaseRules() {
		Recorder landlord = new Recorder();
		long now = System.currentTimeMillis();
		// Lease.ANY gets at least DEFAULT_LEASE_DURATION from now.
		assertTrue(new LeaseImpl("any", landlord, Lease.ANY, Lease.DURATION).getExpiration() >= now + LeaseImpl.DEFAULT_LEASE_DURATION);
		// FOREVER is kept as the expiration itself rather than added to the current time, which
		// would overflow a long.
		assertEquals(Lease.FOREVER, new LeaseImpl("forever", landlord, Lease.FOREVER, Lease.DURATION).getExpiration());
		// Zero and negative durations other than the special ANY value of -1 are rejected.
		for (long bad : new long[] {0, -5}) {
			assertThrows(IllegalArgumentException.class, () -> new LeaseImpl("bad", landlord, bad, Lease.DURATION));
		}
		// The three-argument constructor takes an absolute expiration time, and a time already
		// past is rejected.
		assertThrows(IllegalArgumentException.class, () -> new LeaseImpl("past", landlord, now - 1000));
	}

	@Test
	void cancelledOrExpiredLeaseRefusesRenewal() throws Exception {
		Recorder landlord = new Recorder();
		LeaseImpl cancelled = new LeaseImpl("c", landlord, 60000, Lease.DURATION);
		cancelled.cancel();
		assertEquals(List.of("c"), landlord.cancelled);
		assertThrows(UnknownLeaseException.class, () -> cancelled.renew(1000));
		// A 1 ms lease is expired after the 20 ms sleep, so renewal must fail just as it does
		// after cancel.
		LeaseImpl expired = new LeaseImpl("e", landlord, 1, Lease.DURATION);
		Thread.sleep(20);
		assertThrows(UnknownLeaseException.class, () -> expired.renew(1000));
	}

	@Test
	void longerLeasesRankAfterShorterOnes() {
		Recorder landlord = new Recorder();
		int minute = new LeaseImpl("minute", landlord, 60000, Lease.DURATION).getPriority();
		// 30 days is 2,592,000,000 ms, beyond the int range, so the long literal is needed; both
		// it and FOREVER must rank below a one-minute lease.
		for (long duration : new long[] {30L * 24 * 60 * 60 * 1000, Lease.FOREVER}) {
			assertTrue(new LeaseImpl("long", landlord, duration, Lease.DURATION).getPriority() < minute);
		}
	}

	@Test
	void renewalForeverGrantedInFullStaysLive() throws Exception {
		LeaseImpl lease = new LeaseImpl("f", new Recorder(), 60000, Lease.DURATION);
		// A full FOREVER grant must be reported as FOREVER, and the lease must still accept the
		// next renewal instead of being treated as expired.
		assertEquals(Lease.FOREVER, lease.renew(Lease.FOREVER));
		lease.renew(1000);
	}

	@Test
	void managerExpiresNearestFirstAndSkipsCancelled() throws Exception {
		Recorder landlord = new Recorder();
		LeaseManager manager = new LeaseManager();
		// Created out of order, and the shortest lease is cancelled, so the expected log of
		// "early" then "late" shows both the ordering and that a cancelled lease is not reported.
		manager.createLeaseFor(800, landlord, "late");
		manager.createLeaseFor(200, landlord, "early");
		manager.createLeaseFor(100, landlord, "cancelled").cancel();
		// Polls every 20 ms for up to 3 s until two expiries are logged.
		for (long end = System.currentTimeMillis() + 3000; landlord.expired.size() < 2 && System.currentTimeMillis() < end; ) {
			Thread.sleep(20);
		}
		assertEquals(List.of("early", "late"), landlord.expired);
	}
}
