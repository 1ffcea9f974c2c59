/*
 * Stand-in for the reggie.jar launcher that JiniStarter runs (java -jar reggie.jar CODEBASE POLICY
 * LOGDIR [GROUPS...]). It is not River's launcher: it starts River's real transient lookup service
 * (see Registrar) in a JVM of its own, whose output goes to LOGDIR/reggie.log, and ends once that
 * service is up. The build packs it into target/classes/reggie.jar.
 */
package standin.reggie;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Main class of reggie.jar.
 */
public class Launcher {

	/** The longest wait for the lookup service to come up. */
	private static final long START_TIMEOUT = 60000;

	public static void main(String[] args) throws Exception {
		if (args.length < 3) {
			System.err.println("Usage: java -jar reggie.jar CODEBASE POLICY LOGDIR [GROUPS...]");
			System.exit(2);
		}
		File logDir = new File(args[2]);
		logDir.mkdirs();
		File log = new File(logDir, "reggie.log");
		File ready = new File(logDir, Registrar.READY);
		String jar = new File(Launcher.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();

		List<String> cmd = new ArrayList<String>(Arrays.asList(
			new File(System.getProperty("java.home"), "bin/java").getPath(),
			"-Djava.security.policy=" + args[1],
			"-Djava.rmi.server.codebase=" + args[0],
			"-cp", jar, Registrar.class.getName(), logDir.getPath()));
		cmd.addAll(Arrays.asList(args).subList(3, args.length));
		Process lus = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(log).start();

		long end = System.currentTimeMillis() + START_TIMEOUT;
		while (!ready.exists() && lus.isAlive() && System.currentTimeMillis() < end) Thread.sleep(100);
		if (!ready.exists()) {
			System.err.println("The lookup service did not start; its log " + log + " says:");
			System.err.println(new String(Files.readAllBytes(log.toPath())));
			lus.destroy();
			System.exit(1);
		}
		System.out.println("Lookup service started; log in " + log);
	}
}
