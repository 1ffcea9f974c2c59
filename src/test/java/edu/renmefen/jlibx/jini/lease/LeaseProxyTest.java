/*
 * Tests how LeaseProxy serializes its expiration, what LeaseMapImpl accepts as keys and values,
 * and how renewAll reports a failure. Leases are written and read back through object streams, a
 * foreign Lease is made with java.lang.reflect.Proxy, and real leases come from LeaseManager with
 * the Recorder landlord from LeaseImplTest.
 */
package edu.renmefen.jlibx.jini.lease;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Proxy;
import java.util.Map;

import net.jini.core.lease.Lease;
import net.jini.core.lease.LeaseMapException;
import net.jini.core.lease.UnknownLeaseException;

import org.junit.jupiter.api.Test;

/** LeaseProxy's serial formats and the checks of LeaseMapImpl. */
class LeaseProxyTest {

	@Test
	void serialFormatsKeepTheTimeOrTheDuration() throws Exception {
		long expiration = System.currentTimeMillis() + 10000;
		// A null landlord is enough because these proxies are only serialized, never renewed or
		// cancelled.
		LeaseProxy full = new LeaseProxy("id", null, expiration), duration = new LeaseProxy("id", null, expiration);
		LeaseProxy forever = new LeaseProxy("id", null, Lease.FOREVER);
		// In DURATION format the remaining time is written and added to the reader's clock, so the
		// 300 ms sleep below pushes the read expiration later; 250 allows some timing slack.
		duration.setSerialFormat(Lease.DURATION);
		// FOREVER must survive the DURATION format unchanged instead of being shifted by the
		// clock.
		forever.setSerialFormat(Lease.DURATION);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(new LeaseProxy[] {full, duration, forever});
		}
		Thread.sleep(300);
		LeaseProxy[] read = (LeaseProxy[]) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals(expiration, read[0].getExpiration());
		assertTrue(read[1].getExpiration() >= expiration + 250);
		assertEquals(Lease.FOREVER, read[2].getExpiration());
	}

	@Test
	void mapTakesBatchableLeasesAndLongs() throws Exception {
		LeaseMapImpl map = new LeaseMapImpl();
		LeaseProxy a = new LeaseProxy("a", null, Lease.FOREVER), b = new LeaseProxy("b", null, Lease.FOREVER);
		// A Lease that is not a LeaseProxy, so the map cannot batch it; its handler returns null
		// for every call.
		Lease foreign = (Lease) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Lease.class}, (p, m, x) -> null);
		map.put(a, 1000L);
		assertThrows(IllegalArgumentException.class, () -> map.put("lease", 1000L));
		assertThrows(IllegalArgumentException.class, () -> map.put(b, "1000"));
		assertThrows(IllegalArgumentException.class, () -> map.put(foreign, 1000L));
		assertThrows(IllegalArgumentException.class, () -> map.get(foreign));
		// Map.of iterates in no fixed order, so b may come before the bad entry; the check below
		// shows b is still not added, meaning every entry is checked before any is put.
		assertThrows(IllegalArgumentException.class, () -> map.putAll(Map.of(b, 1000L, "lease", 1000L)));
		assertEquals(Map.of(a, 1000L), map);
	}

	@Test
	void renewAllReportsAndDropsFailedLeases() throws Exception {
		LeaseManager manager = new LeaseManager();
		LeaseImplTest.Recorder landlord = new LeaseImplTest.Recorder();
		// Real leases from LeaseManager, so renewAll goes through the landlord and the cancelled
		// one is unknown there.
		Lease live = manager.createLeaseFor(60000, landlord, "live"), cancelled = manager.createLeaseFor(60000, landlord, "cancelled");
		LeaseMapImpl map = new LeaseMapImpl();
		map.put(live, 30000L);
		map.put(cancelled, 30000L);
		cancelled.cancel();
		// Only the failed lease appears in the exception, and it is removed from the map, while
		// the live lease is still renewed to at most 30 s.
		LeaseMapException e = assertThrows(LeaseMapException.class, map::renewAll);
		assertInstanceOf(UnknownLeaseException.class, e.exceptionMap.get(cancelled));
		assertEquals(1, e.exceptionMap.size());
		assertEquals(Map.of(live, 30000L), map);
		assertTrue(live.getExpiration() <= System.currentTimeMillis() + 30000);
	}
}
