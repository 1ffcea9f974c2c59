/*
 * Stand-in for the javax.comm API (Java Communications API, not served on Maven Central): a port is a
 * serial device file named by its path, e.g. a pty made with socat.
 */
package javax.comm;

/**
 * Thrown when the named port (device file) does not exist.
 */
public class NoSuchPortException extends Exception {

	/**
	 * @param message the reason
	 */
	public NoSuchPortException(String message) {
		super(message);
	}
}
