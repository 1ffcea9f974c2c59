/*
 * Loads the edge bounding rectangle table, one box per edge id, and stores each row as a
 * RectangleRecord.
 */
package edu.renmefen.jlibx.vpf;

import java.io.EOFException;
import java.io.IOException;
import java.util.NoSuchElementException;

public class EdgeBoundingRectangle extends AbstractTable
{
    public EdgeBoundingRectangle (String path) throws IOException {
        super(path);
    }
    
    public AbstractRecord readNextRecord (VPFRandomAccessFile file)
        throws IOException, NoSuchElementException
    {
        try {
            int id = file.readInt();
            float xmin = file.readFloat();
            float ymin = file.readFloat();
            float xmax = file.readFloat();
            float ymax = file.readFloat();
            // Reorders the file's xmin, ymin, xmax, ymax into ymin, xmin, ymax, xmax for the
            // RectangleRecord constructor.
            return new RectangleRecord (id, ymin, xmin, ymax, xmax);
        }
        catch (EOFException eof) {
            throw new NoSuchElementException("End of data reached in "+
                                             file.toString());
        }
    }    
}
