/*
 * Reads feature class schema rows: an int id followed by five fixed-length strings naming a
 * feature class and two tables with their key columns, kept in immutable Record objects.
 */
package edu.renmefen.jlibx.vpf;

import java.io.EOFException;
import java.io.IOException;
import java.util.NoSuchElementException;

/** Feature Class Schema Table reads the different feature table names,
 * their associated feature class and their related attribute tables. */
public class FeatureClassSchemaTable extends AbstractTable
{
	public FeatureClassSchemaTable(String path) throws IOException
	{
		super(path);
	}
	
	public AbstractRecord readNextRecord(VPFRandomAccessFile file) 
		throws IOException, NoSuchElementException
	{
		try
		{
			int id = file.readInt();
			// Widths 8, 12, 24, 12 and 24 follow the id in this exact order; changing one width or
			// the read order misaligns every later field and every later row.
			String featureClass = file.readFixedLengthString(8);
			String table1 = file.readFixedLengthString(12);
			String table1Key = file.readFixedLengthString(24);
			String table2 = file.readFixedLengthString(12);
			String table2Key = file.readFixedLengthString(24);
			return new Record(id, featureClass, table1, table1Key,
				table2, table2Key);
		}
		catch (EOFException eof)
		{
			// Any end of file, including one partway through a row, ends iteration with
			// NoSuchElementException.
			throw new NoSuchElementException("End of data reached in " + file.toString());
		}
	}
	
	
	/** Holds a feature class schema record. */
	public final static class Record extends AbstractRecord
	{
		public final String featureClass;
		public final String table1;
		public final String table1Key;
		public final String table2;
		public final String table2Key;
		
		/** Constructor with field values. */
		public Record(int id, String featureClass, String table1,
			String table1Key, String table2, String table2Key)
		{
			super(id);
			this.featureClass = featureClass;
			this.table1 = table1;
			this.table1Key = table1Key;
			this.table2 = table2;
			this.table2Key = table2Key;
		}
		
	}
}
