package edu.renmefen.jlibx.vpf;

/** This is a helper class that abstracts the minimum bounding rectangles
 * that can be thought of as either face bounding rectangles or a library
 * attribute table.
 */
public class RectangleRecord extends AbstractRecord
{
	public final float minimumLatitude;
	public final float minimumLongitude;
	public final float maximumLatitude;
	public final float maximumLongitude;
	
	public RectangleRecord(int id, float minLat, float minLon, float maxLat, float maxLon)
	{
		super(id);
		this.minimumLatitude = minLat;
		this.minimumLongitude = minLon;
		this.maximumLatitude = maxLat;
		this.maximumLongitude = maxLon;
	}

	/**
	 * Uses the other rectangle's bounds; for two rectangles the result is the same in either
	 * direction.
	 */
	public boolean overlapsWith(RectangleRecord rectangle)
	{
		return overlapsWith(rectangle.minimumLatitude, rectangle.minimumLongitude,
			rectangle.maximumLatitude, rectangle.maximumLongitude);
	}

	/** Determine if another area overlaps with this area.
	 * This is geared toward lat-lon area, the boundaries are inclusive and
	 * this area does NOT wrap around the 180 longitude.
	 * @param minLat The minimum latitude of the area.
	 * @param minLon The minimum longitude of the area.
	 * @param maxLat The maximum latitude of the area.
	 * @param maxLon The maximum longitude of the area.
	 * @return true iff the area that is described intersects with this area's
	 * area.
	 */
	public boolean overlapsWith(float minLat, float minLon, float maxLat, float maxLon)
	{
		// Bounds are inclusive: a rectangle spanning latitude 0 to 10 overlaps one spanning 10 to
		// 20, since no test fails when edges only touch.
		if (minimumLatitude > maxLat)
		{
			return false;
		}
		if (maximumLatitude < minLat)
		{
			return false;
		}
		if (minimumLongitude > maxLon)
		{
			return false;
		}
		if (maximumLongitude < minLon)
		{
			return false;
		}
		return true;

	}

	/** Convenience method to tell if specified coordinate lies inside this
	 * rectangle. */
	public boolean contains(Coordinate coordinate)
	{
		return contains(coordinate.latitude, coordinate.longitude);
	}

	/** Get if coordinates are inside this rectangle. 
	 * See overlapsWith(float,float,float,float) for details on boundaries
	 * and wrap around.
	 */
	public boolean contains(float lat, float lon)
	{
		// A point on any edge counts as inside.
		if (minimumLatitude > lat)
		{
			return false;
		}
		if (maximumLatitude < lat)
		{
			return false;
		}
		if (minimumLongitude > lon)
		{
			return false;
		}
		if (maximumLongitude < lon)
		{
			return false;
		}
		return true;
	}
}
