package edu.renmefen.jlib.math;

/**
 * A depth below the surface in meters.
 */
public class Depth {

	/** The surface. */
	public static final Depth ZERO = new Depth(0);

	private final double meters;

	private Depth(double meters) {
		this.meters = meters;
	}
}
