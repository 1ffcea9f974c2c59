package edu.renmefen.jlib.math;

/**
 * Conversions between primitive values and their bytes, most significant byte first.
 */
public class PrimitiveMath {

	/**
	 * Reverses the order of the bytes, turning least-significant-first bytes into most-significant-first
	 * ones and back.
	 * @param b The bytes to reverse in place.
	 */
	public static void swapInPlace(byte[] b) {
		for (int i = 0, j = b.length - 1; i < j; i++, j--) {
			byte t = b[i];
			b[i] = b[j];
			b[j] = t;
		}
	}

	/**
	 * @param b Two bytes, most significant first.
	 * @return The signed 16-bit value.
	 */
	public static short toShort(byte[] b) {
		return (short)toLong(b, 2);
	}

	/**
	 * @param b Two bytes, most significant first.
	 * @return The unsigned 16-bit value, 0 to 65535.
	 */
	public static int toIntFromUnsignedShort(byte[] b) {
		return (int)toLong(b, 2);
	}

	/**
	 * @param b Four bytes, most significant first.
	 * @return The signed 32-bit value.
	 */
	public static int toInt(byte[] b) {
		return (int)toLong(b, 4);
	}

	/**
	 * @param b Eight bytes, most significant first.
	 * @return The signed 64-bit value.
	 */
	public static long toLong(byte[] b) {
		return toLong(b, 8);
	}

	/**
	 * @param b Four bytes of an IEEE 754 single precision value, most significant first.
	 * @return The float.
	 */
	public static float toFloat(byte[] b) {
		return Float.intBitsToFloat(toInt(b));
	}

	/**
	 * @param b Eight bytes of an IEEE 754 double precision value, most significant first.
	 * @return The double.
	 */
	public static double toDouble(byte[] b) {
		return Double.longBitsToDouble(toLong(b));
	}

	/** The first n bytes as an unsigned number, most significant first. */
	private static long toLong(byte[] b, int n) {
		long value = 0;
		for (int i = 0; i < n; i++) {
			value = (value << 8) | (b[i] & 0xff);
		}
		return value;
	}
}
