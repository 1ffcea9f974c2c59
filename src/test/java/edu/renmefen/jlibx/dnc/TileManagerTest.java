/*
 * Checks TileManager's tile names and bounds for a point at each library type, and the tiles it
 * lists for a box.
 */
package edu.renmefen.jlibx.dnc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import edu.renmefen.jlibx.vpf.Tile;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class TileManagerTest {

	TileManager tm = new TileManager();

	@Test
	void namesAndBoundsOfHarborApproachAndCoastalTiles() {
		// 38.3, -76.6 lies in the quarter-degree harbor cell 38.25..38.5, -76.75..-76.5, and in
		// the half-degree approach cell 38..38.5, -77..-76.5. Coastal and general share the
		// three-degree tile gjng.
		assertEquals("[gjpj1515=38.25,-76.75;38.5,-76.5]", tm.getTile(TileManager.LIBRARY_TYPE_HARBOR, 38.3f, -76.6f).toString());
		assertEquals("[gjpj0000=38.0,-77.0;38.5,-76.5]", tm.getTile(TileManager.LIBRARY_TYPE_APPROACH, 38.3f, -76.6f).toString());
		assertEquals("[gjng=36.0,-78.0;39.0,-75.0]", tm.getTile(TileManager.LIBRARY_TYPE_COASTAL, 38.3f, -76.6f).toString());
		assertEquals("[gjng=36.0,-78.0;39.0,-75.0]", tm.getTile(TileManager.LIBRARY_TYPE_GENERAL, 38.3f, -76.6f).toString());
		// A point right on the 90 N, 180 E corner must still fall in the last tile, 87..90,
		// 177..180.
		assertEquals("[zmnn=87.0,177.0;90.0,180.0]", tm.getCoastalTile(90f, 180f).toString());
	}

	@Test
	void boxesWalkTheGridFromTheCoastalCorner() {
		// Starting at the coastal corner 36, -78, a half-degree box covers four quarter-degree
		// harbor cells, with offsets 00 and 15, and a one-degree box covers four approach cells,
		// with offsets 00 and 30.
		assertEquals("[gjng0000, gjng0015, gjng1500, gjng1515]", names(TileManager.LIBRARY_TYPE_HARBOR, 36f, -78f, 36.5f, -77.5f));
		assertEquals("[gjng0000, gjng0030, gjng3000, gjng3030]", names(TileManager.LIBRARY_TYPE_APPROACH, 36f, -78f, 37f, -77f));
		assertEquals("[gjng, gjnk, hjag, hjak]", names(TileManager.LIBRARY_TYPE_COASTAL, 36f, -78f, 39f, -75f));
	}

	@Test
	void harborAndApproachBoxesGiveJustTheCellsThatCoverThem() {
		// A box inside one harbor cell gives only that cell; moving the east edge past -76.5 adds
		// one more.
		assertEquals("[gjpj1515]", names(TileManager.LIBRARY_TYPE_HARBOR, 38.3f, -76.6f, 38.45f, -76.55f));
		assertEquals("[gjpj1515, gjpj3015]", names(TileManager.LIBRARY_TYPE_HARBOR, 38.3f, -76.6f, 38.45f, -76.45f));
		assertEquals("[gjpj0000]", names(TileManager.LIBRARY_TYPE_APPROACH, 38.3f, -76.6f, 38.45f, -76.55f));
	}

	String names(String type, float minLat, float minLon, float maxLat, float maxLon) {
		return Arrays.toString(Arrays.stream(tm.getTiles(type, minLat, minLon, maxLat, maxLon)).map(Tile::getTileName).sorted().toArray());
	}
}
