/*
 * Tests DistributedEventDeliverer. Each notify call registers a listener for an event ID and
 * returns an EventRegistration with a lease, and sendEvent calls each live registration for that
 * ID with a sequence number kept per ID. The first test runs over real RMI: the listener is
 * exported, and leases are passed through serialization as a client would receive them. The other
 * tests call plain local listeners directly and check per-ID numbering, the dropping of listeners
 * that refuse an event, and the cap on lease durations.
 */
package edu.renmefen.jlibx.jini.event;

import static org.junit.jupiter.api.Assertions.*;

import edu.renmefen.jlibx.jini.lease.LeaseMapImpl;

import java.lang.ref.Reference;
import java.rmi.MarshalledObject;
import java.rmi.server.UnicastRemoteObject;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import net.jini.core.event.EventRegistration;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.event.UnknownEventException;
import net.jini.core.lease.Lease;
import net.jini.core.lease.LeaseMap;
import net.jini.core.lease.UnknownLeaseException;

import org.junit.jupiter.api.Test;

/** Leased registrations of remote listeners and the events delivered to them. */
class DistributedEventDelivererTest {

	@Test
	void remoteListenerGetsEventsWhileItsLeaseLasts() throws Exception {
		// Copy-on-write, because the exported listener is called on RMI threads.
		List<Long> got = new CopyOnWriteArrayList<>();
		RemoteEventListener impl = e -> got.add(e.getSequenceNumber());
		// Exported on an anonymous port, so the deliverer reaches it through its stub; it is
		// unexported with force in finally.
		RemoteEventListener listener = (RemoteEventListener) UnicastRemoteObject.exportObject(impl, 0);
		try {
			DistributedEventDeliverer d = new DistributedEventDeliverer("source");
			EventRegistration registration = d.notify(listener, 7, 60000, null);
			// Two separate deserialized copies of one lease: a cancel through one copy must be
			// seen by the other.
			Lease lease = received(registration), copy = received(registration);
			d.sendEvent(7);
			d.sendEvent(7);
			// Checked right after sendEvent returns, so both events must already have been
			// delivered.
			assertEquals(List.of(0L, 1L), got);
			lease.renew(30000);
			// The renewal should end about 30 s from now; 5 s of slack covers the time the RMI
			// calls take.
			assertTrue(Math.abs(lease.getExpiration() - System.currentTimeMillis() - 30000) < 5000);
			lease.cancel();
			assertThrows(UnknownLeaseException.class, () -> copy.renew(1000));
			d.sendEvent(7);
			// No registration is left, but this event still uses sequence number 2, which is why
			// the later event is numbered 3.
			assertEquals(2, got.size());

			// A 300 ms registration that is never renewed, so it has expired by the time of the
			// 1300 ms sleep below.
			d.notify(listener, 7, 300, null);
			LeaseMap map = new LeaseMapImpl();
			// Two 1000 ms registrations renewed to 60 s through a LeaseMapImpl; after 1300 ms only
			// these two remain, and both get event 3.
			for (int i = 0; i < 2; i++) map.put(received(d.notify(listener, 7, 1000, null)), 60000L);
			map.renewAll();
			Thread.sleep(1300);
			d.sendEvent(7);
			assertEquals(List.of(0L, 1L, 3L, 3L), got);
		} finally {
			UnicastRemoteObject.unexportObject(impl, true);
		}
	}

	/**
	 * The lease as a client receives it. The registration stays reachable until the copy has
	 * registered its stub, as RMI keeps a returned object until the client acknowledges it.
	 */
	private static Lease received(EventRegistration registration) throws Exception {
		// Serializing through MarshalledObject and reading the result back gives a copy whose
		// lease talks to the deliverer the way a remote client's would.
		Lease lease = new MarshalledObject<>(registration).get().getLease();
		Reference.reachabilityFence(registration);
		return lease;
	}

	@Test
	void sequenceNumbersRisePerEventId() throws Exception {
		// The listener is not exported, so the deliverer calls it as a plain local object.
		DistributedEventDeliverer d = new DistributedEventDeliverer("source");
		List<String> got = new CopyOnWriteArrayList<>();
		RemoteEventListener listener = e -> got.add(e.getID() + "#" + e.getSequenceNumber());
		d.notify(listener, 1, 60000, null);
		d.notify(listener, 2, 60000, null);
		d.sendEvent(1);
		d.sendEvent(1);
		d.sendEvent(2);
		d.sendEvent(1);
		// Each event ID keeps its own counter: ID 1 runs 0, 1, 2 while ID 2 starts again at 0.
		assertEquals(List.of("1#0", "1#1", "2#0", "1#2"), got);
		// A new registration carries the next number for its ID: three ID-1 events have used 0 to
		// 2, so it reports 3.
		assertEquals(3, d.notify(listener, 1, 60000, null).getSequenceNumber());
	}

	@Test
	void unknownEventDropsOnlyThatRegistration() throws Exception {
		DistributedEventDeliverer d = new DistributedEventDeliverer("source");
		AtomicInteger refused = new AtomicInteger(), kept = new AtomicInteger();
		// Refuses the first event; the deliverer must drop only this registration, so it is not
		// called for the second event, while the other listener gets both.
		d.notify(e -> {
			refused.incrementAndGet();
			throw new UnknownEventException();
		}, 1, 60000, null);
		d.notify(e -> kept.incrementAndGet(), 1, 60000, null);
		d.sendEvent(1);
		d.sendEvent(1);
		assertEquals(1, refused.get());
		assertEquals(2, kept.get());
	}

	@Test
	void leasesAndRenewalsAreCappedAtTheMaximum() throws Exception {
		// A maximum lease of 1000 ms: both the 60 s and the FOREVER requests, and their renewals,
		// must end within 1 s of now.
		DistributedEventDeliverer d = new DistributedEventDeliverer("source", 1000);
		for (long asked : new long[] {60000, Lease.FOREVER}) {
			// A null listener is enough here because no event is sent.
			Lease lease = d.notify(null, 1, asked, null).getLease();
			assertTrue(lease.getExpiration() <= System.currentTimeMillis() + 1000);
			lease.renew(asked);
			assertTrue(lease.getExpiration() <= System.currentTimeMillis() + 1000);
		}
	}

	@Test
	void anyDurationGetsTheMaximum() throws Exception {
		DistributedEventDeliverer d = new DistributedEventDeliverer("source", 60000);
		// Lease.ANY is expected to get the full maximum of 60 s for both the grant and the
		// renewal, give or take 5 s.
		Lease lease = d.notify(null, 1, Lease.ANY, null).getLease();
		assertEquals(60000, lease.getExpiration() - System.currentTimeMillis(), 5000);
		lease.renew(Lease.ANY);
		assertEquals(60000, lease.getExpiration() - System.currentTimeMillis(), 5000);
	}
}
