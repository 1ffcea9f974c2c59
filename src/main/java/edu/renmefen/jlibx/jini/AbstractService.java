package edu.renmefen.jlibx.jini;

import edu.renmefen.jlib.net.ClasspathServer;

import java.io.IOException;
import java.net.InetAddress;
import java.rmi.RMISecurityManager;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Date;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceID;
import net.jini.discovery.DiscoveryGroupManagement;
import net.jini.discovery.DiscoveryManagement;
import net.jini.discovery.LookupDiscovery;
import net.jini.lease.LeaseRenewalManager;
import net.jini.lookup.JoinManager;
import net.jini.lookup.ServiceIDListener;
import net.jini.lookup.entry.Comment;
import net.jini.lookup.entry.Name;

/**
 * This is a class that makes it easy to create and control services that
 * can be part of the Jini network.
 */
public abstract class AbstractService extends UnicastRemoteObject implements ServiceIDListener {
	
	/**
	 * Layout: the user node for this package, child "serviceid/<name>", holding the two halves of
	 * the ID as longs under these keys.
	 */
	private static final String PREF_NODE_ID = "serviceid";
	private static final String PREF_KEY_LSB = "lsbid";
	private static final String PREF_KEY_MSB = "msbid";

	/**
	 * Java prefs are used to store a unique serviceid within the service name namespace
	 * so that a particular service type can run more than once on a single host.
	 */
	private String serviceName = null;
	/**
	 * By default, joins lookup services of any group.
	 */
	private String[] groups = DiscoveryGroupManagement.ALL_GROUPS;
	/**
	 * Null until read from preferences or assigned through serviceIDNotify. When non-null, provide
	 * rejoins under this ID.
	 */
	private ServiceID serviceID = null;

	protected JoinManager joinManager; 
	/** Discovery manager for retrieving LUSs. **/
	protected DiscoveryManagement discoveryManager; 
	/** Lease manager for LUS lease interaction **/ 
	protected LeaseRenewalManager leaseManager;
	/** An embedded classpath server for serving out java classes over HTTP. **/
	protected ClasspathServer classpathServer;

	/**
	 * Constructs a new service without a service name.
	 */
	public AbstractService() throws RemoteException, java.io.IOException {
		this(null,true);
	}

	/**
	 * Constructs a new service with the specified serviceName.
	 * When the service is provided to the service lookup network, this service
	 * name will be used as an attribute value. This service name is also used
	 * for storing a unique service id in Java prefs.
	 *
	 * @param serviceName Name of the service.
	 */
	public AbstractService(String serviceName) throws RemoteException, java.io.IOException {
		this(serviceName, true);
	}

	/**
	 * Constructs a new service with the specified name.
	 * When the service is provided to the service lookup network, this service
	 * name will be used as an attribute value.
     *
	 * @param serviceName Name of the service.
	 * @param daemonThread If not true then the classpath server will not run as a daemon thread.
	 */
	public AbstractService(String serviceName, boolean daemonThread) throws RemoteException, java.io.IOException {
        // UnicastRemoteObject exports this object here, before the ID or classpath server exist.
        super();
		this.serviceName = serviceName;
		// Must run after serviceName is set, because the preference key comes from it. Unnamed
		// services never load or store an ID.
		retrieveServiceID();
		setupClasspathServer(daemonThread);
	}

	/**
	 * Starts up a classpath server and creates the location in which a 
	 * classpath server publishes its jar files to download.
	 * @param daemonThread If not true then the classpath server will not run as a daemon thread.
	 */
	protected void setupClasspathServer(boolean daemonThread) throws java.io.IOException {
		//	Set up classpath server before doing anything else
		classpathServer = new ClasspathServer(2000,2999,daemonThread);
		int port = classpathServer.getPort();
		System.err.println("Using port "+port+" for classpath server.");
		System.err.println("Using URL "+classpathServer.getURL()+" for classpath server.");
		// This property is process-wide, so the last service or client built in this JVM sets the
		// advertised codebase.
		System.setProperty("java.rmi.server.codebase", classpathServer.getURL().toString());
	}

	/**
	 * Returns an ArrayList containing default attributes for your service.
	 * By default this returns a name attribute equal to name, if not null,
	 * the last startup time of this service and the host name as comment attributes.
	 * @return ArrayList containing service attribute set entries.
	 */
	protected ArrayList getDefaultAttributes() {
		String hostName = "localhost";

		try {
			// Keeps "localhost" if the host name cannot be resolved.
			hostName = InetAddress.getLocalHost().getHostName();
		} catch (Exception ex) {}

		// Capacity 3 covers the name plus the two comments.
		ArrayList attrs= new ArrayList(3);
		if(serviceName != null) attrs.add(new Name(serviceName));
		//	Add the date this program was run.
		attrs.add(new Comment("Service was started at "+new Date()+"."));
		attrs.add(new Comment("Service running on host "+hostName));
		return attrs;
	}
	
	/**
	 * Returns an ArrayList containing attributes for your service.
	 * Your service should override this method to change attributes.
	 * By default this returns the value of getDefaultAttributes().
	 * @return ArrayList containing service attribute set entries.
	 */
	protected ArrayList getAttributes() {
		return getDefaultAttributes();
	}

	/**
	 * Returns the proxy service object that will be registered on the
	 * lookup service network. In general this is also the object that
	 * is instantiated and exported from the VM to the rest of the lookup 
	 * service network.
	 * @return The proxy object your service is represented by.
	 */
	abstract protected Object getProxy();

    /**
     * Returns the name of the service
     * @return The name of the service
     */
    public String getServiceName() {
        return serviceName;
    }
    
	/**
	 * Retrieve the list of groups your service will want to bind to. 
	 * Default is to bind to any lookup service that wants
	 * your service.
	 * @return The groups to search for in discovering LUS.
	 */
	public String[] getGroups() {
		return groups;
	}

	/**
	 * Set the groups to search for in discovering LUS.
	 * If you have provided the service already then as soon as you 
	 * terminate the service it will be a new group.
	 * @param groups The groups to find LUS for.
	 */
	public void setGroups(String[] groups) {
		this.groups = groups;
		// While provided, the join manager still uses the discovery manager; shutdown ends both.
		if(discoveryManager != null && joinManager == null) {
			discoveryManager.terminate();
			discoveryManager = null;
		}
	}

    /**
     * Offer the service on the lookup services your service is capable
     * of discovering.
     * @throws IOException Problem providing service.
     */
	public synchronized void provide() throws IOException {
		//	Create a new security manager here if none is installed yet
		if(System.getSecurityManager()==null) System.setSecurityManager(new RMISecurityManager());
		
		//	Make a new DiscoveryManager to find lookup services
		if(discoveryManager==null) {
			discoveryManager= new LookupDiscovery(groups);	
		}
		//	Make a new LeaseRenewalManager to help renew the leases on the lookup services
		if(leaseManager==null) leaseManager= new LeaseRenewalManager();
		Thread.yield();

		//	Retrieve the attributes this service wants to set
		ArrayList attrs = getAttributes();
		// Copied into a typed array because JoinManager takes Entry[].
		Entry[] attributes = new Entry[attrs.size()];
		attrs.toArray(attributes);

		//	Retrieve the object your service is being proxied for
		Object proxy = getProxy();

		//	Create the join manager to allow return service calls from LUS's
		// A join manager from an earlier provide is ended first, so only one keeps the registration.
		if(joinManager != null) joinManager.terminate();
		if(serviceID == null) try {
			// With no stored ID, the lookup service assigns one and reports it through
			// serviceIDNotify on this object.
			joinManager= new JoinManager(proxy,attributes,this,discoveryManager,leaseManager);
		} catch (IOException io) {
			// Stops discovery before rethrowing, so a failed join does not leave it running; the
			// next provide makes a new one.
			discoveryManager.terminate();
			discoveryManager = null;
			throw io;
		}
		//	Enter into an existing serviceID
		else try {
			// Reusing the stored ID lets lookup services treat a restart as the same service.
			joinManager= new JoinManager(proxy,attributes,serviceID,discoveryManager,leaseManager);
		} catch (IOException io) {
			discoveryManager.terminate();
			discoveryManager = null;
			throw io;
		}
		
		//	Catch CTRL-C
		Runtime.getRuntime().addShutdownHook(new Thread() {
			// Each provide call adds another hook. Repeat shutdowns are harmless because shutdown
			// nulls each field it releases.
			public void run() {
				shutdown();
			}
		});
		try {
			// The half-second pause gives discovery and join a chance to start. It does not
			// guarantee registration.
			Thread.sleep(500);
		} catch (InterruptedException ie) {}
	}

	/**
	 * Terminates the service and causes it to transition to the state of not
	 * proving the service to any discoverable lookup services.
	 */
	public void terminateService() {
		shutdown();
	}

	public synchronized void shutdown() {
		if(joinManager != null) {
			try {
				// A NullPointerException from terminate is ignored so that the classpath server
				// below still gets shut down.
				joinManager.terminate();
			} catch (NullPointerException npe) {}
			joinManager = null;
		}
		// The join manager leaves the discovery manager it was given running; provide makes a new one.
		if(discoveryManager != null) {
			discoveryManager.terminate();
			discoveryManager = null;
		}
		if(classpathServer != null) {
			classpathServer.shutdown();
			classpathServer = null;
		}
	}

	/**
	 * Returns the String to use as the key to retrieve one's
	 * node in the preferences. See java.util.prefs.Preferences. This is
	 * the real location where serviceid's are stored for persistence
	 * across service restarts.
	 * @return Key to retrieve one's node in the physical file location of Preferences.
	 */
	private String getPreferenceNodeKey() {
		// A null name means no ID persistence.
		String name = getServiceName();
		if(name == null) return null;

		//	Java prefs api has no realistic way to list nodes, so store
		//	in a "flat" directory
		name = name.replaceAll("/", "s");
		name = name.replaceAll("_", "u");
		return PREF_NODE_ID+"/"+name;
	}

	/**
	 * Stores the current serviceID into the Java Preferences.
	 * Java Preferences are used to store the serviceid so that services on a given
	 * host with the same AbstractService.getName() do not get confused.
	 */
	private void storeServiceID() {
		String name = getPreferenceNodeKey();
		if(name == null) return;

		Preferences prefs = Preferences.userNodeForPackage(AbstractService.class);
		Preferences node = prefs.node(name);
		// The halves are stored separately; retrieveServiceID rebuilds the ID as (msb, lsb).
		node.putLong(PREF_KEY_LSB, serviceID.getLeastSignificantBits());
		node.putLong(PREF_KEY_MSB, serviceID.getMostSignificantBits());
		try {
			// Flush failures are ignored, so the ID may not survive a restart.
			prefs.flush();
		} catch (BackingStoreException bse) {
		}
	}

	/**
	 * Retrieves a serviceID from Java Prefs, sets it to the serviceID
	 * and causes the service to be registered as having this id when
	 * it starts up. Note that there is no real guarantee of
	 * persistence here.
	 */
	private void retrieveServiceID() {
		String name = getPreferenceNodeKey();
		if(name == null) return;

		Preferences prefs = Preferences.userNodeForPackage(AbstractService.class);
		Preferences node = prefs.node(name);
		// Long.MIN_VALUE marks an absent key, so an ID half equal to it is treated as missing.
		long lsb = node.getLong(PREF_KEY_LSB, Long.MIN_VALUE);
		long msb = node.getLong(PREF_KEY_MSB, Long.MIN_VALUE);
		if(lsb != Long.MIN_VALUE && msb != Long.MIN_VALUE) {
			serviceID = new ServiceID(msb, lsb);
		}
	}

	/**
	 * Provided by ServiceIDListener. Called whenever a serviceID is assigned
	 * to this service or changed from prior value.
	 * @param serviceID serviceID assigned
	 */
	public synchronized void serviceIDNotify(ServiceID serviceID) {
		// Persisted right away so that the next start rejoins under this ID.
		this.serviceID = serviceID;
		storeServiceID();
	}

	/**
	 * Clears out serviceIDs from storage.
	 * A server calling this method should ensure that it is not currently running
	 * otherwise this method is useless.
	 */
	public static void clearServiceIDStorage() throws BackingStoreException {
		Preferences prefs = Preferences.userNodeForPackage(AbstractService.class);
		prefs = prefs.node(PREF_NODE_ID);
		// Removes the stored IDs of every service for this user, not only this one.
		prefs.removeNode(); // clear out ALL nodes keeping serviceid
		// Syncs so the removal is written out and later reads see no IDs.
		Preferences.userRoot().sync(); // ensure that serviceid's are now null
	}
}
