/*
 * Loads a whole VPF table file into memory at construction. The constructor resolves the path,
 * opens a VPFRandomAccessFile and runs init, which calls the subclass's readNextRecord until it
 * signals end of data with NoSuchElementException. Records stay in file order in records and are
 * served by id through a binary search or by iteration; once loading ends the file is closed, so
 * every later call works only on the list. Value description tables are looked up in the same
 * directory, and main loads any subclass by simple name and dumps it.
 */
package edu.renmefen.jlibx.vpf;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.NoSuchElementException;

public abstract class AbstractTable implements Constants
{
    private String fullPath;
    private String tableName;
    private String path;
    /**
     * Filled only by init, in file order; getRecord's binary search assumes that order is
     * ascending by id.
     */
    protected ArrayList records = new ArrayList(100);
    protected VPFRandomAccessFile file;

    public AbstractTable (String fullpath) throws IOException {
        
        // If the file does not exist, try the name with the trailing period toggled
        File f = new File(fullpath);
        // Example: if "/lib/cov/ebr." is missing, the name becomes "/lib/cov/ebr"; if
        // "/lib/cov/edg" is missing, it becomes "/lib/cov/edg.". The toggled name is kept whether
        // or not that file exists.
        if (!f.exists()) {
            if (fullpath.endsWith(".")) {
                fullpath = fullpath.substring(0,fullpath.length()-1);
            }
            else {
                fullpath += ".";
            }
        }
        this.fullPath = fullpath;
        // Splits on the platform separator, not Constants.FILE_SEPARATOR. path becomes the table's
        // directory ("." for a bare file name) and tableName its last component.
        int index = fullpath.lastIndexOf(File.separator);
        this.tableName = fullpath.substring(index+1,fullpath.length());
        this.path = index < 0 ? "." : fullpath.substring(0,index);
        this.file = new VPFRandomAccessFile(fullPath);
        try {
            init();
        }
        catch (IOException | VPFFormatError e) {
            file.close();
            throw e;
        }
    }
    
    public String toString() {
        return getFullPath();
    }
    
    public String getFullPath() {
        return fullPath;
    }
    
    public String getTableName() {
        return tableName;
    }
    
    public String getPath() {
        return path;
    }
    
    public CharacterValueDescriptionTable getCharacterValueDescriptionTable() 
        throws IOException
    {
        // Each call loads char.vdt from this table's directory again into a new table; nothing is
        // cached here.
        String cvdPath = VPFUtility.buildPath(path,"char.vdt",null);
        return new CharacterValueDescriptionTable(cvdPath);
    }
    
    public IntegerValueDescriptionTable getIntegerValueDescriptionTable() 
        throws IOException 
    {
        String ivdPath = VPFUtility.buildPath(path,"int.vdt",null);
        return new IntegerValueDescriptionTable(ivdPath);
    }
    
    /**
     * Searches with a SearchRecord that carries only the id; because compareTo looks only at ids,
     * the probe matches the stored record with that id. The result is defined only when records
     * are ascending by id. A missing id throws instead of returning null.
     */
    public AbstractRecord getRecord (int id) throws NoSuchElementException {
        int index = Collections.binarySearch(records,new SearchRecord(id));
        if (index >= 0) {
            return (AbstractRecord)records.get(index);
        }
        throw new NoSuchElementException("Could not find record id "+id+
                                         " in "+fullPath+".");
        
    }
    
    /**
     * The iterator runs over the live list, so its remove changes the table.
     */
    public Iterator iterator() {
        return records.iterator();
    }
    
    /**
     * Reads until readNextRecord signals end of data with NoSuchElementException. The file is then
     * closed and dropped, so no more records can be read. Other IOExceptions propagate, and the
     * constructor then closes the file.
     */
    protected void init() throws IOException {
        try {
            while (true) {
                records.add (readNextRecord(file));
            }
        }
        catch (NoSuchElementException nsee) {
            // This implies that the end of data has been reached
            try {
                file.close();
            }
            catch (IOException io) {
            }
            file = null;
            return;
        }
    }
    
    public abstract AbstractRecord readNextRecord (VPFRandomAccessFile file)
        throws IOException, NoSuchElementException;

    /**
     * Prints one line per record using its toString, which for these records lists their public
     * fields.
     */
    public void dump (PrintStream out) throws IOException {
        int size = records.size();
        for (int i = 0; i < size; i++) {
            out.println (records.get(i));
        }
    }

    /**
     * args[0] is a table class's simple name, looked up first in the vpf package and then in the
     * dnc package; args[1] is the file path passed to that class's public String constructor. Any
     * failure, including missing arguments, is printed as a stack trace.
     */
    public static void main (String[] args) {
        try {
            System.err.println ("CREATING: "+args[0]+" from "+args[1]);
            String pkg1 = "edu.renmefen.jlibx.vpf.";
            String pkg2 = "edu.renmefen.jlibx.dnc.";
            Class clazz = null;
            try {
                clazz = Class.forName (pkg1+args[0]);
            }
            catch (ClassNotFoundException cnfe) {
                clazz = Class.forName (pkg2+args[0]);
            }
            Class[] argTypes = {
                String.class
            };
            Constructor constructor = clazz.getConstructor(argTypes);
            String[] myArgs = {
                args[1]
            };
            Object obj = constructor.newInstance(myArgs);
            AbstractTable table = (AbstractTable)obj;
            table.dump(System.err); 
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Minimal concrete record, used only as the search key in getRecord.
     */
    private static class SearchRecord extends AbstractRecord {
        public SearchRecord (int id) {
            super(id);
        }
    }
}
