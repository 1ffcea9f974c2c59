package edu.renmefen.jlibx.vpf;

import edu.renmefen.jlib.io.BufferedRandomAccessFile;
import edu.renmefen.jlib.math.PrimitiveMath;

import java.io.DataInput;
import java.io.File;
import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * <code>VPFRandomAccessFile</code> wraps a BufferedRandomAccessFile and implements java.io.DataInput to provide features pertinent to reading Vector Product Format files.
 *
 */
public class VPFRandomAccessFile implements DataInput
{ 
  //---------------------------------------------------------------------------
  //  Private Constants
  //---------------------------------------------------------------------------
  
  // least significant byte (LSB) first = Intel byte ordering
  private static final boolean LEAST_SIGNIFICANT_BYTE_FIRST = true;
  // most significant byte (MSB) first = Motorola byte ordering
  private static final boolean MOST_SIGNIFICANT_BYTE_FIRST = false;
  
  //---------------------------------------------------------------------------
  //  Attributes
  //---------------------------------------------------------------------------
  
  private String path  = null;
  /**
   * Underlying reader; every read and seek goes through it, so its file pointer is the position of
   * this object.
   */
  private BufferedRandomAccessFile file = null;
               
  /**
   * Holds one of the two constants above once init returns, and decides whether checkArray
   * reverses multi-byte values.
   */
  private boolean byteOrder;
  /**
   * Value of the leading 4-byte length field, decoded in the file's own byte order.
   */
  private int headerSize;
  
  
  /**
   *  Create a VPFRandomAccessFile opening the file at the given File path.
   *  @param  file  File handle to open
   *  @throws IOException
   */
  public VPFRandomAccessFile(File file) throws IOException  
  {
    // Resolving the canonical path can itself throw IOException before any file is opened.
    this(file.getCanonicalPath());
  }//end constructor(File)
  
  
  /**
   *  Create a VPFRandomAccessFile opening the file at the given path.
   *  @param  path  path to file to open
   *  @throws IOException
   */
  public VPFRandomAccessFile(String path) throws IOException  
  {
    // Kept so checkCount can measure the file length on each call.
    this.path = path;
    file = new BufferedRandomAccessFile(path, "r");  
    try
    {
      init();
    }
    catch (IOException | VPFFormatError e)
    {
      file.close();
      throw e;
    }
  }//end constructor(String)
  
  
  
  /**
   *  Initialize an open VPFRandomAccessFile by reading the standard VPF file header information.
   *  This method is called automatically by the class's constructors.<br>
   *  <br>
   *  This method retrieves the header size and byte ordering from the VPF
   *  file.  This method then moves to the end of the header and just before
   *  the first record in the file, if possible.<br>
   *  <br>
   *  This method should only be called a second time if an IOException is 
   *  thrown the first time, resulting in an incomplete initialization.
   */
  protected void init() throws IOException
  {
    // The first four bytes hold the header length, but their order is unknown until the next byte
    // is read, so they are held raw.
    byte [] hdrSz = new byte[4];
    readFully(hdrSz);
  	
    // The fifth byte names the byte order of every multi-byte value that follows.
    char endian = (char)readUnsignedByte();
  	
    switch (endian)
    {
  		case 'L':
  		  byteOrder = LEAST_SIGNIFICANT_BYTE_FIRST; 
  		  break;
  		
  		case 'M':
  		  byteOrder = MOST_SIGNIFICANT_BYTE_FIRST;
  		  break;
  		
  		default:  // unknown/corrupted header in file
  		  // Any byte other than 'L' or 'M' aborts construction, because no number after this can
  		  // be decoded.
  		  throw new VPFFormatError("Unknown endian type: "+endian);
    }//end switch

    // The length bytes are reversed only after the order is known, so toInt always receives
    // most-significant-first bytes.
    if (byteOrder == LEAST_SIGNIFICANT_BYTE_FIRST)
    {
      PrimitiveMath.swapInPlace(hdrSz); 
	}

	headerSize = PrimitiveMath.toInt(hdrSz);

    // skip past the header and its terminating character, positioning
    // at the beginning of the first row
    
    try
    {
      // The 4 skips the length field itself; for example a headerSize of 100 places the first row
      // at offset 104.
      seek(headerSize + 4);
    }
    catch (UnsupportedOperationException uoe)
    {
      seek(headerSize + 3);
    }
  }//end init
  
  
  /**
   *  Set the position for the next read in the file.<br>
   *  <br>
   *  This method delegates to the underlying BufferedRandomAccessFile's seek.
   *  @param  offset  The offset in bytes where the next operation will begin reading
   *  @throws IOException
   */
  public void seek(long offset) throws IOException
  {
    // Offsets count from the start of the file, header included.
    file.seek(offset);
  }//end seek(long position)


  /**
   *  Reads bytes from the file starting at the current file pointer into the byte array.
   *  @param  b  byte array to store input
   *  @throws IOException
   */
  public void readFully(byte b[]) throws java.io.IOException
  {
    file.readFully(b);
  }//end readFully(byte[])


  /**
   *  Reads length bytes from the file into the given buffer.
   *  @param  b  the buffer into which the data is read.
   *  @param  offset  the start offset of the data.
   *  @param  length  the number of bytes to read.
   *  @throws IOException
   */
  public void readFully(byte b[], int offset, int length) throws java.io.IOException
  {
    file.readFully(b, offset, length);
  }//end readfully(byte[], int, int)
  
  
  /**
   *  Makes an attempt to skip over n bytes of data from the input stream.
   *  @param  n  the number of bytes to skip
   *  @return  the actual number of bytes skipped
   *  @throws IOException
   */
  public int skipBytes(int n) throws IOException
  {
    // May skip fewer than n bytes; callers must use the returned count.
    return file.skipBytes(n);
  }//end skipBytes(int)
  
  
  /**
   *  Reads a <code>boolean</code> from this file.
   *  This method reads a single byte from the file, 
   *  starting at the current file pointer. A value of <code>0</code> 
   *  represents <code>false</code>. Any other value represents 
   *  <code>true</code>.
   *  @return  the <code>boolean</code> value read.
   *  @throws  IOException
   */
  public boolean readBoolean() throws IOException
  {
    return file.readBoolean();
  }//end readBoolean()
  
  
  /**
   *  Reads a signed 16-bit number from this file. This method reads two
   *  bytes from the file, starting at the current file pointer, and
   *  interprets them according to the file's byte order.
   *  @return  the next two bytes of this file, interpreted as
   *           a signed 16-bit number.
   *  @throws  IOException
   */
  public short readShort() throws IOException
  {
    // A fresh array per call, because checkArray reverses it in place.
    byte [] b = new byte[2];
    readFully(b);
    return PrimitiveMath.toShort(checkArray(b));
  }//end readShort()
  
  
  /**
   *  Reads a signed 32-bit integer from this file.
   *  This method reads 4 
   *  bytes from the file, starting at the current file pointer, and
   *  interprets them according to the file's byte order.
   *  @return the next four bytes of this file, interpreted as an
   *          <code>int</code>.
   *  @throws  IOException
   */
  public int readInt() throws IOException
  {
    byte [] b = new byte[4];
    readFully(b);
    return PrimitiveMath.toInt(checkArray(b));
  }//end readInt()
  
  
  /**
   *  Reads a signed 64-bit integer from this file. This method reads eight
   *  bytes from the file, starting at the current file pointer, and
   *  interprets them according to the file's byte order.
   *  @return the next eight bytes of this file, interpreted as a
   *          <code>long</code>.
   *  @throws  IOException
   */
  public long readLong() throws IOException
  {
    byte [] b = new byte[8];
    readFully(b);
    return PrimitiveMath.toLong(checkArray(b));
  }//end readLong()


  /**
   *  Reads a <code>float</code> from this file.  A
   *  <code>float</code> is represented
   *  by a 32-bit IEEE-compliant single precision 
   *  floating point number.  This method reads four bytes from
   *  the file, starting at the current file pointer, and
   *  interprets them according to the file's byte order.
   *  @return  the next four bytes of this file, interpreted as a
   *          <code>float</code>.
   *  @throws  IOException
   */
  public float readFloat() throws IOException
  {
    byte [] b = new byte[4];
    readFully(b);
    return PrimitiveMath.toFloat(checkArray(b));
  }//end readFloat()


  /**
   *  Reads a <code>double</code> from this file.  A
   *  <code>double</code> is represented
   *  by a 64-bit IEEE-compliant <code>double</code> precision 
   *  floating point number.  This method reads eight
   *  bytes from the file, starting at the current file pointer, and
   *  interprets them according to the file's byte order.
   *  @return  the next eight bytes of this file, interpreted as a
   *           <code>double</code>.
   *  @throws  IOException
   */
  public double readDouble() throws IOException
  {
    byte [] b = new byte[8];
    readFully(b);
    return PrimitiveMath.toDouble(checkArray(b));
  }//end readDouble()
  

  //---------------------------------------------------------------------------
  //  Primitive Class Reading
  //---------------------------------------------------------------------------
  
  
  public byte readByte() throws IOException
  {
    return file.readByte();
  }//end readByte()
  
  public int readUnsignedByte() throws IOException
  {
    return file.readUnsignedByte();
  }
  
  
  /**
   *  Reads an unsigned 16-bit number from this file.
   *  <code>0</code> - <code>65535</code>. This method reads two
   *  bytes from the file, starting at the current file pointer.
   *  @return  the next two bytes of this file, interpreted as
   *           an unsigned 16-bit number.
   *  @throws  IOException
   */
  public int readUnsignedShort() throws IOException
  {    
    byte [] b = new byte[2];
    readFully(b);
    // Result is 0 to 65535 and never negative, unlike readShort.
    return PrimitiveMath.toIntFromUnsignedShort(checkArray(b));
  }//end readUnsignedShort()
  
  
  public char readByteChar() throws IOException
  {
    // One byte widened to a char 0 to 255, with no charset decoding.
    return (char)readUnsignedByte();
  }//end readByteChar()
  
  
  public char readChar() throws IOException
  {
    // Two bytes in the file's byte order, unlike readByteChar which reads one.
    return (char)readUnsignedShort();
  }//end readChar()
  
 
  public String readLine() throws IOException
  {
    // Throws an unchecked exception rather than IOException, so DataInput callers are not warned
    // by the signature.
    throw new UnsupportedOperationException("This is just not implemented yet.");
  }//end readLine()
  
  
  /**
   *  Reading UTF strings is not supported.
   *  @return  never returns normally
   *  @throws UnsupportedOperationException always
   */
  public String readUTF() throws IOException
  {
    throw new UnsupportedOperationException("This is just not implemented yet.");
  }//end readUTF() 
  
  
  /**
   *  Reads the String contents of a fixed length string from the file,
   *  creates said string, and trims any leading/trailing whitespace.  
   *  In order to make the "fixed length" behavior possible, this
   *  implementation assumes any characters found past an element
   *  of value zero are meant to be there.  <br>
   *  <p>This class may need to be amended to handle 16-bit (either byte
   *  ordering) or 32-bit (any byte ordering) character encoding.
   *  @param  size  number of bytes to read
   *  @return  String matching given size
   *  @throws IOException
   */
  public String readFixedLengthString(int size) throws IOException
  { 
    // Rejects a negative size or one larger than the whole file before the buffer is sized from
    // it.
    checkCount(size, 1);
    StringBuffer buffer = new StringBuffer(size);
    for (int i = size; i > 0; i--)
      buffer.append((char)file.readUnsignedByte());
    // trim removes every char at or below a space, including NUL, so "AB\0\0" becomes "AB"; zero
    // bytes between other characters stay. A size of 0 gives "".
    return buffer.toString().trim();    
  }//end readFixedLengthString(int)
  
  
  /**
   *  Reads the contents of a variable length string from the file,
   *  creates said string, and trims any leading/trailing whitespace.  
   *  <p>This class may need to be amended to handle 16-bit (either byte
   *  ordering) or 32-bit (any byte ordering) character encoding.
   *  @return  String with specified by read contents
   *  @throws IOException
   */
  public String readVariableLengthString() throws IOException
  {
    // The 4-byte count is decoded in the file's byte order, then that many single-byte characters
    // follow.
    int size = readInt();
    return readFixedLengthString(size);
  }//end readVariableLengthString()


  /**
   *  Reads a Coordinate from the file.
   *  @return  coordinate
   *  @throws IOException
   */
  public Coordinate readCoordinate() throws IOException
  {
    // Java evaluates arguments left to right, so the first float in the file becomes the first
    // constructor argument.
    return new Coordinate(readFloat(), readFloat());
  }//end readCoordinate()
  
  
  /**
   *  Reads a fixed length array of Coordinates from the file.
   *  @param  size  number of coordinates to read
   *  @return  coordinate array
   *  @throws IOException
   */
  public Coordinate [] readFixedLengthCoordinateArray(int size) throws IOException
  {
    // Each coordinate takes two 4-byte floats, hence 8 bytes per element; a size of 0 gives an
    // empty array.
    checkCount(size, 8);
    Coordinate [] coords = new Coordinate[size];
    for (int i=0; i<size; i++)
      coords[i] = readCoordinate();
    return coords;
  }//end readFixedLengthCoordinateArray(int)
  
  
  /**
   *  Reads all declared Coordinates from the file.
   *  First, an integer is read from the file, and then 
   *  readFixedLengthCoordinateArray(int) is used to read the
   *  coordinates from the file.
   *  @return  coordinate array
   *  @throws IOException
   */
  public Coordinate [] readVariableLengthCoordinateArray() throws IOException
  {
    int size = readInt();
    return readFixedLengthCoordinateArray(size);
  }//end readVariableLengthCoordinateArray()
  
  
  /**
   *  Reads a CrossTileID from the file at the current position.
   *  Reading is delegated to CrossTileID.readCrossTileID.
   *  @return CrossTileID read from the file
   *  @throws IOException
   */
  public CrossTileID readCrossTileID() throws IOException
  {
    // Passes this reader so the ID is decoded with the same position and byte order.
    return CrossTileID.readCrossTileID(this);
  }//end readCrossTileID()
  
  
  /**
   *  End access to the file.
   *  @throws IOException
   */
  public void close() throws IOException
  {
    file.close();
  }//end close()
  
  
  /**
   *  Reads a Column header from a Table Header or Relation Set Header.
   *  <br>
   *  A column header consists of name=type,length,key,description, optionally
   *  followed by further comma-terminated fields, and ends with a colon (:).
   *  Examples:
   *  <ul>
   *    <li>Id=I,4,K,"Identification",:
   *    <li>LEFT_FACE=I,4,N,"L/F face ID",Left_f,:
   *    <li>OVL_AREA=F,8,N,"area",:
   *  </ul>
   *  If the next character is a semicolon (;), the section has ended and
   *  a NoSuchElementException is thrown.
   *  @return Column contained in the column header
   *  @throws NoSuchElementException
   *  @throws IOException
   */
  public Column readColumn() throws NoSuchElementException, IOException
  {
    // sanity check: do not attempt to read column if it's a section end
    char next = readByteChar();
    // The ';' byte is already consumed when the exception is thrown, so the pointer sits just past
    // the section end.
    if (next == ';')
      throw new NoSuchElementException();
    
    // not a section end, so read in the rest of this column descriptor
    String columnDef = next+readStringUntil(':');

    // parse column
    StringTokenizer st = new StringTokenizer(columnDef, "=,:", true);
    
    // Delimiters come back as tokens, so each check confirms the separator between fields.
    // Interned so repeated names across headers share one instance.
    String name = st.nextToken().intern();
    // A header with too few fields makes nextToken throw NoSuchElementException, the same
    // exception that marks a section end.
    check(st.nextToken(), "=");

    String type = st.nextToken().intern();
    check(st.nextToken(), ",");

    // An empty field such as ",," yields no empty token, so the next separator is taken as the
    // value and the following check fails.
    String length = st.nextToken(); 
    check(st.nextToken(), ",");

    String key = st.nextToken().intern();
    check(st.nextToken(), ",");
  
    String description = st.nextToken();
    // readStringUntil has removed the closing ':', so the last field of a well-formed header is
    // followed by ','.
    check(st.nextToken(), ",");

    // Each optional field is read only while tokens remain and must also be followed by a ','.
    String vdt = null;
    if (st.hasMoreTokens())
    {
      vdt = st.nextToken();
      check(st.nextToken(), ",");
    }

    String tin = null;
    if (st.hasMoreTokens())
    {
      tin = st.nextToken();
      check(st.nextToken(), ",");
    }

    String cnt = null;
    if (st.hasMoreTokens())
    {
      cnt = st.nextToken();
      check(st.nextToken(), ",");
    }

    return new Column(name, type, length, key, description, vdt, tin, cnt);
  }//end readColumn()


  /**
   *  If the string received is equal to the given string, parsing can continue.
   *  If not, parsing should be halted.
   *  @param  received  string being parsed
   *  @param  expected  expected string to be seen while parsing continues 
   *  @throws VPFFormatError
   */
  private void check(String received, String expected) throws VPFFormatError
  {
    // Tokens from StringTokenizer are never null, so received can be dereferenced.
    if (!received.equals(expected))
      throw new VPFFormatError("Received "+received+", expected "+ expected+".");
  }//end check(String, String)


  /**
   *  Reads data from the file and returns the available data as a String.
   *  The terminating character is consumed, but not returned.
   *  This method is only concerned with byte-displayable characters, and
   *  the behavior of the method will be unspecified if the file at this
   *  position is storing other forms.
   *  @param  stopChar  stop reading from the file if this character is reached
   *  @throws IOException
   *  @return String read from the file.
   */
  public String readStringUntil(char stopChar) throws java.io.IOException
  {
    StringBuffer sb = new StringBuffer();
    char ch = readByteChar();
    // If stopChar never appears, the loop ends only when a read throws.
    while (ch!=stopChar)
    {
      sb.append(ch);
      ch = readByteChar();
    }
    // The stop character is consumed and not included; surrounding whitespace is trimmed.
    return sb.toString().trim().intern();
  }//end readStringUntil(char)


  /**
   *  Determines if the byte-order of byte  
   *  arrays read should be swapped.
   *  @param  b  byte array to swap
   *  @return  data with bytes swapped based on byte order
   */  
  private byte [] checkArray(byte [] b)
  {
    // Reverses the caller's array in place and returns the same array, not a copy.
    if(byteOrder == LEAST_SIGNIFICANT_BYTE_FIRST) 
    {
      PrimitiveMath.swapInPlace(b); 
    }
    return b;
  }//end checkArray()


  /**
   *  Ensures an element count is not negative and does not describe more
   *  data than the file can hold.
   *  @param  count  number of elements to read
   *  @param  bytesPerElement  number of bytes each element occupies in the file
   *  @throws IOException
   */
  private void checkCount(int count, int bytesPerElement) throws IOException
  {
    // The product is widened to long so a count such as 300,000,000 times 8 cannot overflow int.
    // File.length gives 0 for a missing file, so any positive count then fails.
    if (count < 0 || (long)count * bytesPerElement > new File(path).length())
      throw new VPFFormatError("Invalid element count: "+count);
  }//end checkCount(int, int)

}//end VPFRandomAccessFile
