/*
 * Maps a latitude/longitude point, or a box, to the named grid cells that cover it at one of
 * several cell sizes, chosen by library type. getTile and getTiles only dispatch on the type
 * string to the per-size methods. The box methods walk the grid by calling the point method at
 * each cell corner, from the cell holding the minimum up to the maximum, and collect the results
 * in a set. A cell name is built from 15-degree band letters for longitude and latitude, then
 * finer letters or minute digits, and each Tile carries the cell's south-west corner plus the cell
 * size. getLibraryType maps a record's library name to one of the type strings, and no state is
 * shared between calls.
 */
package edu.renmefen.jlibx.dnc;

import edu.renmefen.jlibx.vpf.LibraryAttributeTable;
import edu.renmefen.jlibx.vpf.Tile;

import java.util.HashSet;

/**
 * Holds no fields, so one instance can serve any number of lookups.
 */
public class TileManager
{

    /**
     * Library type keys compared with equals in getTile and getTiles; the match is case-sensitive,
     * so "harbor" falls through to the IllegalArgumentException.
     */
    public final static String LIBRARY_TYPE_HARBOR = "HARBOR";
    public final static String LIBRARY_TYPE_APPROACH = "APPROACH";
    public final static String LIBRARY_TYPE_COASTAL = "COASTAL";
    public final static String LIBRARY_TYPE_GENERAL = "GENERAL";
    public final static String LIBRARY_TYPE_BROWSE = "BROWSE";

    /**
     * Dispatches a point lookup by exact string match; a null type matches none of the constants
     * and ends in the IllegalArgumentException, while BROWSE is recognised but always throws
     * UnsupportedOperationException.
     */
    public Tile getTile( String libraryType, float latitude, float longitude )
    {
        if(LIBRARY_TYPE_HARBOR.equals(libraryType))
        {
            return getHarborTile(latitude,longitude);
        }
        else if(LIBRARY_TYPE_APPROACH.equals(libraryType))
        {
            return getApproachTile(latitude,longitude);
        }
        else if(LIBRARY_TYPE_COASTAL.equals(libraryType))
        {
            return getCoastalTile(latitude,longitude);
        }
        else if(LIBRARY_TYPE_GENERAL.equals(libraryType))
        {
            return getGeneralTile(latitude,longitude);
        }
        else if(LIBRARY_TYPE_BROWSE.equals(libraryType))
        {
            throw new UnsupportedOperationException("We dont handle the browse library yet.");
        }
        else
        {
            throw new IllegalArgumentException("Unknown library type: " + libraryType );
        }
    }



    /**
     * Same dispatch as getTile for a box; the corners are passed through unchanged, so each
     * per-type method decides whether the maximum edge is inclusive.
     */
    public Tile[] getTiles(String libraryType, float minimumLatitude, float minimumLongitude, float maximumLatitude, float maximumLongitude)
    {
        if(LIBRARY_TYPE_HARBOR.equals(libraryType))
        {
            return getHarborTiles(minimumLatitude,
                                  minimumLongitude,
                                  maximumLatitude,
                                  maximumLongitude);
        }
        else if(LIBRARY_TYPE_APPROACH.equals(libraryType))
        {
            return getApproachTiles(minimumLatitude,
                                    minimumLongitude,
                                    maximumLatitude,
                                    maximumLongitude);
        }
        else if(LIBRARY_TYPE_COASTAL.equals(libraryType))
        {
            return getCoastalTiles(minimumLatitude,
                                   minimumLongitude,
                                   maximumLatitude,
                                   maximumLongitude);
        }
        else if(LIBRARY_TYPE_GENERAL.equals(libraryType))
        {
            return getGeneralTiles(minimumLatitude,
                                   minimumLongitude,
                                   maximumLatitude,
                                   maximumLongitude);
        }
        else if(LIBRARY_TYPE_BROWSE.equals(libraryType))
        {
            throw new UnsupportedOperationException("We dont handle the browse library yet.");
        }
        else
        {
            throw new IllegalArgumentException("Unknown library type: " + libraryType );
        }
    }

    /**
     * Twenty-four letters with 'i' and 'o' left out, so index 0..23 gives 'a'..'z'. The band index
     * (shifted coordinate / 15) uses all of it for longitude and 0..12 for latitude; the
     * whole-degree index within a band reaches at most 14, which is 'q'.
     */
    private static final char FULL_DEGREE_ZONE_ID[] =
    {'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h',
     'j', 'k', 'l', 'm', 'n', 'p', 'q', 'r',
     's', 't', 'u', 'v', 'w', 'x', 'y', 'z'};

    /**
     * Minute labels for the quarter-degree step: index 0..3 is the fraction of a degree divided by
     * 0.25.
     */
    private static final String QUARTER_DEGREE_ZONE_ID[] =
        {"00", "15", "30", "45"};
    /**
     * Minute labels for the half-degree step, index 0 or 1.
     */
    private static final String HALF_DEGREE_ZONE_ID[] = {"00", "30"};

    /**
     * Cell sizes in degrees: 0.25 for harbor, 0.5 for approach, 3 for coastal and general; 15 is
     * the width of the lettered bands.
     */
    private static final float FIFTEEN_MINUTES = .25f;
    private static final float THIRTY_MINUTES = .5f;
    private static final float ONE_DEGREE = 1f;
    private static final float THREE_DEGREES = 3f;
    private static final float FIFTEEN_DEGREES = 15f;

    /**
     * Shifts the point to 0..180 latitude and 0..360 longitude, then splits each axis into a
     * 15-degree band, a whole degree within it and a quarter-degree step within that degree; the
     * six parts are appended longitude first. Example: 38.3, -76.6 becomes 128.3, 103.4; longitude
     * gives band 6 'g', degree 13 'p', step 0.4/0.25=1 "15"; latitude gives band 8 'j', degree 8
     * 'j', step 0.3/0.25=1 "15"; the name is gjpj1515.
     */
    public Tile getHarborTile(float lat, float lon)
    {
        lat = lat + 90f;
        lon = lon + 180f;

        float lonModFifteenDegrees = (lon % FIFTEEN_DEGREES);
        int lonIndex1 = (int)(lon/FIFTEEN_DEGREES);
        int lonIndex2 = (int)lonModFifteenDegrees;
        int lonIndex3 = (int)((lonModFifteenDegrees - lonIndex2) / FIFTEEN_MINUTES);

        float latModFifteenDegrees = (lat % FIFTEEN_DEGREES);
        int latIndex1 = (int)(lat/FIFTEEN_DEGREES);
        int latIndex2 = (int)latModFifteenDegrees;
        int latIndex3 = (int)((latModFifteenDegrees - latIndex2) / FIFTEEN_MINUTES);

        StringBuffer name = new StringBuffer(8);
        name.append(FULL_DEGREE_ZONE_ID[lonIndex1]);
        name.append(FULL_DEGREE_ZONE_ID[latIndex1]);
        name.append(FULL_DEGREE_ZONE_ID[lonIndex2]);
        name.append(FULL_DEGREE_ZONE_ID[latIndex2]);
        name.append(QUARTER_DEGREE_ZONE_ID[lonIndex3]);
        name.append(QUARTER_DEGREE_ZONE_ID[latIndex3]);

        // The corner is rebuilt from the indices rather than the input, so every point inside a
        // cell yields the same corner: for the example, 6*15+13+0.25-180 = -76.75 and
        // 8*15+8+0.25-90 = 38.25, giving a tile from 38.25,-76.75 to 38.5,-76.5.
        float minimumLongitude = lonIndex1 * FIFTEEN_DEGREES;
        minimumLongitude += lonIndex2;
        minimumLongitude += lonIndex3 * FIFTEEN_MINUTES;
        minimumLongitude = minimumLongitude - 180;
        float minimumLatitude = latIndex1 * FIFTEEN_DEGREES;
        minimumLatitude += latIndex2;
        minimumLatitude += latIndex3 * FIFTEEN_MINUTES;
        minimumLatitude = minimumLatitude - 90;

        return new Tile(name.toString(), minimumLatitude, minimumLongitude, minimumLatitude + FIFTEEN_MINUTES, minimumLongitude + FIFTEEN_MINUTES);
    }

    /**
     * Same scheme as getHarborTile with half-degree steps labelled "00" or "30": for 38.3, -76.6
     * the fractions 0.4 and 0.3 are both below 0.5, so the point lands in gjpj0000 with corner 38,
     * -77 and far corner 38.5, -76.5.
     */
    public Tile getApproachTile(float lat, float lon)
    {
        lat = lat + 90f;
        lon = lon + 180f;

        float lonModFifteenDegrees = (lon % FIFTEEN_DEGREES);
        int lonIndex1 = (int)(lon/FIFTEEN_DEGREES);
        int lonIndex2 = (int)lonModFifteenDegrees;
        int lonIndex3 = (int)((lonModFifteenDegrees - lonIndex2) / THIRTY_MINUTES);

        float latModFifteenDegrees = (lat % FIFTEEN_DEGREES);
        int latIndex1 = (int)(lat/FIFTEEN_DEGREES);
        int latIndex2 = (int)latModFifteenDegrees;
        int latIndex3 = (int)((latModFifteenDegrees - latIndex2) / THIRTY_MINUTES);

        StringBuffer name = new StringBuffer(8);
        name.append(FULL_DEGREE_ZONE_ID[lonIndex1]);
        name.append(FULL_DEGREE_ZONE_ID[latIndex1]);
        name.append(FULL_DEGREE_ZONE_ID[lonIndex2]);
        name.append(FULL_DEGREE_ZONE_ID[latIndex2]);
        name.append(HALF_DEGREE_ZONE_ID[lonIndex3]);
        name.append(HALF_DEGREE_ZONE_ID[latIndex3]);

        float minimumLongitude = lonIndex1 * FIFTEEN_DEGREES;
        minimumLongitude += lonIndex2;
        minimumLongitude += lonIndex3 * THIRTY_MINUTES;
        minimumLongitude = minimumLongitude - 180;
        float minimumLatitude = latIndex1 * FIFTEEN_DEGREES;
        minimumLatitude += latIndex2;
        minimumLatitude += latIndex3 * THIRTY_MINUTES;
        minimumLatitude = minimumLatitude - 90;

        return new Tile(name.toString(), minimumLatitude, minimumLongitude, minimumLatitude + THIRTY_MINUTES, minimumLongitude + THIRTY_MINUTES);
    }

    /**
     * Uses 3-degree cells: the offset within the 15-degree band is divided by 3 and multiplied
     * back by 3, so the second index is 0, 3, 6, 9 or 12 and serves as both a letter index (a, d,
     * g, k, n) and a degree offset. Example: 38.3, -76.6 shifts to 128.3, 103.4; longitude band 6
     * 'g', offset 13.4 gives 12 'n'; latitude band 8 'j', offset 8.3 gives 6 'g'; name gjng,
     * corner 36, -78, far corner 39, -75.
     */
    public Tile getCoastalTile(float lat, float lon)
    {
        // The clamp keeps a point on the north pole or the 180 meridian inside the last row or
        // column: latitude 90 becomes 179.99, so the band index is 11 rather than 12, and
        // longitude 180 becomes 359.99, band 23, the last letter.
        lat = Math.min(lat + 90f, 179.99f);
        lon = Math.min(lon + 180f, 359.99f);

        int lonIndex1 = (int)(lon/FIFTEEN_DEGREES);
        int lonIndex2 = (int)((lon % FIFTEEN_DEGREES) / THREE_DEGREES);

        lonIndex2 *= 3;

        int latIndex1 = (int)(lat/FIFTEEN_DEGREES);
        int latIndex2 = (int)((lat % FIFTEEN_DEGREES) / THREE_DEGREES);

        latIndex2 *= 3;
        
        // Four characters only, because coastal names have no minute part.
        StringBuffer name = new StringBuffer(4);
        name.append(FULL_DEGREE_ZONE_ID[lonIndex1]);
        name.append(FULL_DEGREE_ZONE_ID[latIndex1]);
        name.append(FULL_DEGREE_ZONE_ID[lonIndex2]);
        name.append(FULL_DEGREE_ZONE_ID[latIndex2]);

        float minimumLongitude = lonIndex1 * FIFTEEN_DEGREES;
        minimumLongitude += lonIndex2;
        minimumLongitude = minimumLongitude - 180;
        float minimumLatitude = latIndex1 * FIFTEEN_DEGREES;
        minimumLatitude += latIndex2;
        minimumLatitude = minimumLatitude - 90;

        return new Tile(name.toString(), minimumLatitude, minimumLongitude, minimumLatitude + THREE_DEGREES, minimumLongitude + THREE_DEGREES);
    }

    /**
     * General cells share the coastal grid and names, so both types return identical tiles for the
     * same point.
     */
    public Tile getGeneralTile(float lat, float lon)
    {
        return getCoastalTile(lat,lon);
    }


    /**
     * Walks longitude columns and, within each, latitude rows from the corner of the cell holding
     * the minimum, one cell at a time while the corner is strictly below the maximum; a maximum
     * lying on a cell edge therefore excludes the cell beyond it. Example: latitudes 38.3..38.6
     * start at 38.25 and visit 38.25 and 38.5, two rows. If minimum and maximum are the same
     * corner, e.g. both 38.25, no corner is below the maximum and the result is empty.
     */
    public Tile[] getHarborTiles(float minLat, float minLon, float maxLat, float maxLon)
    {
        // The set drops tiles that Tile's equals treats as the same; the returned array follows
        // the set's iteration order, not the grid order.
        HashSet tiles = new HashSet();

        // Starts from the corner of the cell that holds the minimum so every step lands on a cell
        // corner. Corners are quarter degrees and the steps are binary fractions, so the sums stay
        // exact.
        Tile start = getHarborTile(minLat,minLon);
        float lon = start.getMinimumLongitude();
        while(lon < maxLon)
        {
            float lat = start.getMinimumLatitude();
            while(lat < maxLat)
            {
                tiles.add(getHarborTile(lat,lon));
                lat += FIFTEEN_MINUTES;
            }
            lon += FIFTEEN_MINUTES;
        }

        // Sized from the set so toArray fills this array in place.
        Tile array[] = new Tile[tiles.size()];
        tiles.toArray(array);
        return array;
    }

    /**
     * Same walk as getHarborTiles with half-degree steps; the maximum is again exclusive.
     */
    public Tile[] getApproachTiles(float minLat, float minLon, float maxLat, float maxLon)
    {
        HashSet tiles = new HashSet();

        Tile start = getApproachTile(minLat,minLon);
        float lon = start.getMinimumLongitude();
        while(lon < maxLon)
        {
            float lat = start.getMinimumLatitude();
            while(lat < maxLat)
            {
                tiles.add(getApproachTile(lat,lon));
                lat += THIRTY_MINUTES;
            }
            lon += THIRTY_MINUTES;
        }

        Tile array[] = new Tile[tiles.size()];
        tiles.toArray(array);
        return array;
    }

    /**
     * Unlike the harbor and approach walks, this one tests with <=, so a maximum on a cell edge
     * pulls in the next cell: latitudes 36..39 visit corners 36 and 39 and return two rows. For
     * in-range coordinates with the minimum not above the maximum, at least one tile comes back,
     * because the start corner never lies above the minimum.
     */
    public Tile[] getCoastalTiles(float minLat, float minLon, float maxLat, float maxLon)
    {
        HashSet tiles = new HashSet();

        Tile start = getCoastalTile(minLat,minLon);
        float lon = start.getMinimumLongitude();
        while(lon <= maxLon)
        {
            float lat = start.getMinimumLatitude();
            while(lat <= maxLat)
            {
                tiles.add(getCoastalTile(lat,lon));
                lat += THREE_DEGREES;
            }
            lon += THREE_DEGREES;
        }

        Tile array[] = new Tile[tiles.size()];
        tiles.toArray(array);
        return array;
    }

    /**
     * Delegates to the coastal walk, so general boxes also treat the maximum as inclusive.
     */
    public Tile[] getGeneralTiles(float minLat, float minLon, float maxLat, float maxLon)
    {
        return getCoastalTiles(minLat,minLon,maxLat,maxLon);
    }


    /**
     * Picks the type from the first character of the record's library name, case-sensitively: 'h'
     * is HARBOR, 'b' BROWSE, and an upper-case or any other first letter throws
     * IllegalStateException. An empty name fails earlier, in charAt.
     */
    public static String getLibraryType( LibraryAttributeTable.Record record )
    {
        switch(record.libraryName.charAt(0))
        {
            case 'a':
                return TileManager.LIBRARY_TYPE_APPROACH;
            case 'b':
                return TileManager.LIBRARY_TYPE_BROWSE;
            case 'c':
                return TileManager.LIBRARY_TYPE_COASTAL;
            case 'g':
                return TileManager.LIBRARY_TYPE_GENERAL;
            case 'h':
                return TileManager.LIBRARY_TYPE_HARBOR;
            default:
                throw new IllegalStateException("Unknown library type: " + record.libraryName);
        }
    }

}
