/*
 * Reads tile reference rows, each an int id, an 8-wide tile name and an int face id, into
 * immutable Record objects.
 */
package edu.renmefen.jlibx.vpf;

import java.io.EOFException;
import java.io.IOException;
import java.util.NoSuchElementException;

public class TilerefTable extends AbstractTable
{
	public TilerefTable(String path) throws IOException
	{
		super(path);
	}
	
	public AbstractRecord readNextRecord(VPFRandomAccessFile file) 
		throws IOException, NoSuchElementException
	{
		try
		{
			int id = file.readInt();
			String tileName = file.readFixedLengthString(8);
			int faceID = file.readInt();
			return new Record(id, tileName, faceID);
		}
		catch (EOFException eof)
		{
			throw new NoSuchElementException("End of data reached in " + file.toString());
		}
	}
	
	/** Tileref Table Record. */
	public final static class Record extends AbstractRecord
	{
		public final String tileName;
		public final int faceID;
	
		public Record(int id, String tileName, int faceID)
		{
			super(id);
			// Lower-cased so these names compare with Tile names, which are also lower-cased;
			// unlike Tile, they are not interned, so compare them with equals.
			this.tileName = tileName.toLowerCase();
			this.faceID = faceID;
		}
	}
}
