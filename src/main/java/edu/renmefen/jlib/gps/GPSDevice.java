package edu.renmefen.jlib.gps;

import edu.renmefen.jlib.gps.event.GPSFixEvent;
import edu.renmefen.jlib.gps.event.GPSFixListener;
import edu.renmefen.jlib.gps.event.TransitGPSMinEvent;
import edu.renmefen.jlib.gps.event.TransitGPSMinListener;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A GPS device sending NMEA 0183 sentences. When the first listener registers, a thread of its own
 * starts reading the sentences from createInputStream() until the stream ends: $GPGGA goes to the fix
 * listeners, $GPRMC to the transit listeners and proprietary sentences ($P...) to
 * handleProprietaryMessage. A sentence with a bad checksum or a malformed field is dropped; other
 * sentences are ignored.
 */
public abstract class GPSDevice {

	private final List<GPSFixListener> fixListeners = new CopyOnWriteArrayList<>();
	private final List<TransitGPSMinListener> transitListeners = new CopyOnWriteArrayList<>();
	private Thread reader;

	/**
	 * @return the stream the sentences are read from, or null if it cannot be had
	 */
	protected abstract DataInputStream createInputStream();

	/**
	 * Handles a proprietary sentence, given without its '$' and checksum, e.g. "PGRME,15.0,M,45.0,M,25.0,M".
	 */
	protected abstract void handleProprietaryMessage(String msg);

	/** Adds a listener for fixes ($GPGGA), starting the reader if needed. */
	protected void registerGPSFixListener(GPSFixListener listener) throws UnsupportedMessageException {
		fixListeners.add(listener);
		startReader();
	}

	/** Removes a listener for fixes. */
	protected void unregisterGPSFixListener(GPSFixListener listener) throws UnsupportedMessageException {
		fixListeners.remove(listener);
	}

	/** Adds a listener for recommended minimum data ($GPRMC), starting the reader if needed. */
	protected void registerTransitGPSMinListener(TransitGPSMinListener listener) throws UnsupportedMessageException {
		transitListeners.add(listener);
		startReader();
	}

	/** Removes a listener for recommended minimum data. */
	protected void unregisterTransitGPSMinListener(TransitGPSMinListener listener) throws UnsupportedMessageException {
		transitListeners.remove(listener);
	}

	private synchronized void startReader() {
		if(reader!=null) return;
		reader = new Thread(this::read, "GPS reader");
		reader.start();
	}

	private void read() {
		DataInputStream in = createInputStream();
		if(in==null) return;
		try(BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.US_ASCII))) {
			for(String line; (line = r.readLine())!=null; ) handleSentence(line.trim());
		} catch(IOException e) {
			System.err.println("GPS read failed: "+e.getMessage());
		}
	}

	private void handleSentence(String line) {
		if(!line.startsWith("$")) return;
		int star = line.lastIndexOf('*');
		String body = line.substring(1, star<0 ? line.length() : star);
		int sum = 0;
		for(char c : body.toCharArray()) sum ^= c;
		if(star>=0 && !String.format("%02X", sum).equalsIgnoreCase(line.substring(star+1))) return;
		// Missing trailing fields count as empty (null).
		String[] f = Arrays.copyOf(body.split(",", -1), 15);
		GPSFixEvent fix = null;
		TransitGPSMinEvent transit = null;
		try {
			if(f[0].equals("GPGGA")) {
				fix = new GPSFixEvent(this, time(f[1]), sign(degrees(f[2]), f[3]), sign(degrees(f[4]), f[5]),
						count(f[6]), count(f[7]), num(f[8]), num(f[9]), num(f[11]), num(f[13]), empty(f[14]) ? null : f[14]);
			} else if(f[0].equals("GPRMC")) {
				// ddmmyy; GPS began in 1980, so yy below 80 is in the 2000s.
				int yy = empty(f[9]) ? 0 : Integer.parseInt(f[9].substring(4, 6));
				LocalDate date = empty(f[9]) ? null : LocalDate.of((yy<80 ? 2000 : 1900)+yy,
						Integer.parseInt(f[9].substring(2, 4)), Integer.parseInt(f[9].substring(0, 2)));
				transit = new TransitGPSMinEvent(this, time(f[1]), "A".equals(f[2]), sign(degrees(f[3]), f[4]),
						sign(degrees(f[5]), f[6]), num(f[7]), num(f[8]), date, sign(num(f[10]), f[11]));
			}
		} catch(NumberFormatException | IndexOutOfBoundsException | DateTimeException e) {
			System.err.println("GPS sentence dropped: "+line);
			return;
		}
		if(fix!=null) for(GPSFixListener l : fixListeners) l.fixReceived(fix);
		else if(transit!=null) for(TransitGPSMinListener l : transitListeners) l.transitReceived(transit);
		else if(f[0].startsWith("P")) handleProprietaryMessage(body);
	}

	private static boolean empty(String s) {
		return s==null || s.isEmpty();
	}

	private static double num(String s) {
		return empty(s) ? Double.NaN : Double.parseDouble(s);
	}

	private static int count(String s) {
		return empty(s) ? -1 : Integer.parseInt(s);
	}

	/** Degrees from NMEA's (d)ddmm.mmmm. */
	private static double degrees(String s) {
		double v = num(s), d = Math.floor(v/100);
		return d+(v-d*100)/60;
	}

	private static double sign(double v, String hemisphere) {
		return "S".equals(hemisphere) || "W".equals(hemisphere) ? -v : v;
	}

	/** Time from NMEA's hhmmss(.sss). */
	private static LocalTime time(String s) {
		if(empty(s)) return null;
		double sec = Double.parseDouble(s.substring(4));
		return LocalTime.of(Integer.parseInt(s.substring(0, 2)), Integer.parseInt(s.substring(2, 4)), (int) sec,
				(int) Math.round((sec-(int) sec)*1e9));
	}
}
