package edu.renmefen.jlibx.jini;

import edu.renmefen.jlib.net.ClasspathServer;

import java.io.IOException;
import java.rmi.RMISecurityManager;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.discovery.DiscoveryGroupManagement;
import net.jini.discovery.DiscoveryManagement;
import net.jini.discovery.LookupDiscovery;
import net.jini.lease.LeaseRenewalManager;
import net.jini.lookup.LookupCache;
import net.jini.lookup.ServiceDiscoveryEvent;
import net.jini.lookup.ServiceDiscoveryListener;
import net.jini.lookup.ServiceDiscoveryManager;

/**
 * Base for Jini clients. It serves its own classes over HTTP, discovers lookup services, and keeps
 * one LookupCache per requested service type.
 */
public abstract class AbstractClient implements ServiceDiscoveryListener {

    //	Groups
    private String[] groups = DiscoveryGroupManagement.ALL_GROUPS;
	/** Discovery manager for retrieving LUSs **/
	protected DiscoveryManagement discoveryManager;
	/** Lease manager for LUS lease interaction **/
	protected LeaseRenewalManager leaseManager;
	/** Discovery manager for retrieving proxy objects **/
	protected ServiceDiscoveryManager serviceDiscoveryManager;
	/** Maintains a list of ServiceItems. **/
	protected ArrayList serviceItems = new ArrayList();
	/** Map that maps desired Class types to their LookupCache for easy retrieval. **/
	private Map clientToLookupCacheMap = new HashMap();

	/**
	 * Created in the constructor, so shutdown relies on it being non-null.
	 */
	protected ClasspathServer classpathServer;

	/**
	 * Sets up a new client which is not capable of talking to any servers
	 * yet, but will find them later.
	 */
	protected AbstractClient() throws IOException {
		this(true);
	}

	/**
	 * Sets up a new client which is not capable of talking to any servers
	 * yet, but will find them later.
	 * @param daemonThread If not true then the classpath server will not be run as a daemon thread.
	 */
	protected AbstractClient(boolean daemonThread) throws IOException {
		setupClasspathServer(daemonThread);
		// Only gives the classpath server thread a chance to start; it does not wait for it.
		Thread.yield();
	}

	/**
	 * Starts up the internal classpath server so that services can download
	 * the necessary resources to communicate remotely.
	 * @param daemonThread If not true then the classpath server will not be run as a daemon thread.
	 * @throws IOException Problem starting up classpath server.
	 */
	private void setupClasspathServer(boolean daemonThread) throws IOException {
		// Picks a port in 3000-3999, a different range from the 2000-2999 used by AbstractService.
		classpathServer = new ClasspathServer(3000, 3999, daemonThread);
		int port = classpathServer.getPort();
		System.err.println("Using port " + port + " for classpath server.");
		System.err.println("Using URL " + classpathServer.getURL() + " for classpath server.");
		// This property is process-wide, so the last client or service built in this JVM sets the
		// codebase that RMI advertises.
		System.setProperty("java.rmi.server.codebase", classpathServer.getURL().toString());
	}

	/**
	 * Retrieve the list of groups to look for when finding LUS. The default is to find any group.
	 * @return The groups to search for in discovering LUS.
	 */
	public String[] getGroups() {
		return groups;
	}

	/**
	 * Set the groups to search for in discovering LUS.
	 * @param groups The groups to find LUS for.
	 */
	public void setGroups(String[] groups) {
		this.groups = groups;
		// Dropping both managers and their caches makes the next findServices call rebuild them
		// with the new groups. The lease manager is kept. The service discovery manager goes first,
		// as it still detaches itself from the discovery manager.
		if(discoveryManager != null) {
			serviceDiscoveryManager.terminate();
			serviceDiscoveryManager = null;
			discoveryManager.terminate();
			discoveryManager = null;
			clientToLookupCacheMap.clear();
		}
	}

	/**
	 * Look for the specified RMI remote interface type on any found LUS.
	 * Once the service is found, updates for it will be sent periodically.
	 * @param clazz The service interface to find.
	 * @throws IOException A problem occured looking for the service.
	 */
	protected synchronized void findServices(Class clazz) throws RemoteException, IOException {
		// Installs RMISecurityManager only if no security manager exists yet; it is needed before
		// downloaded proxy code can run.
		if(System.getSecurityManager() == null) System.setSecurityManager(new RMISecurityManager());
		//	Make a new DiscoveryManager for finding lookup services
		if(discoveryManager == null) discoveryManager= new LookupDiscovery(groups);
		//	Make a new LeaseManager for renewing the leases on the lookup services
		if(leaseManager == null) leaseManager= new LeaseRenewalManager();
		//	Make a new ServiceDiscoveryManager
		if(serviceDiscoveryManager == null) serviceDiscoveryManager= new ServiceDiscoveryManager(discoveryManager,leaseManager);
		
		//	Give discovery a chance to run
		Thread.yield();
				
		//	Make a service template to find the proxy object, if one isn't already assigned
		ServiceTemplate template;
		// One cache per class. Repeat calls for the same class only make sure the managers exist.
		LookupCache currentCache = (LookupCache) clientToLookupCacheMap.get(clazz);
		if(currentCache == null) {
			//	this service template will try to match all services that can be cast to clazz
			template = new ServiceTemplate(null, new Class[] {clazz}, null);
			//	Make a new LookupCache that contains only those proxy objects
			currentCache = serviceDiscoveryManager.createLookupCache(template,null,getServiceDiscoveryListener());
			clientToLookupCacheMap.put(clazz, currentCache);
		}
	}	
	
	/**
	 * Retrieve all ServiceItems from the ServiceDiscoveryManager that
	 * implement the requested Class.
	 * @param clazz The Class type to retrieve ServiceItems for.
	 * @return The ServiceItems corresponding to those services.
	 */
	protected ServiceItem[] getAllServiceItems(Class clazz) {		
		// None are known before findServices has built the manager.
		if(serviceDiscoveryManager == null) return new ServiceItem[0];
		//	this service template will try to match all services that can be cast to clazz
		ServiceTemplate template = new ServiceTemplate(null, new Class[] {clazz}, null);
		// Integer.MAX_VALUE puts no cap on matches, and the null filter accepts all. Only services
		// already known are returned; the call does not wait.
		return serviceDiscoveryManager.lookup(template,Integer.MAX_VALUE,null);		
	}

	/**
	 * Hook for service events (i.e., service added, changed, or removed).
	 * Does nothing by default.
	 */
	protected void serviceEvent() {
		//	Do nothing.
	}

	/**
	 * Fetches a ServiceItem matching the specified Class type, picked at
	 * random among the matching items. If the requested type has no 
	 * ServiceItem found then this will return null.
	 * @param clazz The type of service to retrieve.
	 * @return For the given class type, returns the corresponding ServiceItem or null if no such item.
	 */
	protected ServiceItem getServiceItem(Class clazz) {
		ServiceItem[] items = getAllServiceItems(clazz);
		if(items == null) return null;
		if(items.length == 0) return null;
		// Uniform pick: Math.random() is below 1, so the index is 0 to length-1. For example, 3
		// items and 0.7 give index 2.
		return items[(int) (items.length * Math.random())];
	}
	
	/**
	 * This is called any time a new service is added that this client has
	 * expressed a general interest in.
	 *
	 * The service item contains the proxy for the service and some attribute
	 * entries which you can examine with
	 * item.proxy.getClass(), and item.attributeSets
	 *
	 * @param event contains information about the newly added service
	 */
	public void serviceAdded(ServiceDiscoveryEvent event) {
	}

	/**
	 * If anything major changes about a service's existence, this will get
	 * called for each change.
	 * @param event contains information about the changed service
	 */
	public void serviceChanged(ServiceDiscoveryEvent event) {
	}

	/**
	 * If any service is removed, this will get called for each one.
	 * @param event contains information about the removed service
	 */
	public void serviceRemoved(ServiceDiscoveryEvent event) {
	}

	/**
	 * Returns the object to use to listen for Jini updates.
	 * Users who wish to override this should override in a way that
	 * does not cause a GUI-freeze.
	 * @return The listener to alert when a service is added, changed, or removed.
	 */
	protected ServiceDiscoveryListener getServiceDiscoveryListener() {
		// The caches created in findServices deliver their events to this listener.
		return this;
	}

	public void shutdown() {
		// Also works before findServices has run, while the discovery managers may still be null.
		if(serviceDiscoveryManager != null) serviceDiscoveryManager.terminate();				
		// The service discovery manager leaves the LookupDiscovery it was given running.
		if(discoveryManager != null) discoveryManager.terminate();
		classpathServer.shutdown();		
	}	
}
