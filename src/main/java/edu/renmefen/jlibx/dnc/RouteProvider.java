/*
 * Finds named routes whose edges overlap a latitude/longitude box in the libraries of one type.
 * The public getRoutes asks TILE_MANAGER for the tiles covering the box and walks each loaded
 * library's records. For every record of the requested type that overlaps the box, it calls the
 * private getRoutes. That method opens the routel feature and join tables under the library's lim
 * coverage and scans the edges of each matching tile. It keeps the edges whose bounding rectangle
 * overlaps the box and maps each one to its route record, giving one Route per route id.
 */
package edu.renmefen.jlibx.dnc;

import edu.renmefen.jlibx.vpf.Coordinate;
import edu.renmefen.jlibx.vpf.EdgeBoundingRectangle;
import edu.renmefen.jlibx.vpf.EdgeTable;
import edu.renmefen.jlibx.vpf.LibraryAttributeTable;
import edu.renmefen.jlibx.vpf.RectangleRecord;
import edu.renmefen.jlibx.vpf.Tile;
import edu.renmefen.jlibx.vpf.TilerefTable;
import edu.renmefen.jlibx.vpf.VPFUtility;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class RouteProvider
{

  public Route[] getRoutes(
    String libraryType,
    float minLat, 
    float minLon, 
    float maxLat, 
    float maxLon
  ) throws java.io.IOException
  {
    Tile[] tiles = DigitalNauticalChart.TILE_MANAGER.getTiles(
      libraryType,
      minLat,
      minLon,
      maxLat,
      maxLon
    );
    ArrayList routeList = new ArrayList(20);
    LibraryAttributeTable[] libraries = DigitalNauticalChart.libraries;
    // Entries left null are the CDs whose library table failed to load in DigitalNauticalChart,
    // and they are skipped.
    for (int i=0;i<libraries.length;++i)
    {
      if (libraries[i] == null)
        continue;
      Iterator iterator = libraries[i].iterator();
      while (iterator.hasNext())
      {
        LibraryAttributeTable.Record record = 
          (LibraryAttributeTable.Record)iterator.next();
        // A library record is searched only if it matches the library type and also overlaps the
        // box.
        if (TileManager.getLibraryType(record).equals(libraryType) 
            && record.overlapsWith(minLat,minLon,maxLat,maxLon))
        {
          routeList.addAll(
            getRoutes(
              libraries[i].getPath(),
              record,
              minLat, 
              minLon, 
              maxLat, 
              maxLon,
              tiles
            )
          );
        }
      }
    }
    // Routes from separate library records are concatenated, so one route id found in two of them
    // gives two Route objects.
    Route[] routes = new Route[routeList.size()];
    routeList.toArray(routes);
    return(routes);
  }

  private ArrayList getRoutes(
    String path,
    LibraryAttributeTable.Record record,
    float minLat, 
    float minLon, 
    float maxLat, 
    float maxLon,
    Tile[] tiles
  ) throws java.io.IOException
  {
    String libPath = 
      VPFUtility.buildPath(path,record.libraryName,null);
    String tilerefPath = 
      VPFUtility.buildPath(libPath,"tileref","tileref.aft");
    String coveragePath = VPFUtility.buildPath(libPath,"lim",null);
    String routelPath = 
      VPFUtility.buildPath(coveragePath,"routel.lft",null);
    String routelJoinPath = 
      VPFUtility.buildPath(coveragePath,"routel.ljt",null);
    RoutelTable routel = null;
    RoutelJoinTable routelJoin = null;
    try
    {
      routel = new RoutelTable(routelPath);
      routelJoin = new RoutelJoinTable(routelJoinPath);
    }
    catch (FileNotFoundException fnfe)
    {
      // A library missing either routel file contributes no routes, and the rest of the query goes
      // on.
      return(new ArrayList(0));
    }
    System.err.println("LOOKING IN: "+routelPath+" "+routelJoinPath);
    HashMap routes = new HashMap();
    EdgeTable edgeTable = null;
    // Unlike the routel tables, a missing tileref file is not caught here and propagates to the
    // caller.
    TilerefTable tileref = new TilerefTable(tilerefPath);
    Iterator tileRecords = tileref.iterator();
    while (tileRecords.hasNext())
    {
      TilerefTable.Record tileRecord = 
        (TilerefTable.Record)tileRecords.next();
System.err.println("1");
      // A tile is read only if it is listed in this library's tileref table and is also among the
      // tiles returned for the box.
      if (containsTile(tiles,tileRecord.tileName))
      {
System.err.println("2");
        try
        {
System.err.println("3");
          String edgPath = 
            VPFUtility.buildPath(
              coveragePath,
              tileRecord.tileName,
              "edg."
            );
          edgeTable = new EdgeTable(edgPath);
          EdgeBoundingRectangle ebr = edgeTable.getEdgeBoundingRectangle();
System.err.println("4");
          Iterator edges = edgeTable.iterator();
          while (edges.hasNext())
          {
System.err.println("5");
            EdgeTable.Record edge = (EdgeTable.Record)edges.next();
            // Each edge's rectangle is looked up by edge id, and the box test uses that rectangle,
            // not the edge's own coordinates.
            RectangleRecord rectRec = 
              (RectangleRecord)ebr.getRecord(edge.id);
            if (rectRec.overlapsWith(minLat,minLon,maxLat,maxLon))
            {
              Coordinate[][] lines = null;
              // The tile id is narrowed to short to match the join table's field. An edge with no
              // join record belongs to another line feature and is skipped.
              RoutelJoinTable.Record joinRec;
              try
              {
                joinRec = routelJoin.getRecordByTileAndEdgeID(
                  (short)tileRecord.id,
                  edge.id
                );
              }
              catch (NoSuchElementException nsee)
              {
                continue;
              }
System.err.println("6");
              RoutelTable.Record routeRec = 
                (RoutelTable.Record)routel.getRecord(joinRec.routelID);
System.err.println("7");
              // Routes are keyed by the route record's id, so the first matching edge creates the
              // Route with the record's name, and later edges of the same route leave it
              // unchanged.
              Route route = (Route)routes.get(new Integer(routeRec.id));
              if (route == null)
              {
                route = new Route(routeRec.name,lines);
                routes.put(new Integer(routeRec.id),route);
              }
              else
              {
                System.err.println("ADD NEW LINE TO THIS ROUTE!");
              }
System.err.println("8");
            }
          }
        }
        catch (FileNotFoundException fnfe)
        {
          // tile is not present in this coverage
        }
        catch (NoSuchElementException nsee)
        {
          // a failed lookup skips the rest of this tile
        }
      }
    }
System.err.println("9");
    // The list follows HashMap iteration order, not the order in which routes appear in the files.
    ArrayList list = new ArrayList(routes.size());
    list.addAll(routes.values());
    return(list);
  }

  /**
   * Linear search by tile name; an empty array returns false.
   */
  private boolean containsTile(Tile[] tiles, String tilename)
  {
    for 
    (
      int i=tiles.length-1;
      i>=0;
      --i
    )
    {
      if (tiles[i].getTileName().equals(tilename))
        return(true);
    }
    return(false);
  }

}
