/*
 * Reads library attribute rows, each an int id, an 8-wide name and four bound floats, into Record
 * rectangles that can lazily open their library's coverage attribute table.
 */
package edu.renmefen.jlibx.vpf;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.util.NoSuchElementException;

public class LibraryAttributeTable extends AbstractTable
{
	public LibraryAttributeTable(String path) throws IOException
	{
		super(path);
	}

	public AbstractRecord readNextRecord(VPFRandomAccessFile file)
		throws IOException, NoSuchElementException
	{
		try
		{
			int id = file.readInt();
			String libName = file.readFixedLengthString(8);
			float minLon = file.readFloat();
			float minLat = file.readFloat();
			float maxLon = file.readFloat();
			float maxLat = file.readFloat();
			// The file lists longitude before latitude, so the arguments are reordered to match
			// the latitude-first constructor.
			return new Record(id, libName, minLat, minLon, maxLat, maxLon);
		}
		catch (EOFException eof)
		{
			throw new NoSuchElementException("End of data reached in " + file.toString());
		}
	}

	/**
	 * Non-static, so each record can reach the path of the table that read it.
	 */
	public class Record extends RectangleRecord
	{
		public final String libraryName;
		private CoverageAttributeTable cat;

		public Record(int id, String libraryName, float minLat, float minLon,
			float maxLat, float maxLon)
		{
			super(id, minLat, minLon, maxLat, maxLon);
			this.libraryName = libraryName.toLowerCase();
		}

		public CoverageAttributeTable getCoverageAttributeTable() throws IOException
		{
			// Built on the first call and reused afterwards; if construction throws, cat stays
			// null and the next call retries.
			if (cat == null)
			{
				cat = new CoverageAttributeTable(LibraryAttributeTable.this.getPath() + File.separator + libraryName +
					File.separator + "cat.");
			}
			return cat;
		}
	}
}
