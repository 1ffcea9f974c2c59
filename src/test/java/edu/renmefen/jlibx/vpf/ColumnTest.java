/*
 * Tests how column definitions in a table header are parsed and read: each type at length 1, at a
 * fixed length and at '*', where the values follow their count, the optional value description
 * table, the Java class each column converts to, and cross-tile keys whose fields follow a code
 * byte.
 */
package edu.renmefen.jlibx.vpf;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ColumnTest {

	@TempDir
	File dir;

	static String col(String name, String type, String length) {
		return name + "=" + type + "," + length + ",N,Column " + name + ",-,-,-,:";
	}

	@Test
	void readsEachTypeAtFixedAndVariableLengthUntilTheSectionEnd() throws Exception {
		String header = "Variants;-;ID=I,1,P,Row Id,:S=S,1,N,Short,int.vdt,:" + col("F", "F", "1") + col("T", "T", "8")
			+ col("V", "T", "*") + col("C", "C", "1") + col("C2", "C", "2") + col("CV", "C", "*") + col("I2", "I", "2")
			+ col("SV", "S", "*") + col("FV", "F", "*") + col("X", "X", "1") + ";";
		// In record 1, T is padded to 8 characters and read trimmed, V is the count 3 then "xyz",
		// and C is written as 10 then 20 but prints as (20.0,10.0).
		GenericTable table = new GenericTable(VpfFiles.write(new File(dir, "var.tab"), 'L', header,
			1, (short)-2, 1.5f, "ab      ", 3, "xyz", 10f, 20f, 1f, 2f, 3f, 4f, 1, 5f, 6f, 7, 8, 2, (short)9, (short)-1, 0,
			2, (short)3, 0f, "        ", 0, 0f, 0f, 0f, 0f, 0f, 0f, 0, 0, 0, 0, 0).getPath());
		Column[] columns = table.getColumns();
		assertEquals(12, columns.length);
		// ID's definition ends after its description, so it has no value description table.
		assertNull(columns[0].valueDescriptionTable);
		assertEquals("int.vdt", columns[1].valueDescriptionTable);
		assertEquals("[ID=1,S=-2,F=1.5,T=ab,V=xyz,C=(20.0,10.0),C2={(2.0,1.0),(4.0,3.0):size=2},CV={(6.0,5.0):size=1},"
			+ "I2={7,8:size=2},SV={9,-1:size=2},FV={:size=0},X=null]", table.getRecord(1).toString());
		assertEquals((short)3, ((GenericRecord)table.getRecord(2)).get("S"));
		assertArrayEquals(new Class[] {int.class, short.class, float.class, String.class, String.class, Coordinate.class,
			Coordinate[].class, Coordinate[].class, int[].class, short[].class, float[].class, null},
			java.util.Arrays.stream(columns).map(Column::convertClass).toArray());
	}

	@Test
	void crossTileIdKeyCodesGiveTheFieldSizes() throws Exception {
		// K's code byte 0xE4 is followed by a 4-, a 2- and a 1-byte field, read as 70000, 300 and
		// 200 (the byte unsigned); KV holds two keys, code 0 with no fields, all -1, then 0x5F
		// with 5, 6, 7 and 8.
		GenericTable table = new GenericTable(VpfFiles.write(new File(dir, "k.tab"), 'M',
			"Keys;-;ID=I,1,P,Row Id,:" + col("K", "K", "1") + col("KV", "K", "*") + ";",
			1, (byte)0xE4, 70000, (short)300, (byte)200, 2, (byte)0, (byte)0x5F, (byte)5, (byte)6, 7, 8).getPath());
		GenericRecord record = (GenericRecord)table.getRecord(1);
		assertEquals("[ID=1,K=(70000,300,200),KV={(-1,-1,-1),(5,6,7):size=2}]", record.toString());
		assertEquals(-1, ((CrossTileID)record.get("K")).reserved);
		assertEquals(8, ((CrossTileID[])record.get("KV"))[1].reserved);
		assertEquals(CrossTileID[].class, Column.convertClass(table.getColumns()[2]));
	}
}
