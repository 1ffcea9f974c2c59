package edu.renmefen.jlibx.examples;

import edu.renmefen.jlibx.jini.event.DistributedEventDeliverer;
import edu.renmefen.jlibx.jini.lease.LeaseMapImpl;

import java.lang.ref.Reference;
import java.rmi.MarshalledObject;
import java.rmi.server.UnicastRemoteObject;

import net.jini.core.event.EventRegistration;
import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.lease.Lease;
import net.jini.core.lease.LeaseMap;

/**
 * Leased remote-event registrations: a remote listener registers, receives events, renews and
 * cancels its lease over RMI, lets a short lease run out, and renews two leases as one batch.
 */
public class LeasedRemoteEvents implements RemoteEventListener {

	private static final long EVENT_ID = 7;

	/**
	 * Prints each event received.
	 */
	public void notify(RemoteEvent event) {
		System.out.println("  event " + event.getID() + " #" + event.getSequenceNumber());
	}

	/**
	 * Runs the example.
	 */
	public static void main(String[] args) throws Exception {
		LeasedRemoteEvents receiver = new LeasedRemoteEvents();
		RemoteEventListener listener = (RemoteEventListener) UnicastRemoteObject.exportObject(receiver, 0);
		DistributedEventDeliverer deliverer = new DistributedEventDeliverer("example source");

		Lease lease = register(deliverer, listener, 60000);
		System.out.println("registered, lease " + lease);
		send(deliverer, 3);
		lease.renew(120000);
		System.out.println("renewed over RMI, lease " + lease);
		lease.cancel();
		System.out.println("cancelled over RMI");
		send(deliverer, 1);

		register(deliverer, listener, 500);
		System.out.println("registered for 500 ms, waiting 1500 ms");
		Thread.sleep(1500);
		send(deliverer, 1);

		Lease first = register(deliverer, listener, 1000);
		Lease second = register(deliverer, listener, 1000);
		LeaseMap map = new LeaseMapImpl();
		map.put(first, Long.valueOf(60000));
		map.put(second, Long.valueOf(60000));
		map.renewAll();
		System.out.println("renewed both: " + first + " " + second + ", waiting 1500 ms");
		Thread.sleep(1500);
		send(deliverer, 1);
		// RMI holds an exported object only weakly while no client has registered its stub.
		Reference.reachabilityFence(receiver);
		System.exit(0);
	}

	/**
	 * Registers the listener and hands back the lease as a client gets it: marshalled, so that it
	 * reaches the landlord over RMI. The registration stays reachable until the copy has registered
	 * its stub, as RMI keeps a returned object until the client acknowledges it.
	 */
	private static Lease register(DistributedEventDeliverer deliverer, RemoteEventListener listener, long ms) throws Exception {
		EventRegistration registration = deliverer.notify(listener, EVENT_ID, ms, null);
		Lease lease = new MarshalledObject<EventRegistration>(registration).get().getLease();
		Reference.reachabilityFence(registration);
		return lease;
	}

	private static void send(DistributedEventDeliverer deliverer, int count) {
		System.out.println("sending " + count + " event(s)");
		for (int i = 0; i < count; i++) {
			deliverer.sendEvent(EVENT_ID);
		}
	}
}
