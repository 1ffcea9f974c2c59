package edu.renmefen.jlibx.examples;

import edu.renmefen.jlibx.dnc.DigitalNauticalChart;
import edu.renmefen.jlibx.dnc.Route;
import edu.renmefen.jlibx.dnc.RouteProvider;
import edu.renmefen.jlibx.dnc.TileManager;

import java.util.Arrays;

/**
 * Prints the harbor tile of a point and the harbor tiles of a box, then the names of the harbor routes
 * in the box, one a line, from the charts under -Ddnc.path (a folder, ending with a separator, that
 * holds dnc01/lat. and so on). Arguments: lat lon minLat minLon maxLat maxLon.
 */
public class DncRoutes {

	/** Runs the example. */
	public static void main(String[] args) throws Exception {
		float[] v = new float[6];
		for (int i = 0; i < v.length; i++) {
			v[i] = Float.parseFloat(args[i]);
		}
		TileManager tiles = DigitalNauticalChart.TILE_MANAGER;
		System.out.println("Point tile: " + tiles.getTile(TileManager.LIBRARY_TYPE_HARBOR, v[0], v[1]));
		System.out.println("Box tiles: " + Arrays.toString(tiles.getTiles(TileManager.LIBRARY_TYPE_HARBOR, v[2], v[3], v[4], v[5])));
		for (Route route : new RouteProvider().getRoutes(TileManager.LIBRARY_TYPE_HARBOR, v[2], v[3], v[4], v[5])) {
			System.out.println(route);
		}
	}
}
