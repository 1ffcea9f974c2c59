package edu.renmefen.jlibx.vpf;

import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.NoSuchElementException;

/** A Generic table is a factory to read any VPF Table file format. */
public class GenericTable extends AbstractTable
{
	String name;
	String docFile;
	Column[] columns;

	/** Constructor with full path to the table file. */
	public GenericTable(String fullPath) throws IOException
	{
		super(fullPath);
	}

	/** Reads the table header: table name, documentation file and the
	 * column definitions, then continues with the default initialization. */
	protected void init() throws IOException
	{
		boolean done = false;
		ArrayList cols = new ArrayList();
		// The header fields read next start at byte 6.
		file.seek(6L);
		name = file.readStringUntil(';');
		docFile = file.readStringUntil(';');
		// readColumn throws NoSuchElementException after the last column definition, which ends
		// the loop; a header with no columns gives an empty array.
		while (!done)
		{
			try
			{
				cols.add(file.readColumn());
			}
			catch (NoSuchElementException nsee)
			{
				done = true;
			}
		}
		columns = new Column[cols.size()];
		cols.toArray(columns);
		// columns is set before the default initialization runs, since reading records depends on
		// it.
		super.init();
	}

	/**
	 * Get Columns. Gets all the columns parsed from the header.
	 *
	 * @return an array of Column objects.
	 */
	public Column[] getColumns()
	{
		return columns;
	}

	/**
	 * Get offset for column. Gets the offset for a given column whose name is
	 * provided.
	 *
	 * @param column The name of the column.
	 * @return the offset of of the column or -1 if the column does not exist.
	 */
	public int getColumnNumber(String column)
	{
		// Scans from the end, so a duplicated name yields its last index, the same column
		// GenericRecord.get(String) picks.
		for (int i = columns.length - 1; i >= 0; i--)
		{
			if (columns[i].name.equals(column))
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * Read Record. Reads a record from the file. This is read sequentially.
	 *
	 * @param file The random access file that should be positioned correctly.
	 * @return a record object.
	 * @throws NoSuchElementException if the end of the file is reached.
	 */
	public AbstractRecord readNextRecord(VPFRandomAccessFile file)
		throws IOException, NoSuchElementException
	{
		try
		{
			int size = columns.length;
			Object[] values = new Object[size];

			// The first column must hold an Integer; it becomes the record id.
			values[0] = columns[0].read(file);
			int id = ((Integer) values[0]).intValue();
			for (int i = 1; i < size; i++)
			{
				values[i] = columns[i].read(file);
			}

			return new GenericRecord(id, this, values);
		}
		catch (EOFException eof)
		{
			throw new NoSuchElementException();
		}
	}
	
	/** For testing. */
	public static void main(String[] args)
	{
		try 
		{
			if (args.length != 1)
			{
				System.err.println("Usage: java edu.renmefen.jlibx.vpf.GenericTable <full path to table file>");
				System.exit(1);
			}
			GenericTable gt = new GenericTable(args[0]);
			gt.dump(System.err);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
