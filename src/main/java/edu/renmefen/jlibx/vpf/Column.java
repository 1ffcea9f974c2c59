/*
 * Describes one column of a VPF table header and decodes that column's value from a
 * VPFRandomAccessFile. The constructor maps the one-letter type code to a private numeric id and
 * the length text to an int, with -1 standing for variable length. read then switches on both to
 * pick a scalar, a fixed-count array or a count-prefixed array. convertClass reports the Java
 * class that matches a column's type and length, and toString renders the header fields in compact
 * form.
 */
package edu.renmefen.jlibx.vpf;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;

public class Column
{
    /**
     * Each code is interned so that getIDType can match by reference; each code pairs with a
     * private id used by the switches in read and convertClass.
     */
    public static final String TYPE_CROSS_TILE_ID = "K".intern();
    private static final int ID_CROSS_TILE_ID = 1;
    public static final String TYPE_INTEGER = "I".intern();
    private static final int ID_INTEGER = 2;
    public static final String TYPE_SHORT = "S".intern();
    private static final int ID_SHORT = 3;
    public static final String TYPE_TEXT = "T".intern();
    private static final int ID_TEXT = 4;
    public static final String TYPE_COORDINATE = "C".intern();
    private static final int ID_COORDINATE = 5;
    public static final String TYPE_FLOAT = "F".intern();
    private static final int ID_FLOAT = 6;
    public static final String TYPE_NULL = "X".intern();
    private static final int ID_NULL = 7;

    public final String name;
    public final String type;
    private final int idType;
    public final int length;
    public final String key;
    public final String description;
    public final String valueDescriptionTable;
    public final String thematicIndexName;
    public final String columnNarrativeTable;
    
    /**
     * A length of "*" becomes -1; any other text must parse as an int, or Integer.parseInt throws
     * NumberFormatException. An unknown type code throws VPFFormatError, so a constructed Column
     * always holds one of the seven ids.
     */
    public Column (String name, String type, String length, String key,
                   String description, String valueDescriptionTable,
                   String thematicIndexName, String columnNarrativeTable)
        throws VPFFormatError
    {
        this.name = name;
        this.type = type;
        if (length.equals(Constants.VARIABLE_LENGTH_ID)) {
            this.length = -1;
        }
        else {
            this.length = Integer.parseInt(length);
        }
        this.key = key;
        this.description = description;
        this.valueDescriptionTable = valueDescriptionTable;
        this.thematicIndexName = thematicIndexName;
        this.columnNarrativeTable = columnNarrativeTable;
        this.idType = getIDType (type);
    }
    
    /**
     * Each element is decoded by CrossTileID.readCrossTileID with its own key byte, so elements
     * can differ in size.
     */
    private Object readCrossTileIDArray (VPFRandomAccessFile file, int count)
        throws IOException
    {
        checkCount(count);
        ArrayList ids = new ArrayList(initialCapacity(count));
        for (int i = 0; i < count; i++) {
            ids.add(CrossTileID.readCrossTileID (file));
        }
        return ids.toArray(new CrossTileID[ids.size()]);
    }
    
    /**
     * Rejects a negative count, such as one read from a variable-length prefix, before any list or
     * loop uses it.
     */
    private static void checkCount (int count) throws VPFFormatError {
        if (count < 0) {
            throw new VPFFormatError ("Negative element count: "+count);
        }
    }
    
    /**
     * Caps preallocation at 1024, so a huge count read from a damaged file reserves no memory
     * before any element is read. The list still grows to the full count as reads succeed; for
     * example, a count of 5000 starts at capacity 1024.
     */
    private static int initialCapacity (int count) {
        return Math.min(count, 1024);
    }
    
    private Object readIntegerArray (VPFRandomAccessFile file, int count)
        throws IOException
    {
        checkCount(count);
        ArrayList ints = new ArrayList(initialCapacity(count));
        for (int i = 0; i < count; i++) {
            ints.add(new Integer (file.readInt()));
        }
        return ints.toArray(new Integer[ints.size()]);
    }
    
    private Object readShortArray (VPFRandomAccessFile file, int count)
        throws IOException
    {
        checkCount(count);
        ArrayList shorts = new ArrayList(initialCapacity(count));
        for (int i = 0; i < count; i++) {
            shorts.add(new Short (file.readShort()));
        }
        return shorts.toArray(new Short[shorts.size()]);
    }
    
    private Object readFloatArray (VPFRandomAccessFile file, int count)
        throws IOException
    {
        checkCount(count);
        ArrayList flts = new ArrayList(initialCapacity(count));
        for (int i = 0; i < count; i++) {
            flts.add(new Float (file.readFloat()));
        }

        return flts.toArray(new Float[flts.size()]);
    }
    
    public Object read (VPFRandomAccessFile file)
        throws IOException
    {
        Object obj = null;
        switch (this.idType) {
        case ID_CROSS_TILE_ID: // "K"
            if (this.length < 0) {
                int size = file.readInt();
                obj = readCrossTileIDArray(file, size);
            }
            else if (this.length == 1) {
                obj = CrossTileID.readCrossTileID (file);
            }
            else {
                obj = readCrossTileIDArray(file, this.length);
            }
            break;
        case ID_INTEGER: // "I"
            if (this.length < 0) {
                int size = file.readInt();
                obj = readIntegerArray(file, size);
            }
            else if (this.length == 1) {
                obj = new Integer(file.readInt());
            }
            else {
                obj = readIntegerArray(file, this.length);
            }
            break;
        case ID_SHORT: // "S"
            if (this.length < 0) {
                int size = file.readInt();
                obj = readShortArray(file, size);
            }
            else if (this.length == 1) {
                obj = new Short (file.readShort());
            }
            else {
                obj = readShortArray(file, this.length);
            }
            break;
        case ID_TEXT: // "T"
            if (this.length < 0) {
                // Variable-length text goes whole to readVariableLengthString, which reads its own
                // count, unlike the numeric cases that read the count here.
                obj = file.readVariableLengthString();
            }
            else {
                obj = file.readFixedLengthString(this.length);
            }
            break;
        case ID_COORDINATE: // "C"
            if (this.length < 0) {
                obj = file.readVariableLengthCoordinateArray();
            }
            else if (this.length == 1) {
                obj = file.readCoordinate();
            }
            else {
                obj = file.readFixedLengthCoordinateArray(this.length);
            }
            break;
        case ID_FLOAT: // "F"
            if (this.length < 0) {
                int size = file.readInt();
                obj = readFloatArray(file, size);
            }
            else if (this.length == 1) {
                obj = new Float(file.readFloat());
            }
            else {
                obj = readFloatArray(file, this.length);
            }
            break;
        // X columns consume no bytes and return null.
        case ID_NULL: // "X"
            // Do nothing
            break;
        default:
            throw new IOException ("Unexpected id type: "+this.type);
        }
        return obj;
    }
    
    /**
     * Compares by reference, so type must be the same instance as one of the constants, for
     * example a string passed through String.intern(). An equal but separately built string does
     * not match and throws VPFFormatError.
     */
    private static int getIDType (String type)
        throws VPFFormatError
    {
        if (type == TYPE_CROSS_TILE_ID) {
            return ID_CROSS_TILE_ID;
        }
        if (type == TYPE_INTEGER) {
            return ID_INTEGER;
        }
        if (type == TYPE_SHORT) {
            return ID_SHORT;
        }
        if (type == TYPE_TEXT) {
            return ID_TEXT;
        }
        if (type == TYPE_COORDINATE) {
            return ID_COORDINATE;
        }
        if (type == TYPE_FLOAT) {
            return ID_FLOAT;
        }
        if (type == TYPE_NULL) {
            return ID_NULL;
        }
        throw new VPFFormatError ("Unexpected id type: "+type);
    }
    
    public static Class convertClass (Column column) {
        Class component = null;
        switch (column.idType) {
        case ID_CROSS_TILE_ID: // "K"
            component = CrossTileID.class;
            break;
        case ID_INTEGER: // "I"
            component = Integer.TYPE;
            break;
        case ID_SHORT: // "S"
            component = Short.TYPE;
            break;
        case ID_TEXT: // "T"
            component = String.class;
            break;
        case ID_COORDINATE: // "C"
            component = Coordinate.class;
            break;
        case ID_FLOAT: // "F"
            component = Float.TYPE;
            break;
        case ID_NULL: // "X"
            component = null;
            break;
        default:
            throw new IllegalArgumentException("Unexpected column type: "+
                                               column.type);
        }
        if (component == null) {
            return null;
        }
        if (component.equals(String.class)) {
            return component;
        }
        if (column.length == 1) {
            return component;
        }
        // Builds an empty array only to obtain the runtime array class for the component.
        Object array = Array.newInstance(component, 0);
        return array.getClass();
    }
    
    /**
     * Shows null descriptive fields as "-", so toString always emits the same number of fields.
     */
    private String convert (String value) {
        if (value == null) {
            return "-";
        }
        return value;
    }
    
    /**
     * Produces, for example, "ID=I,1,P,Row Id,-,-;", with "*" in place of the length for
     * variable-length columns.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(name);
        sb.append("=");
        sb.append(type);
        sb.append(",");
        if (this.length < 0) {
            sb.append("*");
        }
        else {
            sb.append(this.length);
        }
        sb.append(",");
        sb.append(this.key);
        sb.append(",");
        sb.append(this.convert(description));
        sb.append(",");
        sb.append(this.convert(this.thematicIndexName));
        sb.append(",");
        sb.append(this.convert(this.columnNarrativeTable));
        sb.append(";");
        return sb.toString();
    }
}
