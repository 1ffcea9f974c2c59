/*
 * Loads the edge table. Each row links an edge to its start and end nodes, to the faces and edges
 * on its right and left as cross-tile ids, and to its line of coordinates. The table also opens
 * the matching edge bounding rectangle table from the same directory.
 */
package edu.renmefen.jlibx.vpf;

import java.io.EOFException;
import java.io.IOException;
import java.util.NoSuchElementException;

public class EdgeTable extends AbstractTable
{
    public EdgeTable (String path) throws IOException {
        super(path);
    }
    
    public AbstractRecord readNextRecord (VPFRandomAccessFile file)
        throws IOException, NoSuchElementException
    {
        // Row layout: an int id, an int start node, an int end node, four cross-tile ids (right
        // face, left face, right edge, left edge), then a variable-length coordinate array. Each
        // cross-tile id carries its own key byte, so rows vary in size; an EOFException anywhere
        // ends the table.
        try {
            int id = file.readInt();
            int startNode = file.readInt();
            int endNode = file.readInt();
            CrossTileID rightFace = file.readCrossTileID();
            CrossTileID leftFace = file.readCrossTileID();
            CrossTileID rightEdge = file.readCrossTileID();
            CrossTileID leftEdge = file.readCrossTileID();
            Coordinate[] coords = file.readVariableLengthCoordinateArray();
            return new Record (id, startNode, endNode, rightFace, leftFace,
                               rightEdge, leftEdge, coords);
        }
        catch (EOFException eof) {
            throw new NoSuchElementException("End of data reached in "+
                                             file.toString());
        }
    }
    
    public EdgeBoundingRectangle getEdgeBoundingRectangle() throws IOException
    {
        // If no file named "ebr." exists, the AbstractTable constructor retries without the
        // trailing period, so a file named "ebr" is also found. Each call loads a new table.
        String ebrPath = VPFUtility.buildPath(this.getPath(),"ebr.",null);
        return new EdgeBoundingRectangle (ebrPath);
    }
    
    public final static class Record extends AbstractRecord {
        public final int startNode;
        public final int endNode;
        public final CrossTileID rightFace;
        public final CrossTileID leftFace;
        public final CrossTileID rightEdge;
        public final CrossTileID leftEdge;
        public final Coordinate[] coords;
        public Record (int id, int startNode, int endNode,
                       CrossTileID rightFace, CrossTileID leftFace,
                       CrossTileID rightEdge, CrossTileID leftEdge,
                       Coordinate[] coords)
        {
            super(id);
            this.startNode = startNode;
            this.endNode = endNode;
            this.rightFace = rightFace;
            this.leftFace = leftFace;
            this.rightEdge = rightEdge;
            this.leftEdge = leftEdge;
            this.coords = coords;
        }
    }
}
