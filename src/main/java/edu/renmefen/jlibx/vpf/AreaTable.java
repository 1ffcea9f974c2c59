/*
 * Loads an area table in which each row pairs an area id with an int pointer to its ring.
 */
package edu.renmefen.jlibx.vpf;

import java.io.EOFException;
import java.io.IOException;
import java.util.NoSuchElementException;

public class AreaTable extends AbstractTable
{
    public AreaTable (String path) throws IOException {
        super(path);
    }
    
    public AbstractRecord readNextRecord (VPFRandomAccessFile file)
        throws IOException, NoSuchElementException
    {
        // An EOFException anywhere in the row, even after the id was read, ends the table, so a
        // truncated final row is dropped rather than reported.
        try {
            int id = file.readInt();
            int ringPtr = file.readInt();
            return new Record (id,ringPtr);
        }
        catch (EOFException eof) {
            throw new NoSuchElementException("End of data reached in "+
                                             file.toString());
        }
    }
    
    public final static class Record extends AbstractRecord {
        public final int ringPointer;
        public Record (int id, int ringPointer) {
            super(id);
            this.ringPointer = ringPointer;
        }
    }
}
