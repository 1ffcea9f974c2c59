/*
 * Stand-in for the javax.comm API (Java Communications API, not served on Maven Central): a port is a
 * serial device file named by its path, e.g. a pty made with socat.
 */
package javax.comm;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An open serial port, read from its device file.
 */
public class SerialPort {

	/** Eight data bits. */
	public static final int DATABITS_8 = 8;
	/** One stop bit. */
	public static final int STOPBITS_1 = 1;
	/** No parity bit. */
	public static final int PARITY_NONE = 0;

	private final String name;
	private InputStream in;

	SerialPort(String name) {
		this.name = name;
	}

	/**
	 * Sets the line up with stty (raw, no echo); only one stop bit and no parity are supported.
	 * @throws UnsupportedCommOperationException the parameters are not supported or stty fails
	 */
	public void setSerialPortParams(int baudRate, int dataBits, int stopBits, int parity) throws UnsupportedCommOperationException {
		if(stopBits!=STOPBITS_1 || parity!=PARITY_NONE) throw new UnsupportedCommOperationException("only one stop bit and no parity");
		try {
			Process p = new ProcessBuilder("stty", "-F", name, String.valueOf(baudRate), "cs"+dataBits, "-cstopb", "-parenb", "raw", "-echo")
					.redirectErrorStream(true).start();
			String out = new String(p.getInputStream().readAllBytes()).trim();
			if(p.waitFor()!=0) throw new UnsupportedCommOperationException(out);
		} catch(IOException | InterruptedException e) {
			throw new UnsupportedCommOperationException("stty failed: "+e);
		}
	}

	/**
	 * @return the stream of bytes read from the port
	 * @throws IOException the device file cannot be read
	 */
	public synchronized InputStream getInputStream() throws IOException {
		if(in==null) in = new FileInputStream(name);
		return in;
	}

	/**
	 * Closes the port and gives it up, so that it can be opened again.
	 */
	public synchronized void close() {
		synchronized(CommPortIdentifier.openPorts) {
			CommPortIdentifier.openPorts.remove(name);
		}
		try {
			if(in!=null) in.close();
		} catch(IOException e) {
			// closed as far as it can be
		}
	}
}
