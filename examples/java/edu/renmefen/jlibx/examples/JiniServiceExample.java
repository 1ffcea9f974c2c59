package edu.renmefen.jlibx.examples;

import edu.renmefen.jlibx.jini.AbstractClient;
import edu.renmefen.jlibx.jini.AbstractService;

import java.io.IOException;
import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.RemoteObject;

import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceItem;
import net.jini.lookup.entry.Name;

/**
 * Offers a service on the running lookup services, finds it from a client and prints its Name
 * attribute and service ID. The service ID is kept in Java prefs, so the next run reuses it;
 * "clear" as argument forgets it first.
 */
public class JiniServiceExample {

	/** What the service offers. */
	public interface Greeter extends Remote {
		String greet(String who) throws RemoteException;
	}

	static class GreeterService extends AbstractService implements Greeter {
		GreeterService() throws IOException {
			super("Greeter example");
		}

		/** The exported object's stub: River marshals the proxy as it is. */
		protected Object getProxy() {
			try {
				return RemoteObject.toStub(this);
			} catch (NoSuchObjectException e) {
				throw new IllegalStateException(e);
			}
		}

		public String greet(String who) {
			return "Hello, " + who + ".";
		}
	}

	static class GreeterClient extends AbstractClient {
		GreeterClient() throws IOException {
		}

		/** Waits up to 20 s for a Greeter to show up. */
		ServiceItem find() throws Exception {
			findServices(Greeter.class);
			ServiceItem item = getServiceItem(Greeter.class);
			for (int i = 0; i < 200 && item == null; i++) {
				Thread.sleep(100);
				item = getServiceItem(Greeter.class);
			}
			return item;
		}
	}

	public static void main(String[] args) throws Exception {
		if (args.length > 0 && args[0].equals("clear")) AbstractService.clearServiceIDStorage();
		GreeterService service = new GreeterService();
		service.provide();
		GreeterClient client = new GreeterClient();
		ServiceItem item = client.find();
		if (item == null) {
			System.out.println("No Greeter found; is a lookup service running?");
		} else {
			for (Entry entry : item.attributeSets) {
				if (entry instanceof Name) System.out.println("Found service named \"" + ((Name) entry).name + "\"");
			}
			System.out.println("Service ID: " + item.serviceID);
			System.out.println(((Greeter) item.service).greet("client"));
		}
		client.shutdown();
		service.shutdown();
		System.exit(0);
	}
}
