package edu.renmefen.jlibx.jini;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.rmi.RemoteException;

import net.jini.core.lookup.ServiceRegistrar;
import net.jini.discovery.LookupDiscovery;

import org.junit.jupiter.api.Test;

/**
 * JiniStarter's start-up as its main runs it and its tear-down as its shutdown hook runs it.
 */
public class JiniStarterTest {

	/** The first lookup service discovered within 20 s, or null. */
	static ServiceRegistrar discover() throws Exception {
		LookupDiscovery discovery = new LookupDiscovery(LookupDiscovery.ALL_GROUPS);
		try {
			for (int i = 0; i < 200 && discovery.getRegistrars().length == 0; i++) Thread.sleep(100);
			ServiceRegistrar[] found = discovery.getRegistrars();
			return found.length == 0 ? null : found[0];
		} finally {
			discovery.terminate();
		}
	}

	/** Whether the lookup service stops answering within 10 s. */
	static boolean gone(ServiceRegistrar registrar) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			try {
				registrar.getGroups();
			} catch (RemoteException ended) {
				return true;
			}
			Thread.sleep(100);
		}
		return false;
	}

	/** Ends a lookup service JVM that a failed tear-down left running (found by its log folder). */
	public static void endLookupService() throws IOException {
		String log = new File(System.getProperty("java.io.tmpdir"), "lus.log").getCanonicalPath();
		ProcessHandle.allProcesses().filter(p -> p.info().commandLine().orElse("").contains(log)).forEach(ProcessHandle::destroy);
	}

	@Test
	void startsLookupServiceAndDestroysItAtExit() throws Exception {
		JiniStarter starter = new JiniStarter();
		ServiceRegistrar registrar = null;
		boolean destroyed;
		try {
			starter.startupRMID();
			starter.startupHTTPServer();
			starter.startupLUS();
			starter.startupBrowser();
			registrar = discover();
		} finally {
			starter.shutdownBrowser();
			starter.shutdownJini();
			destroyed = registrar != null && gone(registrar);
			endLookupService();
		}
		assertTrue(destroyed);
		String tmp = System.getProperty("java.io.tmpdir");
		assertFalse(new File(tmp, "lus.log").exists());
		assertFalse(new File(tmp, "rmid.log").exists());
	}
}
