/*
 * Tests VPF table access on files written by VpfFiles: printing every record through
 * AbstractTable.main with a table class and through GenericTable.main, finding a table file
 * whether or not its name ends in a period, looking records up by ID, and opening a table by a
 * bare file name.
 */
package edu.renmefen.jlibx.vpf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.NoSuchElementException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AbstractTableTest {

	/**
	 * Table description, '-', then the definitions of ID, an 8-character TILE_NAME and FAC_ID,
	 * each ended by ':' and the list by ';'.
	 */
	static final String TILEREF = "Tile Reference Area Table;-;ID=I,1,P,Row Identifier,-,-,-,:"
		+ "TILE_NAME=T,8,N,Tile Name,-,-,-,:FAC_ID=I,1,N,Face Id,-,-,-,:;";

	@TempDir
	File dir;

	@Test
	void dumpsEveryRecordByTableClassAndGenerically() throws Exception {
		String path = VpfFiles.write(new File(dir, "tileref.aft"), 'L', TILEREF,
			1, "GJPJ1515", 7, 2, "gjpj1500", 8).getPath();
		String byClass = VpfFiles.err(() -> AbstractTable.main(new String[] {"TilerefTable", path}));
		// TilerefTable prints the stored GJPJ1515 as gjpj1515, while GenericTable below prints the
		// text as stored.
		assertTrue(byClass.contains("tileName=gjpj1515") && byClass.contains("faceID=7") && byClass.contains("id=1"), byClass);
		assertTrue(byClass.contains("tileName=gjpj1500") && byClass.contains("faceID=8") && byClass.contains("id=2"), byClass);
		String generic = VpfFiles.err(() -> GenericTable.main(new String[] {path}));
		assertEquals("[ID=1,TILE_NAME=GJPJ1515,FAC_ID=7]\n[ID=2,TILE_NAME=gjpj1500,FAC_ID=8]\n", generic);
	}

	@Test
	void togglesTheTrailingPeriodAndMissesUnknownIds() throws Exception {
		VpfFiles.write(new File(dir, "ebr"), 'M', "-;-;;", 2, 1f, 2f, 3f, 4f, 5, 0f, 0f, 1f, 1f);
		VpfFiles.write(new File(dir, "fbr."), 'M', "-;-;;", 1, 1f, 2f, 3f, 4f);
		// The file is ebr, so the period of the path is dropped; for fbr below, one is added.
		EdgeBoundingRectangle ebr = new EdgeBoundingRectangle(dir + "/ebr.");
		assertEquals(dir + "/ebr", ebr.getFullPath());
		assertEquals("ebr", ebr.getTableName());
		// getRecord finds a record by ID, not by row: ID 2 is the first row, whose second and
		// third floats are the minimum latitude and maximum longitude.
		RectangleRecord r = (RectangleRecord)ebr.getRecord(2);
		assertEquals(2f, r.minimumLatitude);
		assertEquals(3f, r.maximumLongitude);
		assertEquals(5, ebr.getRecord(5).id);
		assertThrows(NoSuchElementException.class, () -> ebr.getRecord(3));
		assertEquals(1, new FaceBoundingRectangle(dir + "/fbr").getRecord(1).id);
		assertThrows(FileNotFoundException.class, () -> new FaceBoundingRectangle(dir + "/nbr"));
	}

	@Test
	void opensATableGivenByABareFileName() throws Exception {
		// Made in the working folder so that its bare name opens it; deleted in finally since it
		// lies outside dir.
		File file = File.createTempFile("tileref", ".aft", new File("").getAbsoluteFile());
		try {
			VpfFiles.write(file, 'L', TILEREF, 1, "GJPJ1515", 7);
			GenericTable table = new GenericTable(file.getName());
			assertEquals(".", table.getPath());
			assertEquals(1, table.getRecord(1).id);
		} finally {
			file.delete();
		}
	}

	@Test
	void noValueMarkersHoldOnlyTheSignBit() {
		assertEquals(Short.MIN_VALUE, Constants.NO_VALUE_SHORT);
		assertEquals(Integer.MIN_VALUE, Constants.NO_VALUE_INT);
	}
}
