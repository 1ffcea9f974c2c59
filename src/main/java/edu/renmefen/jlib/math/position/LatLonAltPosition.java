package edu.renmefen.jlib.math.position;

import edu.renmefen.jlib.math.Depth;
import edu.renmefen.jlib.math.Latitude;
import edu.renmefen.jlib.math.Longitude;

/**
 * A position on the earth: latitude, longitude and depth.
 */
public class LatLonAltPosition {

	private final Latitude latitude;
	private final Longitude longitude;
	private final Depth depth;

	/**
	 * @param latitude The latitude.
	 * @param longitude The longitude.
	 * @param depth The depth.
	 */
	public LatLonAltPosition(Latitude latitude, Longitude longitude, Depth depth) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.depth = depth;
	}
}
