/*
 * Tests VPFRandomAccessFile: reading numbers in the byte order the header names, rejecting an
 * unknown order character, and buffered reads after seeks, across the buffer end, through
 * readFully and skipBytes, up to the end of the file.
 */
package edu.renmefen.jlibx.vpf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VPFRandomAccessFileTest {

	@TempDir
	File dir;

	@Test
	void readsNumbersInTheByteOrderOfTheHeader() throws Exception {
		for (char order : new char[] {'L', 'M'}) {
			VPFRandomAccessFile in = new VPFRandomAccessFile(VpfFiles.write(new File(dir, "t" + order), order, "-;-;;",
				-5, (short)-2, (short)-2, 1.25f, -2.5, 1L << 40, "ab"));
			// The constructor has read the header, so the first value comes next.
			assertEquals(-5, in.readInt());
			assertEquals(-2, in.readShort());
			// The bytes of the short -2 read unsigned: 65536 - 2 = 65534.
			assertEquals(65534, in.readUnsignedShort());
			assertEquals(1.25f, in.readFloat());
			assertEquals(-2.5, in.readDouble());
			assertEquals(1L << 40, in.readLong());
			assertEquals('a', in.readByteChar());
			in.close();
		}
		assertThrows(VPFFormatError.class, () -> new VPFRandomAccessFile(VpfFiles.write(new File(dir, "x"), 'X', ";")));
	}

	@Test
	void readsAcrossTheBufferAfterASeek() throws Exception {
		Object[] values = new Object[5000];
		for (int i = 0; i < values.length; i++) {
			values[i] = i;
		}
		VPFRandomAccessFile in = new VPFRandomAccessFile(VpfFiles.write(new File(dir, "big"), 'L', "-;-;;", values));
		// values[2045] spans offsets 8191 to 8194, across the end of the first 8192-byte buffer
		int first = 4 + "L;-;-;;".length();
		in.seek(first + 4 * 2045);
		assertEquals(2045, in.readInt());
		assertEquals(2046, in.readInt());
		in.seek(first + 4 * 10);
		byte[] bytes = new byte[4 * 4000];
		in.readFully(bytes);
		// The bytes start at value 10, so the 4000th value is 4009; its first byte is the low one
		// in little-endian order.
		assertEquals((byte)4009, bytes[4 * 3999]);
		assertEquals(4010, in.readInt());
		in.seek(first + 4 * 3);
		in.skipBytes(4 * 3000);
		assertEquals(3003, in.readInt());
		in.seek(first + 4 * 4999);
		assertEquals(4999, in.readInt());
		// Value 4999 was the last, so no bytes are left.
		assertThrows(java.io.EOFException.class, in::readInt);
	}
}
