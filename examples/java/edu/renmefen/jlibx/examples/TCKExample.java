package edu.renmefen.jlibx.examples;

import edu.renmefen.jlibx.jini.tck.TCKServiceSelector;
import edu.renmefen.jlibx.jini.tck.TCKTest;
import edu.renmefen.jlibx.jini.tck.TCKTestException;
import edu.renmefen.jlibx.jini.tck.TCKTestFailedException;
import edu.renmefen.jlibx.jini.tck.TCKTestRunner;

import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.lookup.ServiceDiscoveryManager;

/**
 * Runs one TCK test against the services picked at the text menu: type a service's number to pick
 * it, 0 to refresh the list, a negative number to finish picking.
 */
public class TCKExample extends TCKTestRunner {

	/** Passes when the lookup services still find the picked service by its service ID. */
	static class RegisteredTest implements TCKTest {
		public void test(TCKTestRunner runner, int setNumber) throws TCKTestException {
			ServiceItem picked = runner.getServiceItem(setNumber);
			ServiceItem found = runner.getServiceItem(new ServiceTemplate(picked.serviceID, null, null));
			if (found == null) throw new TCKTestFailedException("Service " + picked.serviceID + " is not registered.");
		}
	}

	TCKExample(ServiceDiscoveryManager manager) {
		super(manager);
	}

	public void runTests() throws TCKTestException {
		runTest(new RegisteredTest());
	}

	public static void main(String[] args) throws Exception {
		TCKExample runner = new TCKExample(TCKServiceSelector.getDefaultServiceDiscoveryManager());
		try {
			runner.runTests();
			System.out.println("All tests passed.");
		} catch (TCKTestFailedException failed) {
			System.out.println("Test failed: " + failed.getMessage());
		} finally {
			runner.terminate();
		}
		System.exit(0);
	}
}
