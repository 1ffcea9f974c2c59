/*
 * Runs GarminGPSDevice against a pair of pseudo terminals made by socat and checks that NMEA lines
 * written into the far end reach the fix and transit listeners with parsed values. A proprietary
 * line between them must not disturb the order. socat is stopped in finally.
 */
package edu.renmefen.jlibx.gps;

import static org.junit.jupiter.api.Assertions.*;

import edu.renmefen.jlib.gps.event.GPSFixEvent;
import edu.renmefen.jlib.gps.event.TransitGPSMinEvent;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import javax.comm.UnsupportedCommOperationException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Reads a GPS on a pty pair made with socat: the device opens one end, the test writes into the other.
 */
class GarminGPSDeviceTest {

	@Test
	void listenersHearWhatTheGPSSends(@TempDir Path dir) throws Exception {
		Path port = dir.resolve("gps"), feed = dir.resolve("feed");
		// Each pty gets a fixed link in the temporary folder, so the device can open one by path.
		Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link="+port, "pty,raw,echo=0,link="+feed).start();
		try {
			// socat makes the links a moment after it starts; the loop waits at most 50 x 100 ms =
			// 5 s.
			for(int i = 0; i<50 && !(Files.exists(port) && Files.exists(feed)); i++) Thread.sleep(100);
			BlockingQueue<Object> heard = new LinkedBlockingQueue<>();
			// A baud rate the port rejects leaves the port free for the next open.
			assertThrows(UnsupportedCommOperationException.class, () -> new GarminGPSDevice(port.toString(), 12345));
			// Opens the same port the failed call tried, with the default rate.
			GarminGPSDevice gps = new GarminGPSDevice(port.toString());
			gps.addGPSFixListener(heard::add);
			gps.addTransitGPSMinListener(heard::add);
			Files.writeString(feed, "$GPGGA,123519,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,*47\r\n"
					+"$PGRME,15.0,M,45.0,M,25.0,M*1C\r\n"
					+"$GPRMC,123519,A,4807.038,N,01131.000,E,022.4,084.4,230394,003.1,W*6A\r\n");
			GPSFixEvent fix = assertInstanceOf(GPSFixEvent.class, heard.poll(5, TimeUnit.SECONDS));
			// 4807.038 N is 48 + 7.038/60 = 48.1173, and 01131.000 E is 11 + 31/60, about
			// 11.516667.
			assertEquals(48.1173, fix.latitude(), 1e-9);
			assertEquals(11.516667, fix.longitude(), 1e-6);
			assertEquals(545.4, fix.altitude());
			TransitGPSMinEvent transit = assertInstanceOf(TransitGPSMinEvent.class, heard.poll(5, TimeUnit.SECONDS));
			// The date field 230394 gives 23 March 1994, and speed 022.4 becomes 22.4.
			assertEquals(LocalDate.of(1994, 3, 23), transit.date());
			assertEquals(22.4, transit.speed());
		} finally {
			socat.destroy();
			// Waits at most five seconds for socat to exit.
			socat.waitFor(5, TimeUnit.SECONDS);
		}
	}
}
