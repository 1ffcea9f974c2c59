/*
 * Feeds NMEA lines through a pipe into a GPSDevice whose input stream and proprietary-message hook
 * are overridden. Every fix event, transit event and proprietary message body then lands in one
 * shared queue, in the order the device reads them. Each test writes sentences with write, then
 * calls end. end closes the writing side and waits for the reading side to be closed, so the queue
 * is complete before it is inspected. Listeners are registered and the pipe connected before each
 * test, so nothing can be written before it has a reader.
 */
package edu.renmefen.jlib.gps;

import static org.junit.jupiter.api.Assertions.*;

import edu.renmefen.jlib.gps.event.GPSFixEvent;
import edu.renmefen.jlib.gps.event.GPSFixListener;
import edu.renmefen.jlib.gps.event.TransitGPSMinEvent;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The NMEA rules of GPSDevice, on sentences the test writes into a pipe. Fixes, transit data and
 * proprietary messages all land in one queue, in the order read.
 */
class GPSDeviceTest {

	/**
	 * Well-formed sentences used as the baseline; the checksum test changes one digit of GGA so
	 * that its checksum no longer matches.
	 */
	static final String GGA = "$GPGGA,123519,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,*47";
	static final String RMC = "$GPRMC,123519,A,4807.038,N,01131.000,E,022.4,084.4,230394,003.1,W*6A";

	/**
	 * Both listener kinds and the proprietary hook add to this one queue, so assertions can check
	 * the interleaved order by index.
	 */
	final BlockingQueue<Object> heard = new LinkedBlockingQueue<>();
	final CountDownLatch ended = new CountDownLatch(1);
	final PipedOutputStream port = new PipedOutputStream();
	/**
	 * Counting down on close lets end know that the device has finished with the pipe.
	 */
	final PipedInputStream in = new PipedInputStream() {
		public void close() {
			ended.countDown();
		}
	};
	/**
	 * Reads from the pipe instead of a port; a proprietary sentence reaches the queue as its text
	 * between '$' and '*'.
	 */
	final GPSDevice gps = new GPSDevice() {
		protected DataInputStream createInputStream() {
			return new DataInputStream(in);
		}

		protected void handleProprietaryMessage(String msg) {
			heard.add(msg);
		}
	};
	/**
	 * Kept in a field so that the removal test can unregister the same instance it registered.
	 */
	final GPSFixListener fixes = heard::add;

	@BeforeEach
	void listen() throws Exception {
		port.connect(in);
		gps.registerGPSFixListener(fixes);
		gps.registerTransitGPSMinListener(heard::add);
	}

	void write(String... lines) throws IOException {
		// Every line, the last included, ends with CRLF; the flush makes the bytes available to
		// the reader right away.
		port.write(String.join("\r\n", lines).concat("\r\n").getBytes(StandardCharsets.US_ASCII));
		port.flush();
	}

	/** Ends the stream and gives back what was heard and not taken yet. */
	List<Object> end() throws Exception {
		// Closing the writing side gives the reader end of stream; the latch wait fails the test
		// after five seconds.
		port.close();
		assertTrue(ended.await(5, TimeUnit.SECONDS));
		return new ArrayList<>(heard);
	}

	@Test
	void southWestNegativeEmptyFieldsMissing() throws Exception {
		// Signs and fractions: 3351.600 S is -(33 + 51.6/60) = -33.86, 15112.300 W is -(151 +
		// 12.3/60) = -151.205, and 001043.5 is 00:10:43.5. The last two sentences have only empty
		// fields and must still produce events, not be dropped.
		write("$GPGGA,001043.5,3351.600,S,15112.300,W,2,05,1.5,-10.0,M,20.1,M,3.2,0120*66",
				"$GPRMC,001043.5,V,3351.600,S,15112.300,W,,,010203,1.5,E*70", "$GPGGA,,,,,,0,,,,,,,,*66", "$GPRMC,,V,,,,,,,,,*31");
		List<Object> h = end();
		GPSFixEvent fix = (GPSFixEvent) h.get(0);
		TransitGPSMinEvent transit = (TransitGPSMinEvent) h.get(1);
		assertEquals(LocalTime.of(0, 10, 43, 500_000_000), fix.time());
		assertArrayEquals(new double[] {-33.86, -151.205, -33.86, -151.205, 1.5},
				new double[] {fix.latitude(), fix.longitude(), transit.latitude(), transit.longitude(), transit.magneticVariation()}, 1e-9);
		// An all-empty GGA must equal an event with a null time and NaN for every empty numeric
		// field.
		assertEquals(new GPSFixEvent(gps, null, Double.NaN, Double.NaN, 0, -1, Double.NaN, Double.NaN, Double.NaN, Double.NaN, null), h.get(2));
		assertEquals(new TransitGPSMinEvent(gps, null, false, Double.NaN, Double.NaN, Double.NaN, Double.NaN, null, Double.NaN), h.get(3));
	}

	@Test
	void badChecksumDroppedUnknownIgnoredProprietaryHandled() throws Exception {
		// The altered GGA fails its checksum and the GSV type is not handled, so only the
		// proprietary body and the RMC event arrive.
		write(GGA.replace("4807.038", "4807.039"), "$GPGSV,1,1,01,07,79,048,42*4B", "$PGRME,15.0,M,45.0,M,25.0,M*1C", RMC);
		List<Object> h = end();
		assertEquals(2, h.size());
		assertEquals("PGRME,15.0,M,45.0,M,25.0,M", h.get(0));
		assertInstanceOf(TransitGPSMinEvent.class, h.get(1));
	}

	@Test
	void removedListenerHearsNothingMore() throws Exception {
		write(GGA);
		// Taking the first fix off the queue before the removal means end sees only what the later
		// writes produce.
		assertInstanceOf(GPSFixEvent.class, heard.poll(5, TimeUnit.SECONDS));
		gps.unregisterGPSFixListener(fixes);
		write(GGA, RMC);
		List<Object> h = end();
		assertEquals(1, h.size());
		assertInstanceOf(TransitGPSMinEvent.class, h.get(0));
	}
}
