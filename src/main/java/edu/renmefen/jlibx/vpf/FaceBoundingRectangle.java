/*
 * Reads face bounding rectangle rows one at a time, each an int id and four floats, into
 * RectangleRecord objects that support overlap and containment tests.
 */
package edu.renmefen.jlibx.vpf;

import java.io.EOFException;
import java.io.IOException;
import java.util.NoSuchElementException;

/** Reads face bounding rectangles.
 * Holds the lat-lon bounding rectangle for a face. */
public class FaceBoundingRectangle extends AbstractTable
{
	public FaceBoundingRectangle(String path) throws IOException
	{
		super(path);
	}

	public AbstractRecord readNextRecord(VPFRandomAccessFile file) 
		throws IOException, NoSuchElementException
	{
		try
		{
			int id = file.readInt();
			float xmin = file.readFloat();
			float ymin = file.readFloat();
			float xmax = file.readFloat();
			float ymax = file.readFloat();
			// The file stores x first, so y becomes latitude and x becomes longitude in
			// RectangleRecord's argument order.
			return new RectangleRecord(id, ymin, xmin, ymax, xmax);
		}
		catch (EOFException eof)
		{
			throw new NoSuchElementException("End of data reached in " + file.toString());
		}
	}
}
