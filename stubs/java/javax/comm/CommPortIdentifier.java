/*
 * Stand-in for the javax.comm API (Java Communications API, not served on Maven Central): a port is a
 * serial device file named by its path, e.g. a pty made with socat.
 */
package javax.comm;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Names a serial port (a device file) and opens it.
 */
public class CommPortIdentifier {

	static final Set<String> openPorts = new HashSet<>();
	private final String name;

	private CommPortIdentifier(String name) {
		this.name = name;
	}

	/**
	 * @param name the path of the device file
	 * @throws NoSuchPortException no file has that path
	 */
	public static CommPortIdentifier getPortIdentifier(String name) throws NoSuchPortException {
		if(!new File(name).exists()) throw new NoSuchPortException(name);
		return new CommPortIdentifier(name);
	}

	/**
	 * @return the path of the device file
	 */
	public String getName() {
		return name;
	}

	/**
	 * Opens the port. An open port stays owned until it is closed; the timeout is not waited.
	 * @param owner who opens the port
	 * @param timeout ms to wait for the port (unused)
	 * @throws PortInUseException the port is already open
	 */
	public SerialPort open(String owner, int timeout) throws PortInUseException {
		synchronized(openPorts) {
			if(!openPorts.add(name)) throw new PortInUseException(name+" is already open");
		}
		return new SerialPort(name);
	}
}
