package edu.renmefen.jlibx.vpf;

/** A collection of basic data on tiles for a library. */
public class Tile
{
	private String tileName; // interned and lower case
	private float minimumLatitude;
	private float minimumLongitude;
	private float maximumLatitude;
	private float maximumLongitude;

	/** Create a new tile with lat-lon boundaries
	 * @param tileName The name of the tile, will be interned and in lower case
	 * @param minLat The minimum latitude of the tile area.
	 * @param minLon The minimum longitude of the tile area.
	 * @param maxLat The maximum latitude of the tile area.
	 * @param maxLon The maximum longitude of the tile area.
	 */
	public Tile(String tileName, float minLat, float minLon, float maxLat, float maxLon)
	{
		// Lower-casing and interning let equals compare names with ==, so "USA_001" and "usa_001"
		// name the same tile.
		this.tileName = tileName.toLowerCase().intern();
		this.minimumLatitude = minLat;
		this.minimumLongitude = minLon;
		this.maximumLatitude = maxLat;
		this.maximumLongitude = maxLon;
	}

	/** Get the tile's name. This will be the lower case tile name, for example
	 * given the database name "/libs/vmap0/v0usa", a tile may have
	 * the name "usa_001". The tile name would be "usa_001".
	 *
	 * @return the tile name.
	 */
	public String getTileName()
	{
		return tileName;
	}

	/** Convenience method to get minimum latitude of this tile. */
	public float getMinimumLatitude()
	{
		return minimumLatitude;
	}

	/** Convenience method to get minimum longitude of this tile. */
	public float getMinimumLongitude()
	{
		return minimumLongitude;
	}

	/** Convenience method to get maximum latitude of this tile. */
	public float getMaximumLatitude()
	{
		return maximumLatitude;
	}

	/** Convenience method to get maximum longitude of this tile. */
	public float getMaximumLongitude()
	{
		return maximumLongitude;
	}

	/** Determine equality to another object. If the other object is a Tile,
	 * then the names are compared for equality.
	 *
	 * @param object    The object to test equality to.
	 * @return true if the object is a tile and has the same name as this
	 * 		tile.
	 */
	public boolean equals(Object object)
	{
		if (this == object)
		{
			return true;
		}
		if (object instanceof Tile)
		{
			return equals((Tile) object);
		}
		return false;
	}

	/** Determine equality to another tile. Compares with the name that is
	 * interned and lower case.
	 *
	 * @param tile  The tile to compare to.
	 * @return true iff the other tile has the same tile name as this tile.
	 * @see #getTileName()
	 */
	public boolean equals(Tile tile)
	{
		// Only the name counts; two tiles with the same name but different bounds are equal.
		return this == tile || tileName == tile.tileName;
	}

	/**
	 * Based on the name alone, matching equals.
	 */
	public int hashCode()
	{
		return tileName.hashCode();
	}

	/** Convert the tile to a useful text string. */
	public String toString()
	{
		// Example: [usa_001=10.0,20.0;15.0,25.0], minimums then maximums, latitude before
		// longitude in each pair.
		StringBuffer buffer = new StringBuffer();
		buffer.append("[").append(tileName);
		buffer.append("=").append(minimumLatitude).append(",");
		buffer.append(minimumLongitude).append(";");
		buffer.append(maximumLatitude).append(",").append(maximumLongitude);
		buffer.append("]");
		return buffer.toString();
	}
}
