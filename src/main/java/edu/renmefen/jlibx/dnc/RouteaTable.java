/*
 * Reads records of an area feature table with a fixed layout, each holding an id, a 5-character
 * FACC code, hdi, hdp and rtt.
 */
package edu.renmefen.jlibx.dnc;

import edu.renmefen.jlibx.vpf.AbstractRecord;
import edu.renmefen.jlibx.vpf.AreaFeatureTable;
import edu.renmefen.jlibx.vpf.VPFRandomAccessFile;

public class RouteaTable
extends AreaFeatureTable
{

  public RouteaTable(String fullPath)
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
      // Fields are read in file order. Reaching end of file anywhere in a record is turned into
      // NoSuchElementException, so a partial last record ends iteration instead of raising an
      // IOException.
      int id = file.readInt();
      String faccCode = file.readFixedLengthString(5);
      short hdi = file.readShort();
      float hdp = file.readFloat();
      short rtt = file.readShort();
      return(new Record(id,faccCode,hdi,hdp,rtt));
    }
    catch (java.io.EOFException eof)
    {
      throw new java.util.NoSuchElementException(
        "End of data reached in "+file.toString()
      );
    }
  }

  /**
   * Immutable values of one record; rtt is stored as intendedUse, hdi as
   * hydrographicDepthInformation and hdp as hydrographicDepth.
   */
  public static final class Record
  extends AbstractRecord
  {

    public final String faccCode;
    public final short hydrographicDepthInformation;
    public final float hydrographicDepth;
    public final short intendedUse;

    public Record(
      int id, 
      String faccCode,
      short hdi,
      float hdp,
      short intendedUse
    )
    {
      super(id);
      this.faccCode = faccCode;
      this.hydrographicDepthInformation = hdi;
      this.hydrographicDepth = hdp;
      this.intendedUse = intendedUse;
    }
  }
  
}
