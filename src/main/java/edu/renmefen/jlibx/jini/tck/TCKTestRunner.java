package edu.renmefen.jlibx.jini.tck;

import java.rmi.RMISecurityManager;

import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.lookup.ServiceDiscoveryManager;

/**
 *  Extending classes of this class should define the 
 *  runTests() method, but not the main method.
 *  The extending class main method should call runTest(TCKTest)
 *  or runTests(TCKTest[]).
 */
public abstract class TCKTestRunner {
    /**
     * This will set the security manager if there is none
     */ 
    static {
	// Set once at class load, only if no security manager is installed yet; RMI proxy downloading
	// needs one.
	if (System.getSecurityManager()==null) {
	    System.setSecurityManager(new RMISecurityManager());
	}
    }
    protected ServiceDiscoveryManager manager = null;
    /**
     * Empty until initializeServiceItems runs, so getServiceItem(int) called before runTests
     * throws TCKTestException.
     */
    protected ServiceItem[] serviceItems = new ServiceItem[0];
    protected TCKServiceSelector selector;
    /**
     * Creates a new test runner, using an existing service
     *  discovery manager.
     */ 
    protected TCKTestRunner(ServiceDiscoveryManager manager) {
		this.manager=manager;
		this.selector=new TCKServiceSelector(manager);
    }
    /**
     * Runs the tests.
     * 
     */ 
    public abstract void runTests() 
	throws TCKTestException, TCKTestFailedException;
    /**
     * Runs a single test.
     */
    public void runTest(TCKTest theTest) 
	throws TCKTestException, TCKTestFailedException {
	runTests(new TCKTest[] {theTest});
    }
    /**
     * Runs an array of tests against each selected service.
     */
    public void runTests(TCKTest[] tests) 
	throws TCKTestException, TCKTestFailedException {
	// The user is prompted on every call, and each call replaces the previous selection.
	initializeServiceItems();
	for(int i=0; i<serviceItems.length; i++) {
	    System.out.println("Testing Service: ");
	    TCKServiceSelector.printServiceItem(System.out, serviceItems[i]);
	    System.out.println();
	    for(int j=0; j<tests.length; j++) {
		System.out.println("  Running test " + 
				   tests[j].getClass() + "...");
		// i is the index into serviceItems, so a test can fetch its service with
		// getServiceItem(setNumber). The first exception thrown ends the remaining tests and
		// services.
		tests[j].test(this, i);
		System.out.println("  Passed test " + 
				   tests[j].getClass() + ".");
	    }
	}
    }
    public void terminate() {
	manager.terminate();
    }
    protected void initializeServiceItems() throws TCKTestException {
	serviceItems = selector.getSelectedServiceItems();
    }
    /**
     * Gets a service item from the available list of selected 
     *  service items.
     */
    public ServiceItem getServiceItem(int index) throws TCKTestException {
	try {
	    return serviceItems[index];
	} catch (ArrayIndexOutOfBoundsException aioobe) {
	    // An out-of-range index becomes a TCKTestException, with the original exception kept as
	    // the nested one.
	    throw(new TCKTestException
		  ("There was no service item selected at index " + index + ".", aioobe));
	}
    }
    /**
     * Gets a service item from the lookup service.
     * @param template the template describing the service
     * @return the first ServiceItem that matches the template, or null
     * if none is found
     */
    public ServiceItem getServiceItem(ServiceTemplate template) throws TCKTestException {
    	// Returns immediately with no filter: the first match found now, or null.
    	return manager.lookup(template,null);
	}
}
