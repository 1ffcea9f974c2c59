/*
 * Builds a tiny chart set once for all tests under a temporary folder, points dnc.path at it, and
 * asks RouteProvider for harbor routes inside boxes. Routes join to edges through routel.ljt, and
 * the edge bounds in each tile's ebr table decide whether a route falls in a box.
 */
package edu.renmefen.jlibx.dnc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import edu.renmefen.jlibx.vpf.VpfFiles;

import java.io.File;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RouteProviderTest {

	@TempDir
	static File charts;

	/** dnc01 holds harbor libraries h1 (38..39 N, 76..77 W; routes on tiles gjpj1515 and gjpj1500) and h2 (40..41 N, no routel tables). */
	@BeforeAll
	static void writeCharts() throws Exception {
		File cd = new File(charts, "dnc01");
		// Each library row gives west, south, east and north bounds.
		VpfFiles.write(new File(cd, "lat."), 'L', "-;-;;", 1, "h1      ", -77f, 38f, -76f, 39f, 2, "H2      ", -77f, 40f, -76f, 41f);
		// Tile 1 is written in upper case, yet it must still match the computed name gjpj1515.
		VpfFiles.write(new File(cd, "h1/tileref/tileref.aft"), 'M', "-;-;;", 1, "GJPJ1515", 1, 2, "gjpj1500", 2);
		Object[] routes = new Object[0];
		String[] names = {"Alpha Channel", "Bravo Route", "Charlie Lane"};
		for (int i = 0; i < names.length; i++) {
			// The rows differ only in id and name; the other columns are padded blanks and zeros.
			routes = concat(routes, i + 1, "BH000", (short)0, pad("", 11), 0f, pad("", 255), pad("", 30), (short)0, (short)0, 0f,
				pad(names[i], 70), (short)0);
		}
		VpfFiles.write(new File(cd, "h1/lim/routel.lft"), 'L', "-;-;;", routes);
		// Read as join id, route, tile, edge: route 1 uses edge 1 of tile 1, route 2 edge 3 of
		// tile 1, and route 3 edge 2 of both tiles.
		VpfFiles.write(new File(cd, "h1/lim/routel.ljt"), 'L', "-;-;;", 1, 1, (short)1, 1, 2, 3, (short)1, 2, 3, 2, (short)1, 3, 4, 3, (short)2, 2);
		Object[] edges = new Object[0];
		for (int id = 1; id <= 3; id++) {
			edges = concat(edges, id, 0, 0, (byte)0, (byte)0, (byte)0, (byte)0, 0);
		}
		// Edge rows carry ids 1 to 3 and zeros elsewhere.
		VpfFiles.write(new File(cd, "h1/lim/gjpj1515/edg."), 'M', "-;-;;", edges);
		VpfFiles.write(new File(cd, "h1/lim/gjpj1515/ebr."), 'M', "-;-;;", 1, -76.6f, 38.3f, -76.58f, 38.32f,
			2, -70f, 30f, -69f, 31f, 3, -76.56f, 38.4f, -76.5f, 38.5f);
		// Each edge row has 8 values, so copying 16 keeps edges 1 and 2 for this tile.
		VpfFiles.write(new File(cd, "h1/lim/gjpj1500/edg."), 'M', "-;-;;", Arrays.copyOf(edges, 16));
		VpfFiles.write(new File(cd, "h1/lim/gjpj1500/ebr."), 'M', "-;-;;", 1, -76.6f, 38.1f, -76.58f, 38.12f, 2, -76.6f, 38.15f, -76.58f, 38.2f);
		// dnc.path ends in a separator.
		System.setProperty("dnc.path", charts + File.separator);
	}

	static String pad(String s, int length) {
		// Left-justifies s with spaces to the given width, for fixed-width text columns.
		return String.format("%-" + length + "s", s);
	}

	static Object[] concat(Object[] a, Object... b) {
		Object[] all = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, all, a.length, b.length);
		return all;
	}

	@Test
	void findsTheRoutesWhoseEdgesLieInTheBox() throws Exception {
		// In gjpj1515, edge 1 (38.3..38.32, -76.6..-76.58) meets the box, giving Alpha, and edge 3
		// (38.4..38.5, -76.56..-76.5) gives Bravo; edge 2 lies far away.
		Route[] routes = new RouteProvider().getRoutes(TileManager.LIBRARY_TYPE_HARBOR, 38.3f, -76.6f, 38.45f, -76.55f);
		assertEquals("[Alpha Channel, Bravo Route]", Arrays.toString(Arrays.stream(routes).map(Route::toString).sorted().toArray()));
	}

	@Test
	void aLibraryTypeEqualInTextFindsTheRoutes() throws Exception {
		// new String gives an equal text in a separate instance, so library types must be compared
		// by content.
		Route[] routes = new RouteProvider().getRoutes(new String(TileManager.LIBRARY_TYPE_HARBOR), 38.3f, -76.6f, 38.45f, -76.55f);
		assertEquals(2, routes.length);
	}

	@Test
	void anEdgeWithoutAJoinRecordSkipsOnlyThatEdge() throws Exception {
		// Both gjpj1500 edges meet this box; edge 1 has no join record and is skipped, while edge
		// 2 still yields Charlie.
		Route[] routes = new RouteProvider().getRoutes(TileManager.LIBRARY_TYPE_HARBOR, 38.1f, -76.6f, 38.2f, -76.55f);
		assertEquals("[Charlie Lane]", Arrays.toString(Arrays.stream(routes).map(Route::toString).toArray()));
	}

	@Test
	void aLibraryWithoutRoutelTablesGivesNoRoutes() throws Exception {
		// Library H2 covers this box but has no routel tables, so the result is empty instead of
		// an error.
		assertEquals(0, new RouteProvider().getRoutes(TileManager.LIBRARY_TYPE_HARBOR, 40.2f, -76.6f, 40.4f, -76.4f).length);
	}
}
