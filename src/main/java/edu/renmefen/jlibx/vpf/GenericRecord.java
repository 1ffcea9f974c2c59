package edu.renmefen.jlibx.vpf;

/** Factory-generated record data abstraction.
 * This class allows users to get values from the record using the column names
 * as keys and offers convenience methods for getting values from "known" column
 * names (see the getCoordinate, getString, getFloat and getInt methods of this
 * class). If another column name is needed, use the get(String) to get the
 * value of that column name. Again, this avoids writing specific code
 * to read records from specific Tables in the VPF data model. */
public class GenericRecord extends AbstractRecord
{
	private GenericTable table;
	/**
	 * Parallel to table.columns: values[i] is the value of columns[i].
	 */
	private Object[] values;	

	/**
	 * The array is kept as given, not copied.
	 */
	public GenericRecord(int id, GenericTable table, Object[] values)
	{
		super(id);
		this.table = table;
		this.values = values;
	}
	
	/** Get a value from this table row associated with a column name.
	 * @param columnName The column name that is the key to the value.
	 * @return the value of column name
	 */
	public Object get(String columnName)
	{
		// Searches from the last column, so if two columns share a name the later one wins. An
		// unknown name throws instead of returning null.
		for (int i = values.length - 1; i >= 0; i--)
		{
			if (table.columns[i].name.equals(columnName))
			{
				return values[i];
			}
		}
		throw new RuntimeException("Unexpected column name: "
			+ columnName + ".");
	}
	
	/** Get a value from this table row by ordinal column position
	 * @param columnNumber The 0-based ordinal column position of the value.
	 * @return the value in the given ordinal column
	 */
	public Object get(int columnNumber)
	{
		// No name lookup; an index outside 0 to values.length - 1 throws
		// ArrayIndexOutOfBoundsException.
		return values[columnNumber];
	}
	
	/** Convenience method get a float value from a column names.
	 * This is the same as (Float) get(columnName).
	 * Does NOT do a check to see if the value is null,
	 * it is up to the caller to ensure this.
	 */
	public float getFloat(String columnName) throws ClassCastException
	{
		// A stored value of another type throws ClassCastException, and a null value throws
		// NullPointerException when unboxed.
		Float flt = (Float) get(columnName);
		return flt.floatValue();
	}
	
	/** Convenience method get a float value from a column by ordinal position.
	 * This is the same as (Float) get(int).
	 * Does NOT do a check to see if the value is null,
	 * it is up to the caller to ensure this.
	 */
	public float getFloat(int columnNumber) throws ClassCastException
	{
		return ((Float) values[columnNumber]).floatValue();
	}
	
	/** Convenience method get a String value from a column name.
	 * This is the same as (String) get(columnName).
	 * Written to read data cast as a String type in most VPF data models.
	 * Does NOT do a check to see if the value is null,
	 * it is up to the caller to ensure this.
	 */
	public String getString(String columnName) throws ClassCastException
	{
		return (String) get(columnName);
	}
	
	/** Convenience method get a String value from a column by ordinal position.
	 * This is the same as (String) get(int).
	 * Written to read data cast as a String type in most VPF data models.
	 * Does NOT do a check to see if the value is null,
	 * it is up to the caller to ensure this.
	 */
	public String getString(int columnNumber) throws ClassCastException
	{
		return (String) values[columnNumber];
	}
	
	/** Convenience method get an int value from a column name.
	 * This is the same as (Integer) get(columnName).
	 * Does NOT do a check to see if the value is null, it is up to the caller
	 * to ensure this.
	 */
	public int getInt(String columnName) throws ClassCastException
	{
		Integer i = (Integer) get(columnName);
		return i.intValue();
	}
	
	/** Convenience method get an int value from a column by ordinal position.
	 * This is the same as (Integer) get(int).
	 * Does NOT do a check to see if the value is null,
	 * it is up to the caller to ensure this.
	 */
	public int getInt(int columnNumber) throws ClassCastException
	{
		Integer i = (Integer) values[columnNumber];
		return i.intValue();
	}
	
	/** Convenience method get a Coordinate value from a column name.
	 * This is the same as (Coordinate) get(columnName).
	 * Does NOT do a check to see if the value is null, it is up to the caller
	 * to ensure this.
	 */
	public Coordinate getCoordinate(String columnName) throws ClassCastException
	{
		return (Coordinate) get(columnName);
	}
	
	/** Convenience method get a Coordinate value from a column by ordinal position.
	 * This is the same as (Coordinate) get(int).
	 * Does NOT do a check to see if the value is null,
	 * it is up to the caller to ensure this.
	 */
	public Coordinate getCoordinate(int columnNumber) throws ClassCastException
	{
		return (Coordinate) values[columnNumber];
	}
	
	/** Convenience method to get a Coordinate[] value from a column name.
	 * This is the same as (Coordinate[]) get(columnName).
	 * Does NOT do a check to see if the value is null,
	 * it is up to the caller to ensure this.
	 */
	public Coordinate[] getCoordinateArray(String columnName) throws ClassCastException
	{
		return (Coordinate[]) get(columnName);
	}
	
	/** Convenience method to get a Coordinate[] value from a column by ordinal position.
	 * This is the same as (Coordinate[]) get(int).
	 * Does NOT do a check to see if the value is null,
	 * it is up to the caller to ensure this.
	 */
	public Coordinate[] getCoordinateArray(int columnNumber) throws ClassCastException
	{
		return (Coordinate[]) values[columnNumber];
	}
	
	
	/** Convenience method to create a String from the record.
	 * Prints each column name followed by its toString()
	 * value. Array values are enclosed in "{" and "}", their elements
	 * separated by "," and followed by the array size.
	 */
	public String toString()
	{
		// Example output: [id=3,name=a,pts={p,q:size=2}]. A null value prints as null and an empty
		// array as {:size=0}.
		StringBuffer sb = new StringBuffer();
		sb.append("[");
		Object[] arrVal;
		for (int i = 0; i < table.columns.length; i++)
		{
			sb.append(table.columns[i].name);
			sb.append('=');
			if (values[i] == null)
			{
				sb.append("null");
			}
			else if (values[i].getClass().isArray())
			{
				sb.append("{");
				arrVal = (Object[]) values[i];
				int j, innerSize;
				innerSize = arrVal.length - 1;
				for (j = 0; j <= innerSize; j++)
				{
					sb.append(arrVal[j]);
					// No comma after the last element.
					if (j != innerSize)
					{
						sb.append(",");
					}
				}
				sb.append(":size=");
				sb.append(arrVal.length).append("}");
			}
			else
			{
				sb.append(values[i]);
			}
			// No comma after the last column.
			if (i != table.columns.length - 1)
			{
				sb.append(',');
			}
		}
		sb.append("]");
		return sb.toString();
	}
}
