package edu.renmefen.jlib.math.position;

/**
 * A region of the earth bounded by the polygon through its corner positions, in order.
 */
public class Region {

	private final LatLonAltPosition[] corners;

	/**
	 * @param corners The corners, in order around the region; the array is copied.
	 */
	public Region(LatLonAltPosition[] corners) {
		this.corners = corners.clone();
	}
}
