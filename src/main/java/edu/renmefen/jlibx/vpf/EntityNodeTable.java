package edu.renmefen.jlibx.vpf;

import java.io.EOFException;
import java.io.IOException;
import java.util.NoSuchElementException;

/** Entity Node Table.
 * The entity node table holds topology information relative to an
 * entity.
 */
public class EntityNodeTable extends AbstractTable
{
	public EntityNodeTable(String path) throws IOException
	{
		super(path);
	}
	
	/**
	 * Reads one row as an id, the containing face and a coordinate, in that file order.
	 */
	public AbstractRecord readNextRecord(VPFRandomAccessFile file) 
		throws IOException, NoSuchElementException
	{
		try
		{
			int id = file.readInt();
			int contFace = file.readInt();
			Coordinate coord = file.readCoordinate();
			return new Record(id, contFace, coord);
		}
		catch (EOFException eof)
		{
			// End of file becomes NoSuchElementException, the signal callers use to stop reading
			// records.
			throw new NoSuchElementException("End of data reached in " + file.toString());
		}
	}
	
	/** Entity Node Table Record. */
	public final static class Record extends AbstractRecord
	{
		public final int containingFace;
		public final Coordinate coordinate;
		
        /** Constructor with field values. */
		public Record(int id, int containingFace, Coordinate coordinate)
		{
			super(id);
			this.containingFace = containingFace;
			this.coordinate = coordinate;
		}
	}
}
