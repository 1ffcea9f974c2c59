package edu.renmefen.jlib.math;

/**
 * A longitude in degrees, west negative.
 */
public class Longitude {

	/** The antimeridian approached from the west, -180 degrees. */
	public static final Longitude MIN_VALUE = new Longitude(-180);
	/** The antimeridian approached from the east, 180 degrees. */
	public static final Longitude MAX_VALUE = new Longitude(180);

	private final double degrees;

	private Longitude(double degrees) {
		this.degrees = degrees;
	}
}
