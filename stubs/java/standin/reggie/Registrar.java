/*
 * Part of the reggie.jar stand-in (see Launcher): the JVM that runs River's real transient lookup
 * service, com.sun.jini.reggie.TransientRegistrarImpl, with the given member groups (the public
 * group when none are given). Destroying the service through DestroyAdmin ends this JVM.
 */
package standin.reggie;

import com.sun.jini.reggie.TransientRegistrarImpl;
import com.sun.jini.start.LifeCycle;

import java.io.File;

/**
 * The lookup service of the stand-in.
 */
public class Registrar extends TransientRegistrarImpl {

	/** The file written into the log folder once the service is up. */
	static final String READY = "ready";

	private Registrar(String[] configArgs, LifeCycle lifeCycle) throws Exception {
		super(configArgs, lifeCycle);
	}

	/**
	 * @param args The log folder, then the member groups.
	 */
	public static void main(String[] args) throws Exception {
		if (System.getSecurityManager() == null) System.setSecurityManager(new SecurityManager());
		String[] config = {"-"};
		if (args.length > 1) {
			String groups = String.join("\",\"", java.util.Arrays.copyOfRange(args, 1, args.length));
			config = new String[] {"-", "com.sun.jini.reggie.initialMemberGroups=new String[]{\"" + groups + "\"}"};
		}
		// River calls unregister once destroy has unexported the service: then this JVM ends.
		Registrar lus = new Registrar(config, impl -> {
			new Thread(() -> System.exit(0)).start();
			return true;
		});
		System.out.println("Lookup service up: groups " + String.join(",", lus.getMemberGroups())
			+ ", locator " + lus.getLocator());
		new File(args[0], READY).createNewFile();
		synchronized (Registrar.class) {
			Registrar.class.wait();
		}
	}
}
