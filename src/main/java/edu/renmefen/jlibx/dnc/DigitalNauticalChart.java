package edu.renmefen.jlibx.dnc;

import edu.renmefen.jlib.math.Depth;
import edu.renmefen.jlib.math.Latitude;
import edu.renmefen.jlib.math.Longitude;
import edu.renmefen.jlib.math.position.LatLonAltPosition;
import edu.renmefen.jlib.math.position.Region;
import edu.renmefen.jlibx.vpf.LibraryAttributeTable;

import java.io.File;

/**
 * This class maintains the information about the Digital
 * Nautical Chart data available for use on the system.
 * In practice, this class uses the <i>dnc.path</i> system
 * property to locate the directory containing the chart data. 
 * If that property is not specified, a default of 
 * <code>
 *   File.separator + "home" + File.separator + "data"
 *       + File.separator + "DNC" + File.separator
 * </code>
 * is assumed.
 */
public class DigitalNauticalChart
{

  /** The Region consisting of the entire globe. */
  public static final Region WHOLE_EARTH = new Region(
    new LatLonAltPosition[]{
      new LatLonAltPosition(Latitude.MIN_VALUE, Longitude.MIN_VALUE, Depth.ZERO),
      new LatLonAltPosition(Latitude.MIN_VALUE, Longitude.MAX_VALUE, Depth.ZERO),
      new LatLonAltPosition(Latitude.MAX_VALUE, Longitude.MAX_VALUE, Depth.ZERO),
      new LatLonAltPosition(Latitude.MAX_VALUE, Longitude.MIN_VALUE, Depth.ZERO)
    }
  );
  /** 
   * The singleton TileManager object that is used to keep track
   * of and cache tiles.
   */
  public static final TileManager TILE_MANAGER;
  private static final int NUMBER_OF_CDS = 29;
  private static final String CD_PREFIX = "dnc";
  private static final String DEFAULT_PATH =
    File.separator + "home" + File.separator + "data"
      + File.separator + "DNC" + File.separator;
  public static final String PATH;
  public static LibraryAttributeTable[] libraries = 
    new LibraryAttributeTable[NUMBER_OF_CDS];

  /**
   * The chart path is resolved once, when this class loads, so setting dnc.path after the class is
   * first used has no effect.
   */
  static
  {
    // The value must end with a file separator, because "dnc" is appended to it directly. For
    // example, "/data/DNC" would give "/data/DNCdnc01".
    String path = System.getProperty("dnc.path");
    if (path == null)
      path = DEFAULT_PATH;
    PATH = path;
    StringBuffer libPath = null;
    // This builds one path per CD, from PATH + "dnc01" + separator + "lat." up to "dnc29". The
    // zero pad keeps CDs 1 to 9 at two digits.
    for (int i=1;i<=NUMBER_OF_CDS;++i)
    {
      libPath = new StringBuffer();
      libPath.append(PATH).append(CD_PREFIX);
      if (i<10)
        libPath.append("0");
      libPath
        .append(i)
        .append(File.separator)
        .append("lat.");
      try
      {
        // A library that cannot be read leaves its slot null, so code that walks libraries must
        // skip null entries.
        libraries[i-1] = new LibraryAttributeTable(libPath.toString());
      }
      catch (java.io.IOException io)
      {
        System.err.println(
          " WARNING: "+io.getMessage()
            +".\n  Some data may be unavailable"
            +" [use \"-Ddnc.path=/my/path\" to override default]."
        );
      }
    }
    // TILE_MANAGER is created only after every library table has been tried.
    TILE_MANAGER = new TileManager();
  }

}
