/*
 * Reads integer value description rows (id, feature table, attribute, short value, description)
 * and looks up a description by attribute name and coded value through a linear scan of the
 * table's iterator.
 */
package edu.renmefen.jlibx.vpf;

import java.io.EOFException;
import java.io.IOException;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class IntegerValueDescriptionTable extends AbstractTable
{
	public IntegerValueDescriptionTable(String path) throws IOException
	{
		super(path);
	}
	/** Retrieve a Data Value by Attribute and Value. */
	public Record getRecordByAttributeValue(String attribute, short value)
		throws NoSuchElementException
	{
		// Each lookup scans from the start, so cost grows with table size; when an attribute-value
		// pair repeats, the first one wins.
		Iterator i = iterator();
		while (i.hasNext())
		{
			Record r = (Record) i.next();
			// The attribute must match exactly as read, and value is compared as a short.
			if (r.value == value && r.attribute.equals(attribute))
			{
				return r;
			}
		}
		throw new NoSuchElementException("Could not find description for " + attribute + ":" + value + " in " + this + ".");
	}

	/** Retrieve a description for a data value. */
	public String getDescription(String attribute, short intValue) throws NoSuchElementException
	{
		// Returns the first matching row's description; a missing pair propagates
		// NoSuchElementException from the search.
		Record rec = getRecordByAttributeValue(attribute, intValue);
		return rec.description;
	}

	public AbstractRecord readNextRecord(VPFRandomAccessFile file)
		throws IOException, NoSuchElementException
	{
		try
		{
			int id = file.readInt();
			String featureTable = file.readFixedLengthString(12);
			String attribute = file.readFixedLengthString(10);
			// The short value sits between the 10-wide attribute and the 50-wide description, so
			// the field order here must match the file layout.
			short value = file.readShort();
			String description = file.readFixedLengthString(50);
			return new Record(id, featureTable, attribute, value, description);
		}
		catch (EOFException eof)
		{
			throw new NoSuchElementException("End of data reached in " + file.toString());
		}
	}

	/** Holds an integer value description record. */
	public final static class Record extends AbstractRecord
	{
		public final String featureTable;
		public final String attribute;
		public final short value;
		public final String description;

		/** Constructor with field values. */
		public Record(int id, String featureTable, String attribute,
								short value, String description)
		{
			super(id);
			this.featureTable = featureTable;
			this.attribute = attribute;
			this.value = value;
			this.description = description;
		}

	}
}
