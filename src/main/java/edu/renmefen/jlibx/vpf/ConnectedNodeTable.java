/*
 * Loads a connected node table, in which each row holds a node id, the id of its first edge and
 * the node's coordinate.
 */
package edu.renmefen.jlibx.vpf;

import java.io.EOFException;
import java.io.IOException;
import java.util.NoSuchElementException;

public class ConnectedNodeTable extends AbstractTable
{
    public ConnectedNodeTable (String path) throws IOException {
        super(path);
    }
    
    public AbstractRecord readNextRecord (VPFRandomAccessFile file)
        throws IOException, NoSuchElementException
    {
        // Row layout: an int id, an int first edge, then one coordinate. An EOFException at any
        // point ends the table, so a truncated final row is dropped.
        try {
            int id = file.readInt();
            int firstEdge = file.readInt();
            Coordinate coord = file.readCoordinate();
            return new Record (id,firstEdge,coord);
        }
        catch (EOFException eof) {
            throw new NoSuchElementException("End of data reached in "+
                                             file.toString());
        }
        
    }

    public final static class Record extends AbstractRecord {
        public final int firstEdge;
        public final Coordinate coordinate;
        public Record (int id, int firstEdge, Coordinate coordinate) {
            super(id);
            this.firstEdge = firstEdge;
            this.coordinate = coordinate;
        }
    }
}
