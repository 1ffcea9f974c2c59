/*
 * Loads a character value description table, where each row maps a feature table, an attribute and
 * a coded value to a text description. Description lookups are answered by a linear scan over the
 * loaded rows.
 */
package edu.renmefen.jlibx.vpf;

import java.io.EOFException;
import java.io.IOException;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class CharacterValueDescriptionTable extends AbstractTable
{
    public CharacterValueDescriptionTable (String path) throws IOException {
        super(path);
    }
    
    /**
     * Returns the first row in file order whose value and attribute match by equals. featureTable
     * is not compared, so equal attribute and value pairs from different feature tables resolve to
     * whichever comes first. Throws NoSuchElementException when no row matches.
     */
    public Record getRecordByAttributeValue (String attribute, String value)
        throws NoSuchElementException
    {
        Iterator i = this.iterator();
        while (i.hasNext()) {
            Record r = (Record)i.next();
            if (r.value.equals(value) && r.attribute.equals(attribute)) {
                return r;
            }
        }
        throw new NoSuchElementException("Could not find description for "+
                                         attribute+":"+value+" in "+
                                         this+".");
    }
    
    /**
     * Delegates to getRecordByAttributeValue, so a missing pair throws NoSuchElementException
     * instead of returning null.
     */
    public String getDescription (String attribute, String value)
        throws NoSuchElementException
    {
        Record rec = getRecordByAttributeValue (attribute, value);
        return rec.description;
    }
    
    public AbstractRecord readNextRecord (VPFRandomAccessFile file)
        throws IOException, NoSuchElementException
    {
        // Row layout: an int id, then fixed-length strings of 12, 10, 5 and 50 characters for
        // feature table, attribute, value and description. An EOFException anywhere in the row
        // ends the table.
        try {
            int id = file.readInt();
            String featureTable = file.readFixedLengthString(12);
            String attribute = file.readFixedLengthString(10);
            String value = file.readFixedLengthString(5);
            String description = file.readFixedLengthString(50);
            return new Record (id,featureTable,attribute,value,description);
        }
        catch (EOFException eof) {
            throw new NoSuchElementException("End of data reached in "+
                                             file.toString());
        }
    }
    
    public final static class Record extends AbstractRecord {
        public final String featureTable;
        public final String attribute;
        public final String value;
        public final String description;
        public Record (int id, String featureTable, String attribute,
                       String value, String description)
        {
            super(id);
            this.featureTable = featureTable;
            this.attribute = attribute;
            this.value = value;
            this.description = description;
        }
    }
    
}
