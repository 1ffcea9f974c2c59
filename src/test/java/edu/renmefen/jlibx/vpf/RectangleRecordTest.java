/*
 * Tests RectangleRecord's bounds checks: sharing an edge counts as overlapping and a point on the
 * boundary as inside, but a gap of 0.01 does not.
 */
package edu.renmefen.jlibx.vpf;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class RectangleRecordTest {

	@Test
	void touchingEdgesOverlapAndEdgePointsAreInside() {
		RectangleRecord r = new RectangleRecord(1, 0f, 0f, 10f, 10f);
		assertTrue(r.overlapsWith(10f, 10f, 20f, 20f));
		assertTrue(r.overlapsWith(new RectangleRecord(2, -5f, 10f, 0f, 20f)));
		assertFalse(r.overlapsWith(10.01f, 0f, 20f, 10f));
		assertFalse(r.overlapsWith(0f, -5f, 10f, -0.01f));
		assertTrue(r.contains(new Coordinate(10f, 0f)));
		assertFalse(r.contains(5f, 10.01f));
	}
}
