/*
 * Shared constants for VPF paths, the variable-length marker and the sentinel values that mark
 * missing data for each type.
 */
package edu.renmefen.jlibx.vpf;

public interface Constants
{
    /**
     * Always a backslash, whatever the platform's own separator is.
     */
    public static final char FILE_SEPARATOR_CHAR = '\\';
    public static final String FILE_SEPARATOR = 
        new Character(FILE_SEPARATOR_CHAR).toString();
    public static final String VARIABLE_LENGTH_ID = "*";
    public static final String NO_VALUE_FIXED_LENGTH_TEXT = "N/A";
    public static final String NO_VALUE_VARIABLE_LENGTH_TEXT = "";
    public static final float NO_VALUE_FLOAT = Float.NaN;
    public static final double NO_VALUE_DOUBLE = Double.NaN;
    /**
     * Binary 1 followed by fifteen zeros is 32768, which the cast to short wraps to -32768,
     * Short.MIN_VALUE.
     */
    public static final short NO_VALUE_SHORT = 
        (short)Integer.parseInt("1000000000000000",2);
    /**
     * Parsed as unsigned because 2^31 exceeds the int range; the resulting bits equal
     * Integer.MIN_VALUE, -2147483648.
     */
    public static final int NO_VALUE_INT = 
        Integer.parseUnsignedInt("10000000000000000000000000000000",2);
    
}
