package edu.renmefen.jlibx.vpf;

import java.io.IOException;
import java.util.Iterator;
import java.util.NoSuchElementException;

/** Holds Line Features. A line feature table is associated with a set of edges.
 */
public abstract class LineFeatureTable extends AbstractTable
{

	public LineFeatureTable(String path) throws IOException
	{
		super(path);
	}

	/**
	 * Scans every record in order and returns the first whose tile and edge ids both match; throws
	 * NoSuchElementException if none does.
	 */
	public LineFeatureRecord getRecordByTileAndEdgeID(short tileID, int edgID)
		throws NoSuchElementException
	{
		LineFeatureRecord rec = null;
		Iterator i = iterator();
		while (i.hasNext())
		{
			rec = (LineFeatureRecord) i.next();
			if (rec.edgID == edgID && rec.tileID == tileID)
			{
				return rec;
			}
		}
		throw new NoSuchElementException("Did not find a record (tile=" + tileID + ",edge=" + edgID + ") in " + this + ".");
	}

	/** A single line feature record. */
	public static abstract class LineFeatureRecord extends AbstractRecord
	{
		/** Edge Id. */
		public final int edgID;
		/** Tile Id. */
		public final short tileID;

		/** Constructor with all fields. */
		public LineFeatureRecord(int id, short tileID, int edgID)
		{
			super(id);
			this.tileID = tileID;
			this.edgID = edgID;
		}
	}
}
