package edu.renmefen.jlibx.vpf;

import java.io.EOFException;
import java.io.IOException;
import java.util.NoSuchElementException;

/** Ring Table holds information for a ring.
 * It defines what face this ring bounds and the starting edge for the ring. */
public class RingTable extends AbstractTable
{
	public RingTable(String path) throws IOException
	{
		super(path);
	}
	/**
	 * Each row is an id, a face id and a start edge, each read as an int; end of file becomes
	 * NoSuchElementException.
	 */
	public AbstractRecord readNextRecord(VPFRandomAccessFile file) 
		throws IOException, NoSuchElementException
	{
		try
		{
			int id = file.readInt();
			int faceID = file.readInt();
			int startEdge = file.readInt();
			return new Record(id, faceID, startEdge);
		}
		catch (EOFException eof)
		{
			throw new NoSuchElementException("End of data reached in " + file.toString());
		}
	}
	
	public final static class Record extends AbstractRecord
	{
		public final int faceID;
		public final int startEdge;
		
		public Record(int id, int faceID, int startEdge)
		{
			super(id);
			this.faceID = faceID;
			this.startEdge = startEdge;
		}
	}
}
