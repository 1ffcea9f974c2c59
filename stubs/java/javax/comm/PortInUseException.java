/*
 * Stand-in for the javax.comm API (Java Communications API, not served on Maven Central): a port is a
 * serial device file named by its path, e.g. a pty made with socat.
 */
package javax.comm;

/**
 * Thrown when the port is already open.
 */
public class PortInUseException extends Exception {

	/**
	 * @param message the reason
	 */
	public PortInUseException(String message) {
		super(message);
	}
}
