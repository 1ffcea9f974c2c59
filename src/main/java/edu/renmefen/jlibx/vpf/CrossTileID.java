/*
 * Reference to a feature that may lie in another tile, decoded from a compact form in which one
 * key byte sets the width of each of four integer parts.
 */
package edu.renmefen.jlibx.vpf;

import java.io.IOException;

public class CrossTileID
{
    public final int id;
    public final int tileID;
    public final int externalID;
    public final int reserved;
    
    public CrossTileID (int id, int tileID, int externalID, int reserved) {
        this.id = id;
        this.tileID = tileID;
        this.externalID = externalID;
        this.reserved = reserved;
    }
    
    /**
     * Shows id, tileID and externalID; reserved is not printed.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer(25);
        buffer.append("(");
        buffer.append(this.id).append(",");
        buffer.append(this.tileID).append(",");
        buffer.append(this.externalID).append(")");
        return buffer.toString();
    }
    
    public static CrossTileID readCrossTileID (VPFRandomAccessFile file)
        throws IOException
    {
        // Each 2-bit field selects a width: 0 means absent (-1), 1 an unsigned byte, 2 a signed
        // short and 3 an int. For example, key 0xE4 (11 10 01 00) gives an int id, a short tileID,
        // a one-byte externalID and no reserved part, 8 bytes with the key. Masking with 3 after
        // each shift drops the sign bits of the signed byte.
        byte key = file.readByte();
        int idKey = (key >> 6) & 3;                 // Mask with 00000011
        int tileIDKey = (key >> 4) & 3;             // Mask with 00000011
        int extIDKey = (key >> 2) & 3;              // Mask with 00000011
        int reservedKey = (key >> 0) & 3;           // Mask with 00000011
        int id = readValue (file, idKey);
        int tileID = readValue (file, tileIDKey);
        int extID = readValue (file, extIDKey);
        int reserv = readValue (file, reservedKey);
        return new CrossTileID (id,tileID,extID,reserv);
    }

    private static int readValue (VPFRandomAccessFile file, int key)
        throws IOException
    {
        switch (key) {
        case 0:
            return -1;
        case 1:
            return file.readUnsignedByte();
        case 2:
            return file.readShort();
        case 3:
            return file.readInt();
        default:
            throw new VPFFormatError("Unexpected key value: "+key);
        }
    }
}
