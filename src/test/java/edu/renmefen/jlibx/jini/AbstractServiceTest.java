/*
 * Tests AbstractService and AbstractClient against a real lookup service started through
 * JiniStarter. A service is provided, found by a client that polls for it, called over RMI, shut
 * down and provided again, and it must come back under the same service ID. A second test checks
 * that a client whose groups change after it starts finding services still gets serviceAdded
 * events. A third test stores an ID directly and reads it back from Java Preferences. Each finally
 * block ends the services, the client, Jini and any leftover lookup service JVM, so a failed run
 * does not leave processes behind.
 */
package edu.renmefen.jlibx.jini;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.IOException;
import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.RemoteObject;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.prefs.Preferences;

import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;
import net.jini.discovery.LookupDiscovery;
import net.jini.lookup.ServiceDiscoveryEvent;
import net.jini.lookup.entry.Name;

import org.junit.jupiter.api.Test;

/**
 * A service offered with provide() and found by a client; its service ID kept in Java prefs.
 */
public class AbstractServiceTest {

	/** The test service's interface. */
	public interface Echo extends Remote {
		/**
		 * Declares RemoteException, as every method of a Remote interface must, so that the RMI
		 * stub can report call failures.
		 */
		String echo(String text) throws RemoteException;
	}

	static class EchoService extends AbstractService implements Echo {
		EchoService(String name) throws IOException {
			super(name);
		}

		/**
		 * RemoteObject.toStub throws NoSuchObjectException while this object is not exported, and
		 * getProxy declares no checked exception, so the failure is rethrown unchecked.
		 */
		protected Object getProxy() {
			try {
				return RemoteObject.toStub(this);
			} catch (NoSuchObjectException e) {
				throw new IllegalStateException(e);
			}
		}

		public String echo(String text) {
			return text;
		}
	}

	static class EchoClient extends AbstractClient {
		EchoClient() throws IOException {
		}

		/** Waits up to 20 s until an Echo service is there (or, unless present, gone); gives what is found. */
		ServiceItem await(boolean present) throws Exception {
			// Lookup has to be started before polling; until then getServiceItem has nothing to
			// answer with.
			findServices(Echo.class);
			ServiceItem item = getServiceItem(Echo.class);
			// The loop runs while the presence of an item differs from the wanted state, for at
			// most 200 × 100 ms = 20 s. For example, with present false and the service still
			// listed, it keeps polling until the item becomes null or the time runs out.
			for (int i = 0; i < 200 && (item != null) != present; i++) {
				Thread.sleep(100);
				item = getServiceItem(Echo.class);
			}
			return item;
		}
	}

	@Test
	void offersServiceToClientAndReusesItsIdOnRestart() throws Exception {
		JiniStarter starter = new JiniStarter();
		EchoClient client = new EchoClient();
		EchoService first = null, second = null;
		try {
			starter.startupHTTPServer();
			starter.startupLUS();
			// The name given here is expected back as the service's Name attribute, which is
			// checked on the next lines.
			first = new EchoService("jlibx test echo");
			first.provide();
			ServiceItem item = client.await(true);
			assertEquals("jlibx test echo", Arrays.stream(item.attributeSets).filter(Name.class::isInstance).map(e -> ((Name) e).name).findFirst().get());
			assertEquals("hi", ((Echo) item.service).echo("hi"));
			// The first instance must be gone from the lookup service before the second is
			// offered, so the ID check below cannot simply find the old registration.
			first.shutdown();
			assertNull(client.await(false));
			// Same name as before: the ID stored under this name is expected to be reused, so the
			// client sees the same serviceID.
			second = new EchoService("jlibx test echo");
			second.provide();
			assertEquals(item.serviceID, client.await(true).serviceID);
		} finally {
			// Runs on both success and failure, so each service that was created is ended even
			// when an assertion failed earlier.
			if (first != null) first.shutdown();
			if (second != null) second.shutdown();
			client.shutdown();
			starter.shutdownJini();
			JiniStarterTest.endLookupService();
			// Removes the stored IDs so the next run does not start with the ID kept here.
			AbstractService.clearServiceIDStorage();
		}
	}

	@Test
	void clientGetsEventsForItsNewGroups() throws Exception {
		JiniStarter starter = new JiniStarter();
		List<ServiceItem> added = new CopyOnWriteArrayList<>();
		// Records serviceAdded events; the list is copy-on-write because the events arrive on a
		// discovery thread, not the test's thread.
		EchoClient client = new EchoClient() {
			public void serviceAdded(ServiceDiscoveryEvent event) {
				added.add(event.getPostEventServiceItem());
			}
		};
		EchoService service = null;
		try {
			starter.startupHTTPServer();
			starter.startupLUS();
			// A group that no lookup service uses, set before findServices, so the lookup service
			// can only be found after the groups change to ALL_GROUPS.
			client.setGroups(new String[] {"jlibx test nobody"});
			client.findServices(Echo.class);
			client.setGroups(LookupDiscovery.ALL_GROUPS);
			service = new EchoService(null);
			service.provide();
			assertNotNull(client.await(true));
			// Events are delivered asynchronously, so the test waits up to 10 s for the first one.
			for (int i = 0; i < 100 && added.isEmpty(); i++) Thread.sleep(100);
			assertFalse(added.isEmpty());
		} finally {
			if (service != null) service.shutdown();
			client.shutdown();
			starter.shutdownJini();
			JiniStarterTest.endLookupService();
		}
	}

	@Test
	void keepsIdUnderServiceNameKeyUntilCleared() throws Exception {
		// The slash and underscore in this name must not become Preferences path separators; the
		// test expects the name to be kept under the node "asbuc".
		EchoService service = new EchoService("a/b_c");
		// Calls the notification directly, as a lookup service would when it assigns an ID; its
		// two longs are expected as "msbid" and "lsbid".
		service.serviceIDNotify(new ServiceID(1, 2));
		service.shutdown();
		Preferences root = Preferences.userNodeForPackage(AbstractService.class);
		Preferences node = root.node("serviceid/asbuc");
		// The default of 0 differs from both expected values, so a missing key fails the
		// assertion.
		assertEquals(1, node.getLong("msbid", 0));
		assertEquals(2, node.getLong("lsbid", 0));
		AbstractService.clearServiceIDStorage();
		// Clearing is expected to remove the whole "serviceid" node, not just its values.
		assertFalse(root.nodeExists("serviceid"));
	}
}
