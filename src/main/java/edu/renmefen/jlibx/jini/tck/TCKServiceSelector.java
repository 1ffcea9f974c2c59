package edu.renmefen.jlibx.jini.tck;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.rmi.RMISecurityManager;
import java.util.ArrayList;

import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.discovery.DiscoveryGroupManagement;
import net.jini.discovery.LookupDiscovery;
import net.jini.lease.LeaseRenewalManager;
import net.jini.lookup.ServiceDiscoveryManager;

/**
 * Helps find a service that needs to be tested. Presents a list to the
 *  user in the form of a text-based menu.
 */
public  class TCKServiceSelector {
    protected ServiceDiscoveryManager manager = null;
    // One reader for all prompts, so that lines typed ahead are not lost.
    protected BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
    static {
	if (System.getSecurityManager()==null) {
	    System.setSecurityManager(new RMISecurityManager());
	}
    }
    public TCKServiceSelector(ServiceDiscoveryManager manager) {
	this.manager=manager;
    }
    /**
     *   Requests a selection from the user.
     */
    public ServiceItem getSelectedServiceItem() throws TCKTestException {
	try {
	    return(getItemFromUser());
	} catch (IOException io) {
	    throw(new TCKTestException("Problem obtaining service item.", io));
	}
    }
    /**
     * Repeatedly asks the user for services until no selection is made.
     *  The returned array contains no null entries.
     */
    public ServiceItem[] getSelectedServiceItems() throws TCKTestException {
	try {
	    ArrayList list = new ArrayList();
	    // Stops at the first null, which comes from a negative choice, so the array never holds
	    // nulls. An immediate negative choice gives an empty array.
	    for(ServiceItem item=getItemFromUser(); item!=null; item=getItemFromUser())
		list.add(item);
	    ServiceItem[] items = new ServiceItem[list.size()];
	    list.toArray(items);
	    return(items);
	} catch (IOException io) {
	    throw(new TCKTestException("Problem obtaining service items.", io));
	}
    }    
    /**
     * Presents a list of services from which one may be selected.
     */
    protected ServiceItem getItemFromUser() throws IOException {
	// Empty until a lookup succeeds, so a failed first lookup lists no services.
	ServiceItem[] items = new ServiceItem[0];
	boolean refresh=true;
	while (true) {
	    if(refresh) {
		try {
		    // A template of all nulls matches every registered service. Integer.MAX_VALUE removes
		    // any cap on the number of matches.
		    items = manager.
			lookup
			(new ServiceTemplate(null, null, null), 
			 Integer.MAX_VALUE, null);
		    // Cleared only when lookup succeeds. After a failure the trace is printed and the next
		    // pass tries again.
		    refresh=false;
		} catch (Exception e) {e.printStackTrace();}
	    }
	    String divider="------------------------------------------------";
	    System.err.println("Choose one of the following services by number:");
	    System.err.println();
	    System.err.println(divider);
	    System.err.println(" Any negative number: No selection (i.e., return null).");
	    System.err.println(divider);
	    System.err.println(" 0 : Refresh list.");
	    // Choices are 1-based because 0 means refresh; choice n selects items[n-1].
	    for(int i=1; i<=items.length; i++) {
		System.err.println(divider);
		System.err.println(" " + i + ": ");
		printServiceItem(System.err, items[i-1]);
	    }
	    System.err.println(divider);
	    System.err.println();
	    System.err.print(" Please enter choice: ");
	    String line=reader.readLine();
	    // The end of input ends the picking as a negative number does.
	    int val=-1;
	    if(line!=null) try {
		val=Integer.parseInt(""+line);
	    } catch (NumberFormatException nfe) {
		System.err.println
		    ("Please type only the number of the service you would " +
		     "like to select and press \"Enter\".");
		continue;
	    }
	    if(val<0) {
		System.err.println(" Returning with no selection (i.e., null).");
		return null;
	    } else if(val==0) {
		System.err.println(" Refreshing list.");
		refresh=true;
	    } else if(val<=items.length) {
		return items[val-1];
	    } else {
		System.err.println(" Invalid index: " + val);
	    }
	}
    }
    public static void printServiceItem(PrintStream stream, ServiceItem item) {
	// A failure while printing one item, such as a null field, is reported on System.err and not
	// thrown, so the menu still lists the rest.
	try {
	    stream.println("   " + item.service.toString());
	    stream.println("   ServiceID: " + item.serviceID.toString());
	    stream.println("   Attributes:");
	    for(int j=0; j<item.attributeSets.length; j++) {
		stream.println
		    ("    " + item.attributeSets[j].toString());
	    }
	} catch (Exception e) {
	    System.err.println("    ERROR: " + e);
	}
    }
    /**
     * Returns a default service template.
     *
     *  @return a service template that looks for services of the provided class.
     */
    public static ServiceTemplate getDefaultServiceTemplate(Class clazz) {
	return new ServiceTemplate(null, new Class[] {clazz}, null);
    }
    /**
     * Returns a default service discovery manager.
     *
     *  @return a service discovery manager configured to look for
     * the specified groups.
     *  @throws IOException if lookup discovery cannot be started
     */
    public static ServiceDiscoveryManager getDefaultServiceDiscoveryManager(String[] groups)
	throws IOException {
	ServiceDiscoveryManager sdm = new ServiceDiscoveryManager
	    (new LookupDiscovery(groups), new LeaseRenewalManager());
	// Yielding does not wait for discovery, so a lookup right after this call may find no services
	// yet.
	Thread.yield();
	return sdm;
    }
    /**
     * Returns a default service discovery manager.
     *
     *  @return a service discovery manager configured to look for
     * all groups.
     *  @throws IOException if lookup discovery cannot be started
     */
    public static ServiceDiscoveryManager getDefaultServiceDiscoveryManager()
	throws IOException {
	// Discovers lookup services of every group.
	return(getDefaultServiceDiscoveryManager(DiscoveryGroupManagement.ALL_GROUPS));
    }
}
