package edu.renmefen.jlibx.vpf;

import java.io.IOException;
import java.util.Iterator;
import java.util.NoSuchElementException;

/** Holds Point Features. A point feature table is associated with a set of
 * entity nodes.
 */
public abstract class PointFeatureTable extends AbstractTable
{

	public PointFeatureTable(String path) throws IOException
	{
		super(path);
	}

	/**
	 * Scans every record in order and returns the first whose tile and entity node ids both match;
	 * throws NoSuchElementException if none does.
	 */
	public PointFeatureRecord getRecordByTileAndEnitiyNodeID(short tileID, int endID)
		throws NoSuchElementException
	{
		PointFeatureRecord rec = null;
		Iterator i = iterator();
		while (i.hasNext())
		{
			rec = (PointFeatureRecord) i.next();
			if (rec.endID == endID && rec.tileID == tileID)
			{
				return rec;
			}
		}
		throw new NoSuchElementException("Did not find a record (tile=" + tileID + ",end=" + endID + ") in " + this + ".");
	}

	/** A single point feature record. */
	public static abstract class PointFeatureRecord extends AbstractRecord
	{
		/** Entity Node Id. */
		public final int endID;
		/** Tile Id. */
		public final short tileID;

		/** Constructor with all fields. */
		public PointFeatureRecord(int id, short tileID, int endID)
		{
			super(id);
			this.tileID = tileID;
			this.endID = endID;
		}
	}
}
