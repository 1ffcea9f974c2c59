package edu.renmefen.jlib.gps.event;

import java.util.EventListener;

/**
 * Receives the fixes ($GPGGA sentences) of a GPS device.
 */
public interface GPSFixListener extends EventListener {

	/**
	 * Called on the device's reader thread for each fix sentence.
	 */
	void fixReceived(GPSFixEvent event);
}
