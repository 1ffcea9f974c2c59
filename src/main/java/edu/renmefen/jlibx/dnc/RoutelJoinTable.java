/*
 * Reads a join table whose records link a routel id to a tile id and an edge id, and offers two
 * linear lookups over all of its records.
 */
package edu.renmefen.jlibx.dnc;

import edu.renmefen.jlibx.vpf.AbstractRecord;
import edu.renmefen.jlibx.vpf.AbstractTable;
import edu.renmefen.jlibx.vpf.VPFRandomAccessFile;

import java.util.Iterator;

public class RoutelJoinTable
extends AbstractTable
{

  public RoutelJoinTable(String fullPath)
  throws java.io.IOException
  {
    super(fullPath);
  }

  /**
   * Scans every record and returns the first one that matches both the tile id and the edge id.
   * When none matches it throws NoSuchElementException, which RouteProvider catches to skip that
   * edge.
   */
  public Record getRecordByTileAndEdgeID(short tileID, int edgeID)
  throws java.util.NoSuchElementException
  {
    Iterator iterator = iterator();
    while (iterator.hasNext())
    {
      Record rec = (Record)iterator.next();
      if 
      (
        rec.edgeID == edgeID 
          && rec.tileID == tileID
      )
      {
        return(rec);
      }
    }
    throw new java.util.NoSuchElementException(
      "Could not find (tile="+tileID+",edge="+edgeID+") in "
        +getFullPath()+"."
    );
  }

  /**
   * Collects every record with this routel id, in file order; an id with no records gives an empty
   * list.
   */
  public java.util.ArrayList getRecordsForRoutelID(int routelID)
  {
    java.util.ArrayList list = new java.util.ArrayList(50);
    Iterator records = iterator();
    while (records.hasNext())
    {
      Record r = (Record)records.next();
      if (r.routelID == routelID)
        list.add(r);
    }
    list.trimToSize();
    return(list);
  }

  @Override
  public AbstractRecord readNextRecord(VPFRandomAccessFile file)
  throws java.io.IOException, java.util.NoSuchElementException
  {
    try
    {
      // Each record is an int id, an int routel id, a short tile id and an int edge id, read in
      // that order; reaching end of file mid-record becomes NoSuchElementException.
      int id = file.readInt();
      int rlID = file.readInt();
      short tileID  = file.readShort();
      int edgeID = file.readInt();
      return(new Record(id,rlID,tileID,edgeID));
    }
    catch (java.io.EOFException eof)
    {
      throw new java.util.NoSuchElementException(
        "End of data reached in "+file.toString()
      );
    }
  }

  public static final class Record
  extends AbstractRecord
  {

    public final int routelID;
    public final short tileID;
    public final int edgeID;

    public Record(int id, int roID, short tileID, int edgeID)
    {
      super(id);
      this.routelID = roID;
      this.tileID = tileID;
      this.edgeID = edgeID;
    }
  }
  
}
