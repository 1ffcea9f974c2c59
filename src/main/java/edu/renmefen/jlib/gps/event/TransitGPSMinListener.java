package edu.renmefen.jlib.gps.event;

import java.util.EventListener;

/**
 * Receives the recommended minimum transit data ($GPRMC sentences) of a GPS device.
 */
public interface TransitGPSMinListener extends EventListener {

	/**
	 * Called on the device's reader thread for each recommended minimum sentence.
	 */
	void transitReceived(TransitGPSMinEvent event);
}
