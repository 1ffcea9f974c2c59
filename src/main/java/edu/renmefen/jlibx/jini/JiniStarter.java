package edu.renmefen.jlibx.jini;

import com.sun.jini.admin.DestroyAdmin;

import edu.renmefen.jlib.net.ClasspathServer;
import edu.renmefen.jlib.ui.ProcessReport;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.rmi.RemoteException;

import net.jini.admin.Administrable;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.discovery.DiscoveryGroupManagement;

/**
 * Starts and stops a local Jini setup as child processes: rmid, an HTTP class server, the reggie
 * lookup service and the example browser. Their logs live in the temp directory.
 */
public class JiniStarter extends AbstractClient {
	
	/**
	 * Fixed ports allow only one such setup per host.
	 */
	public static final int RMID_PORT = 9475;
	public static final int HTTP_PORT = 9476;

	private File tmpDirectory;

	private static final String POLICY_FILE = "policy.all";
	private static final String RMID_LOG = "rmid.log";
	private static final String LUS_LOG = "lus.log";
	private Process browser;

	private File rmidLog;
	private File lusLog;
	private ClasspathServer httpServer;

	public JiniStarter() throws IOException {
		// use the directory holding temporary files as tmpDirectory
		File tmpFile = File.createTempFile("delete","me");
		// Finds the temp directory by creating and then deleting a throwaway file.
		tmpDirectory = tmpFile.getParentFile();
		tmpFile.delete();

		// At JVM exit, stops the browser, then the lookup service, HTTP server and rmid.
		Runtime.getRuntime().addShutdownHook(new ShutdownHandler());
	}
	
	private File getLogFile(String file) {
		return new File(tmpDirectory,file);	
	}

	public void shutdownBrowser() throws IOException {
		if(browser != null) {
			System.err.println("Shutting down browser...");
			browser.destroy();
			System.err.println("Browser shut down.");
		}
		browser = null;
		Thread.yield();
	}
	
	public void startupBrowser() throws IOException {
		shutdownBrowser();
		System.err.println("Starting up browser...");

		ClassLoader cl = this.getClass().getClassLoader();
		URL broURL = cl.getResource("jini-examples.jar");
		URL polURL = cl.getResource(POLICY_FILE);
		if(broURL == null) throw new IOException("Could not find browser file: jini-examples.jar");
		String browserFile = broURL.getFile();
		// URL paths keep percent escapes; only %20 is turned back into a space.
		browserFile = browserFile.replaceAll("%20", " ");
		if(polURL == null) throw new IOException("Could not find policy file: "+POLICY_FILE);
		String policyFile = polURL.getFile();
		policyFile = policyFile.replaceAll("%20", " ");

		// Requires startupHTTPServer to have run first, since httpServer supplies the codebase.
		String[] cmds = new String[] {
			"java",
			"-cp", browserFile,
			"-Djava.security.policy=" + policyFile,
			"-Djava.rmi.server.codebase=" + httpServer.getURL(),
			"com.sun.jini.example.browser.Browser"
		};

		browser = Runtime.getRuntime().exec(cmds);
		System.err.println("Browser started.");
		ProcessReport.report("browser", browser);
	}

	public void shutdownLUS() throws IOException {
		// find all lookup services
		try {
			// findServices also creates discoveryManager, which is used just below.
			findServices(ServiceRegistrar.class);
			// Discovery runs on threads of its own: wait up to 5 s for a lookup service to answer.
			for(int i=0; i<50 && discoveryManager.getRegistrars().length==0; i++) Thread.sleep(100);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		// attempt to destroy each one
		ServiceRegistrar[] registrars = discoveryManager.getRegistrars();
		for(int i=0; i<registrars.length; i++) {
			try {
				// A registrar that is not Administrable, or whose admin is not a DestroyAdmin,
				// throws ClassCastException and is skipped.
				Administrable reg = (Administrable) registrars[i];
				DestroyAdmin admin = (DestroyAdmin) reg.getAdmin();
				admin.destroy();
				// a destroyed lookup service must not stay among the registrars of a later Reset or exit
				discoveryManager.discard(registrars[i]);
			} catch(RemoteException re) {
				re.printStackTrace();
				System.err.println("There was an error shutting down reggie; this may not have worked.");
			} catch(ClassCastException cce) {
				cce.printStackTrace();
				System.err.println("Not shutting down LUS.");
			}
		}

		lusLog = getLogFile(LUS_LOG);
		
		// delete log files
		if(lusLog.exists()) {
			System.err.println("Clearing out LUS logs...");
			delete(lusLog);
			System.err.println("LUS logs cleared.");
		}
		lusLog = null;
		
		// wait for destruction for a little bit
		Thread.yield();
	}

	public void startupLUS() throws IOException {
		startupLUS(DiscoveryGroupManagement.ALL_GROUPS);
	}
	
	public void startupLUS(String[] groups) throws IOException {
		
		lusLog = getLogFile(LUS_LOG);
		// An existing log marks a lookup service already started on this host, so no second one is
		// launched.
		if(lusLog.exists()) {
			System.err.println("LUS log "+LUS_LOG+" exists; please remove it before starting another LUS on this host.");
			return;
		}
		
		ClassLoader cl = this.getClass().getClassLoader();
		URL regURL = cl.getResource("reggie.jar");
		if(regURL==null) throw new IOException("Could not file LUS jar: reggie.jar");
		String reggie = regURL.getFile();
		reggie = reggie.replaceAll("%20", " ");
	
		URL polURL = cl.getResource(POLICY_FILE);
		if(polURL == null) throw new IOException("Could not find policy file: "+POLICY_FILE);
		String policyFile = polURL.getFile();
		policyFile = policyFile.replaceAll("%20", " ");
		
		lusLog = getLogFile(LUS_LOG);
		//	get groups sorted out
		int numGroups = 0;
		if(groups!=null) numGroups = groups.length;
		// Eight fixed entries plus one per group; two groups give 10 entries. A null groups array,
		// as with ALL_GROUPS, adds none.
		String[] cmds = new String[8+numGroups];
		cmds[0] = "java";
		cmds[1] = "-jar";
		cmds[2] = "-Djava.security.policy=" + policyFile;
		cmds[3] = "-Djava.rmi.activation.port=" + Integer.toString(RMID_PORT);
		cmds[4] = reggie;
		// From index 5 on, the entries are reggie's own arguments: codebase URL, policy file, log
		// path, then groups.
		cmds[5] = httpServer.getURL().toString();
		cmds[6] = policyFile;
		cmds[7] = lusLog.getCanonicalPath();
		for(int i=0;i<numGroups;i++) cmds[8+i] = groups[i];
		

		Process lus = Runtime.getRuntime().exec(cmds);

		try {
			// attach the process's output to this console
			ProcessReport.report("lus",lus);
			// Blocks until the launched process exits, which this code takes to mean the lookup
			// service has registered with rmid.
			lus.waitFor(); // wait that the LUS has registered with rmid
			System.err.println("LUS registered with rmid.");
		} catch (InterruptedException ie) {
			System.err.println("LUS registration interrupted; this may not work.");
		}
	}
	
	public void shutdownHTTPServer() throws IOException {
		if(httpServer != null) {
			System.err.println("Shutting down http server...");
			httpServer.shutdown();
			System.err.println("HTTP server shut down.");
		}
		httpServer = null;
		Thread.yield();
	}

	public void startupHTTPServer() throws IOException {
		shutdownHTTPServer();
		System.err.println("Starting HTTP server...");
		httpServer = new ClasspathServer(HTTP_PORT, true);
		System.err.println("HTTP server started: "+httpServer.getURL());
	}
	
	/**
	 * Shutting down RMI deregisters all currently running RMI services from
	 * LUS's. Be sure to then shut down the LUS's that don't need to be running.
	 * @throws IOException
	 */
	public void shutdownRMID() throws IOException {
		// The log's existence is taken to mean rmid was started by startupRMID.
		rmidLog = getLogFile(RMID_LOG);
		// if rmid has already been started...
		if(rmidLog.exists()) {
			// issue an rmid stop command
			System.err.println("Shutting down rmid on port "+RMID_PORT+"...");
			String[] cmds = new String[] {
				"rmid",
				"-port",
				Integer.toString(RMID_PORT),
				"-stop"
			};

			Process rmid = Runtime.getRuntime().exec(cmds);
			ProcessReport.report("rmid-shutdown",rmid);
			try {
				rmid.waitFor(); // wait until rmid has shut down
			} catch (InterruptedException ie) {
				System.err.println("rmid shutdown interrupted; this may not work.");
			}
			System.err.println("RMID shut down.");

			// delete log files
			System.err.println("Clearing out rmid logs...");
			delete(rmidLog);
			System.err.println("RMID logs cleared out.");
		} else {
			System.err.println("Could not find "+RMID_LOG+", can not shut rmid down.");
		}
		rmidLog = null;
	}

	/**
	 * Starts up a local RMI daemon service instance.
	 */
	public void startupRMID() throws IOException {
		System.err.println("Starting up rmid on port "+RMID_PORT+"...");
		rmidLog = getLogFile(RMID_LOG);
		
		if(rmidLog.exists()) {
			System.err.println("RMID Log already exists... please remove it first before starting RMID again.");
			return;
		}
		
		// make the temporary directory to hold logging info
		rmidLog.mkdir(); // make the directory
		rmidLog.deleteOnExit(); // delete it when done

		ClassLoader cl = this.getClass().getClassLoader();
		URL polURL = cl.getResource(POLICY_FILE);
		if(polURL == null) throw new IOException("Could not find policy file: "+POLICY_FILE);
		String policy = polURL.getFile();
		policy = policy.replaceAll("%20"," ");

		String[] cmds = new String[]{
			"rmid",
			"-port",
			Integer.toString(RMID_PORT),
			"-log",
			rmidLog.getCanonicalPath(),
			"-J-Djava.security.policy="+policy,
			"-C-Djava.security.policy="+policy
		};
		
		// The process handle is not kept; rmid is stopped later with "rmid -stop" in shutdownRMID.
		// Its output goes straight to this program's own, so no unread pipe can fill and stall it.
		new ProcessBuilder(cmds).redirectOutput(ProcessBuilder.Redirect.INHERIT).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		System.err.println("RMID started.");

		Thread.yield();
	}

	private void delete(File f) throws IOException {
		// Refuses to delete any path whose canonical form does not contain the temp directory's
		// canonical path.
		if(f.getCanonicalPath().indexOf(tmpDirectory.getCanonicalPath()) < 0) throw new RuntimeException("You tried to delete "+f+" which is not in the temporary directory "+tmpDirectory+".");

		// Children are deleted first, because File.delete fails on a non-empty directory.
		if (f.isDirectory()) {
			File[] files = f.listFiles();
			for(int i=0; i<files.length; i++) {
				delete(files[i]);
			}
			f.delete();
		} else {
			f.delete();
		}
	}
	
	public void shutdownJini() throws IOException {
		// The lookup service is destroyed while rmid still runs; rmid is stopped last.
		shutdownLUS();
		shutdownHTTPServer();
		shutdownRMID();
	}

	private class ShutdownHandler extends Thread {
		public void run() {
			try {
				shutdownBrowser();
				shutdownJini();
			} catch(IOException io) {
				io.printStackTrace();
			}
		}
	}
	
	public static void main(String[] args) {
		try {
			JiniStarter js = new JiniStarter();
			// Order matters: rmid before the lookup service, which registers with it. The HTTP
			// server comes before the lookup service and browser, which both take its URL.
			js.startupRMID();
			js.startupHTTPServer();
			js.startupLUS();
			js.startupBrowser();
		} catch (Exception e) {
			e.printStackTrace();

			System.err.println("Please correct the above errors first.");
			// Exits with a non-zero status after reporting the error.
			System.exit(-1);
		}
	}
}
