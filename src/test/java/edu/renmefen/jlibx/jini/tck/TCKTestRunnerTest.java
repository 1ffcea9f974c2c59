/*
 * Starts a real HTTP server and lookup service, waits until the default ServiceDiscoveryManager
 * can see any service, then types menu answers and runs a TCKTestRunner subclass. Its runTests
 * passes runTest a test that records the service item it is handed, so the list shows how often,
 * and against which services, the test ran.
 */
package edu.renmefen.jlibx.jini.tck;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.renmefen.jlibx.jini.JiniStarter;
import edu.renmefen.jlibx.jini.JiniStarterTest;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.lookup.ServiceDiscoveryManager;

import org.junit.jupiter.api.Test;

/**
 * A TCKTestRunner whose runTests runs one test against the services picked at the menu.
 */
class TCKTestRunnerTest {

	@Test
	void runsTestAgainstEachPickedService() throws Exception {
		JiniStarter starter = new JiniStarter();
		ServiceDiscoveryManager manager = null;
		InputStream in = System.in;
		List<ServiceItem> tested = new ArrayList<>();
		try {
			starter.startupHTTPServer();
			starter.startupLUS();
			manager = TCKServiceSelector.getDefaultServiceDiscoveryManager();
			ServiceTemplate any = new ServiceTemplate(null, null, null);
			// Waits up to 200 × 100 ms = 20 s for at least one service to be listed, so the menu
			// has something to offer.
			for (int i = 0; i < 200 && manager.lookup(any, 1, null).length == 0; i++) Thread.sleep(100);
			// The first item is picked twice, then the menu ends, so the test is expected to run
			// twice.
			TCKServiceSelectorTest.type("1", "1", "-1");
			new TCKTestRunner(manager) {
				public void runTests() throws TCKTestException {
					// Each run receives the runner and a set, and records the ServiceItem the
					// runner gives for that set.
					runTest((runner, set) -> tested.add(runner.getServiceItem(set)));
				}
			}.runTests();
		} finally {
			System.setIn(in);
			if (manager != null) manager.terminate();
			starter.shutdownJini();
			JiniStarterTest.endLookupService();
		}
		assertEquals(2, tested.size());
		// The lookup service is the only service started, and the second recorded item is expected
		// to be its ServiceRegistrar.
		assertTrue(tested.get(1).service instanceof ServiceRegistrar);
	}
}
