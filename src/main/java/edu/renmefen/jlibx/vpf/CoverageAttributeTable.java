/*
 * Loads the coverage attribute table, which lists coverages, each with a name, a description and a
 * level. Each row can open the value description tables in its coverage's subdirectory. Rows are
 * inner-class instances tied to the table that read them, and they use it to build those paths.
 */
package edu.renmefen.jlibx.vpf;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.util.NoSuchElementException;

public class CoverageAttributeTable extends AbstractTable
{

    public CoverageAttributeTable(String path)
        throws IOException
    {
        super(path);
    }
    
    public AbstractRecord readNextRecord (VPFRandomAccessFile file)
        throws IOException, NoSuchElementException
    {
        try {
            // Row layout: an int id, an 8-character coverage name, a 50-character description and
            // an int level.
            int id = file.readInt();
            String coverageName = file.readFixedLengthString(8);
            String description = file.readFixedLengthString(50);
            int level = file.readInt();
            return new Record (id, coverageName, description, level);
        }
        catch (EOFException eof) {
            throw new NoSuchElementException("End of data reached in "+
                                             file.toString());
        }
    }
    
    /**
     * Not static, so each Record holds its enclosing table and must be created through a table
     * instance, as readNextRecord does.
     */
    public final class Record extends AbstractRecord
    {
        /**
         * Caches, filled on first use; being private, they are not listed by
         * AbstractRecord.toString, which shows only public fields.
         */
        private CharacterValueDescriptionTable charVDT = null;
        private IntegerValueDescriptionTable intVDT = null;
        public final String coverageName;
        public final String description;
        public final int level;
        public Record (int id, String coverageName, String description,
                       int level)
        {
            super(id);
            this.coverageName = coverageName;
            this.description = description;
            this.level = level;
        }
        
        /**
         * Loaded lazily, once per row. The path joins the table's directory, the coverage name and
         * char.vdt with the platform separator; for example, "/lib" and "hydro" give
         * "/lib/hydro/char.vdt" on Unix. A failed load throws and leaves the cache null, so the
         * next call tries again.
         */
        public CharacterValueDescriptionTable getCharacterValueDescriptionTable()
            throws IOException
        {
            if (this.charVDT == null) {
                StringBuffer path = new StringBuffer (50);
                path.append(CoverageAttributeTable.this.getPath());
                path.append(File.separator);
                path.append(this.coverageName);
                path.append(File.separator);
                path.append ("char.vdt");
                this.charVDT = new CharacterValueDescriptionTable(path.toString());
            }
            return this.charVDT;
        }
        
        /**
         * Same lazy, cached scheme as getCharacterValueDescriptionTable, for int.vdt.
         */
        public IntegerValueDescriptionTable getIntegerValueDescriptionTable()
            throws IOException
        {
            if (this.intVDT == null) {
                StringBuffer path = new StringBuffer (50);
                path.append(CoverageAttributeTable.this.getPath());
                path.append(File.separator);
                path.append(this.coverageName);
                path.append(File.separator);
                path.append ("int.vdt");
                this.intVDT = new IntegerValueDescriptionTable(path.toString());
            }
            return this.intVDT;
        }
    }


}
