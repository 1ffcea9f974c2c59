/*
 * Generates Java source for a record class from a VPF table file's header. generate reads the
 * table name and the column definitions, and addColumn gives each column a private field and
 * getters. It then adds a static read method that fills a new instance from a VPFRandomAccessFile,
 * a main that prints every record of a file, and default toString and equals, and writes the class
 * under the output directory. initializeClass must run before any column is added, because
 * addColumn and the later builders all work on the shared clazz and columns state.
 */
package edu.renmefen.jlibx.dnc;

import edu.renmefen.jlib.io.SourceWriter;
import edu.renmefen.jlib.src.SourceClass;
import edu.renmefen.jlib.src.SourceElement;
import edu.renmefen.jlib.src.SourceMember;
import edu.renmefen.jlib.src.SourceMethod;
import edu.renmefen.jlib.src.SourcePackage;
import edu.renmefen.jlibx.vpf.Column;
import edu.renmefen.jlibx.vpf.Coordinate;
import edu.renmefen.jlibx.vpf.CrossTileID;
import edu.renmefen.jlibx.vpf.VPFRandomAccessFile;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Utility class that is used to generate individual record 
 * source code blocks.
 */
public class RecordGenerator
{
  /**
   * Root directory the generated source is written under.
   */
  private File dir;
  private File table;
  private SourcePackage pkg;
  private SourceClass clazz;
  /**
   * Columns that received a field, in the order they were read from the header; getColumnForMember
   * searches this list by name.
   */
  private ArrayList columns = new ArrayList();

  public RecordGenerator(File table, File dir, String pkg)
  {
    this.dir = dir;
    this.table = table;
    this.pkg = new SourcePackage(pkg);
  }

  /**
   * A column of TYPE_NULL gets no field and no accessors. Every other column gets a private field,
   * a getter named from the column name, and, when its name differs, a second getter named from its
   * description that calls the first.
   */
  private void addColumn(Column column)
  {
    if (column.type.equals(Column.TYPE_NULL))
      return;
    columns.add(column);
    Object colType = Column.convertClass(column);
    SourceMember member = new SourceMember(colType,column.name);
    member.setModifiers(Modifier.PRIVATE);
    member.setComments("Stores the "+column.description+" for this record.");
    clazz.addMember(member);
    String comments = "Returns the "+column.description.toLowerCase()
      +" for this record. This value corresponds to the column <quot;>"
      +column.name+"<quot;> from the "+"DNC specification for this table.";
    SourceMethod method = 
      new SourceMethod(
        colType,
        "get"+SourceElement.convertToUppercaseIdentifier(column.name)
      );
    method.setModifiers(Modifier.PUBLIC);
    method.setBody("return "+column.name+";");
    method.setComments(comments);
    method.setReturn("the "+column.description+" for this record.");
    clazz.addMethod(method);
    SourceMethod descriptionGetter = 
      new SourceMethod(
        colType,
        "get"+SourceElement.convertToUppercaseIdentifier(column.description)
     );
    descriptionGetter.setModifiers(Modifier.PUBLIC);
    descriptionGetter.setBody("return "+method.getName()+"();");
    descriptionGetter.setComments(comments);
    descriptionGetter.setReturn("the "+column.description+" for this record.");
    descriptionGetter.setSee(clazz.getName()+"#"+method.getName()+"()");
    // When the column's name and description convert to the same identifier, the second getter
    // would duplicate the first, so it is left out.
    if (!descriptionGetter.getName().equals(method.getName()))
      clazz.addMethod(descriptionGetter);
  }

  public void generate()
    throws IOException
  {
    VPFRandomAccessFile vpf = new VPFRandomAccessFile(table);
    boolean done = false;

    try
    {
      // Skips the first six bytes of the header, so the next read starts at the ';'-terminated
      // table name.
      vpf.seek(6);
      String name = vpf.readStringUntil(';');
      // Keeps only the text after the first comma; a comma at index 0 is not stripped because the
      // test is > 0.
      if (name.indexOf(",") > 0)
        name = name.substring(name.indexOf(",")+1);
      name = SourceElement.convertToUppercaseIdentifier(name);
      // Drops a trailing "Table"; for example, the identifier SoundingTable becomes Sounding.
      if (name.endsWith("Table"))
        name = name.substring(0,name.length()-5);
      initializeClass(name);
      // Reads past the next ';'-terminated string, which is not used, so that the column
      // definitions come next.
      vpf.readStringUntil(';');
      // readColumn throws NoSuchElementException after the last column, and that is the only way
      // this loop ends; an IOException instead leaves the method, and finally still closes the
      // file.
      while (!done)
      {
        try
        {
          Column col = vpf.readColumn();
          addColumn(col);
        }
        catch (NoSuchElementException nsee)
        {
          done = true;
        }
      }
    }
    finally
    {
      vpf.close();
    }
    // The read and main methods are built only after every column is added, because read emits one
    // statement for each member present at that point.
    addReadMethod();
    addMainMethod();
    SourceWriter writer = SourceWriter.getWriter(clazz,dir);
    try
    {
      // toString and equals are added inside the try, so the writer is closed even if adding them
      // fails.
      clazz.addDefaultToString();
      clazz.addDefaultEquals();
      writer.writeClass(clazz);
    }
    finally
    {
      writer.close();
    }
  }

  /**
   * Builds a public static read(VPFRandomAccessFile) that creates an instance, assigns each member
   * from the stream and returns it. The statements follow the order of clazz.getMembers(), which
   * must match the column order in the table file so that the generated reads line up with the
   * data.
   */
  private void addReadMethod()
  {
    SourceMethod method = new SourceMethod(
      clazz,
      "read",
      new Object[]{VPFRandomAccessFile.class},
      new String[]{"in"}
    );
    method.setExceptionTypes(new Object[]{java.io.IOException.class});
    StringBuffer body = new StringBuffer();

    body.append(clazz.getName())
      .append(" record = new ")
      .append(clazz.getName())
      .append("();");
    Column column;
    Iterator it = clazz.getMembers().iterator();
    while (it.hasNext())
    {
      SourceMember member = (SourceMember)it.next();
      column = getColumnForMember(member);
      body.append("record.")
        .append(member.getName());
      // Array members are dispatched on their component type, so an array of Coordinate takes the
      // Coordinate branch and its column length picks the read call.
      Class type = (Class)member.getType();
      boolean isArray = type.isArray();
      if (isArray)
        type = type.getComponentType();
      if (type.equals(byte.class))
      {
        body.append(" = in.readByte();");
      }
      else if (type.equals(short.class))
      {
        body.append(" = in.readShort();");
      }
      else if (type.equals(boolean.class))
      {
        body.append(" = in.readBoolean();");
      }
      else if (type.equals(char.class))
      {
        body.append(" = in.readChar();");
      }
      else if (type.equals(int.class))
      {
        body.append(" = in.readInt();");
      }
      else if (type.equals(float.class))
      {
        body.append(" = in.readFloat();");
      }
      else if (type.equals(long.class))
      {
        body.append(" = in.readLong();");
      }
      else if (type.equals(double.class))
      {
        body.append(" = in.readDouble();");
      }
      else if (type.equals(String.class))
      {
        // A negative column length marks a variable-length string; otherwise the length is passed
        // through, so length 5 emits in.readFixedLengthString(5);.
        if (column.length < 0)
        {
          body.append(" = in.readVariableLengthString();");
        }
        else
        {
          body.append(" = in.readFixedLengthString("+column.length+");");
        }
      }
      else if (type.equals(Coordinate.class))
      {
        // Length 1 reads a single Coordinate, a negative length reads a variable-length array, and
        // any other length reads a fixed array of that size; for example, 3 emits
        // readFixedLengthCoordinateArray(3).
        if (column.length == 1)
        {
          body.append(" = in.readCoordinate();");
        }
        else if (column.length < 0)
        {
          body.append(" = in.readVariableLengthCoordinateArray();");
        }
        else
        {
          body.append(" = in.readFixedLengthCoordinateArray("+column.length
            +");");
        }
      }
      else if (type.equals(CrossTileID.class))
      {
        body.append(" = in.readCrossTileID();");
      }
      else
      {
        // Any other type writes an UNEXPECTED_CLASS_ marker with the type in place of a read call.
        body.append("UNEXPECTED_CLASS_"+type+";");
      }
    }
    body.append("return record;");
    method.setBody(body.toString());
    method.setModifiers(Modifier.PUBLIC | Modifier.STATIC);
    clazz.addMethod(method);
  }

  /**
   * The generated main prints every record of the file named by args[0] to standard error. The
   * loop ends only when read throws EOFException, after which it reports the count. The file is
   * closed in every case.
   */
  private void addMainMethod()
  {
    // The empty String[] is created only to obtain the String[] class for main's parameter type.
    String[] emptyArray = new String[0];
    Class argsType = emptyArray.getClass();
    SourceMethod method = new SourceMethod(
      void.class,
      "main",
      new Object[]{argsType},
      new String[]{"args"}
    );
    method.setModifiers(Modifier.PUBLIC | Modifier.STATIC);
    StringBuffer body = new StringBuffer();
    // The generated body names VPFRandomAccessFile without a package, so the class needs this
    // import.
    clazz.addImport(VPFRandomAccessFile.class);
    body.append("int count = 0;");
    body.append("VPFRandomAccessFile file = null;");
    body.append("try {");
    body.append("file = new VPFRandomAccessFile(args[0]);");
    body.append("while (true) {");
    body.append("System.err.println(read(file));");
    body.append("count++;");
    body.append("}");
    body.append("} catch (java.io.EOFException eof) {");
    body.append("System.err.println(\"Read \"+count+\" records.\");");
    body.append("} catch (Exception e) {");
    body.append("e.printStackTrace();");
    body.append("} finally {");
    body.append("try { if (file != null) file.close(); } catch (java.io.IOException ioe) {}");
    body.append("}");
    method.setBody(body.toString());
    clazz.addMethod(method);
  }

  /**
   * Returns the first column whose name equals the member's name. Every member comes from
   * addColumn, which records its column in columns first, so the exception is reached only if a
   * member has no recorded column.
   */
  private Column getColumnForMember(SourceMember sm)
  {
    Column col;
    Iterator it = columns.iterator();
    while (it.hasNext())
    {
      col = (Column)it.next();
      if (col.name.equals(sm.getName()))
        return col;
    }
    throw new RuntimeException(
      "Could not find column for "+sm+"."
    );
  }

  /**
   * Creates the public final class in the configured package and sets its comments, its author
   * line holding the generation time, and its see reference; generate calls this before adding any
   * column.
   */
  private void initializeClass(String className)
  {
    clazz = new SourceClass(pkg, className);
    clazz.setModifiers(Modifier.PUBLIC | Modifier.FINAL);
    clazz.setComments("Represents a single record from the VPF data "
      +className+".");
    clazz.setAuthor("Auto-generated on " + new Date().toString());
    clazz.setSee("MIL-PREF-89023");
  }

  /**
   * Expects the table file, the output root directory and the package name in args[0], args[1] and
   * args[2]. Any failure, including missing arguments, prints the stack trace and then the usage
   * text.
   */
  public static void main(String[] args)
  {
    try
    {
      RecordGenerator rg = new RecordGenerator(
        new File(args[0]),
        new File(args[1]),
        args[2]
      );
      rg.generate();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      System.err.println(
        "USAGE:: java edu.renmefen.jlibx.dnc.RecordGenerator <table> <rootdir> <package>"
      );
      System.err.println(
        "  e.g., java edu.renmefen.jlibx.dnc.RecordGenerator \\"
      );
      System.err.println(
        "\t\t/home/data/DNC/dnc08/gen08/hyd/soundp.pft \\"
      );
      System.err.println(
        "\t\t/home/users/sampleuser/dncout \\"
      );
      System.err.println(
        "\t\tgen.dnc"
      );
    }
  }
}
