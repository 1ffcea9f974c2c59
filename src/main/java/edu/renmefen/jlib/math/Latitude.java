package edu.renmefen.jlib.math;

/**
 * A latitude in degrees, south negative.
 */
public class Latitude {

	/** The south pole, -90 degrees. */
	public static final Latitude MIN_VALUE = new Latitude(-90);
	/** The north pole, 90 degrees. */
	public static final Latitude MAX_VALUE = new Latitude(90);

	private final double degrees;

	private Latitude(double degrees) {
		this.degrees = degrees;
	}
}
