/*
 * Reads records of the routel line feature table, whose fixed layout gives each route line an id,
 * a FACC code, a name, a description, and depth and bearing attributes. RouteProvider fetches
 * records here by the routel id taken from the join table.
 */
package edu.renmefen.jlibx.dnc;

import edu.renmefen.jlibx.vpf.AbstractRecord;
import edu.renmefen.jlibx.vpf.LineFeatureTable;
import edu.renmefen.jlibx.vpf.VPFRandomAccessFile;

public class RoutelTable
extends LineFeatureTable
{

  public RoutelTable(String fullPath)
  throws java.io.IOException
  {
    super(fullPath);
  }

  @Override
  public AbstractRecord readNextRecord(VPFRandomAccessFile file)
  throws java.io.IOException, java.util.NoSuchElementException
  {
    try
    {
      // The twelve fields are read in file order: an int id, then shorts and floats with fixed
      // strings of 5, 11, 255, 30 and 70 characters between them. Changing any width would shift
      // every later field. Reaching end of file mid-record becomes NoSuchElementException.
      int id = file.readInt();
      String faccCode = file.readFixedLengthString(5);
      short atn = file.readShort();
      String brr = file.readFixedLengthString(11);
      float brs = file.readFloat();
      String dan = file.readFixedLengthString(255);
      String drp = file.readFixedLengthString(30);
      short exs = file.readShort();
      short hdi = file.readShort();
      float hdp = file.readFloat();
      String nam = file.readFixedLengthString(70);
      short rtt = file.readShort();
      return(new Record(id,faccCode,atn,brr,brs,dan,drp,exs,hdi,hdp,nam,rtt));
    }
    catch (java.io.EOFException eof)
    {
      throw new java.util.NoSuchElementException(
        "End of data reached in "+file.toString()
      );
    }
  }

  /**
   * Holds one record's values; dan is stored as description, drp as descriptionOfReferencePoint,
   * nam as name and rtt as intendedUse.
   */
  public static final class Record
  extends AbstractRecord
  {

    public final String faccCode;
    public final short aidsToNavigation;
    public final String bearingAndReciprocalCategory;
    public final float bearingFromSeaward;
    public final String description;
    public final String descriptionOfReferencePoint;
    public final short existenceCategory;
    public final short hydrographicDepthInformation;
    public final float hydrographicDepth;
    public final String name;
    public final short intendedUse;

    public Record(
      int id, 
      String faccCode,
      short atn,
      String brr,
      float brs,
      String dan,
      String drp,
      short exs,
      short hdi,
      float hdp,
      String name,
      short intendedUse
    )
    {
      super(id);
      this.faccCode = faccCode;
      this.aidsToNavigation = atn;
      this.bearingAndReciprocalCategory = brr;
      this.bearingFromSeaward = brs;
      this.description = dan;
      this.descriptionOfReferencePoint = drp;
      this.existenceCategory = exs;
      this.hydrographicDepthInformation = hdi;
      this.hydrographicDepth = hdp;
      this.name = name;
      this.intendedUse = intendedUse;
    }
  }
  
}
