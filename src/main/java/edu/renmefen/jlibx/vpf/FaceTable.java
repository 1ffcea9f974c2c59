/*
 * Reads face table rows, each an int id followed by an int ring id, into immutable Record objects.
 */
package edu.renmefen.jlibx.vpf;

import java.io.EOFException;
import java.io.IOException;
import java.util.NoSuchElementException;

/** Read data from Face Table.
 * The face tables holds the ring IDs for each face.
 */
public class FaceTable extends AbstractTable
{
	public FaceTable(String path) throws IOException
	{
		super(path);
	}

	public AbstractRecord readNextRecord(VPFRandomAccessFile file) 
		throws IOException, NoSuchElementException
	{
		try
		{
			int id = file.readInt();
			int ringID = file.readInt();
			return new Record(id, ringID);
		}
		catch (EOFException eof)
		{
			// End of file, even partway through a row, becomes NoSuchElementException, the signal
			// that there are no more records; a partly read row is dropped.
			throw new NoSuchElementException("End of data reached in " + file.toString());
		}
	}
	
	public final static class Record extends AbstractRecord
	{
		public final int ringID;
		
		public Record(int id, int ringID)
		{
			super(id);
			this.ringID = ringID;
		}
	}
}
