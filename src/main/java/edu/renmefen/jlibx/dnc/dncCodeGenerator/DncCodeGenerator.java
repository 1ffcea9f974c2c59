/*
 * Generates Java source files from text templates by replacing <tag> placeholders with names taken
 * from the command-line arguments and from the columns of an example feature table. All work runs
 * from the constructor: it stores the arguments, reads the column list, builds the shared field
 * strings once, then fills and writes each template in turn. Every template passes through
 * replaceCommonTags, and the feature table template also passes through generateFeatureTags, which
 * adds per-column read and field code. Output files go under baseDir/coverage with names made from
 * the capitalised type and primitive, and a read or write failure on one template is printed while
 * the remaining templates are still attempted.
 */
package edu.renmefen.jlibx.dnc.dncCodeGenerator;

import edu.renmefen.jlibx.vpf.Column;
import edu.renmefen.jlibx.vpf.GenericTable;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class DncCodeGenerator
{


    protected String coverage;
    protected String type;
    /**
     * Taken once at construction, so every file written in one run gets the same <date> text.
     */
    protected Date now;

    protected String primitive;
    protected File baseDir;

    protected String featureTableExamplePath;
    protected String typeFeatureTableName;
    /**
     * Filled by the constructor before any template is processed; both field generators start from
     * index 1.
     */
    protected Column columns[];
    protected String externalObjectName;

    /**
     * These six strings are built once by generateFeatureFieldStrings and shared by every template
     * through replaceCommonTags; each begins with a newline.
     */
    protected String fieldAllDeclerations;
    protected String fieldSignatures;
    protected String fieldCallList;
    protected String externalFieldCallList;
    protected String setAllFields;
    protected String setAllFieldsNull;



    /**
     * Arguments arrive in the order main passes them. templatePath is joined to template names by
     * plain concatenation, so it must end with a separator. For type foo, primitive line and
     * coverage cov the output is FooLineListener.java, FooLineEvent.java, FooEdge.java,
     * FooLine.java, FooLineProvider.java and FooLineFeatureTable.java, all under baseDir/cov.
     */
    public DncCodeGenerator(String templatePath,
                            String coverage,
                            String primitive,
                            String type,
                            String typeFeatureTableName,
                            String baseDir,
                            String featureTableExamplePath,
                            String featureTableInheritedFields,
                            String externalObjectName )
    {
        this.coverage = coverage;
        this.type = type;
        this.primitive = primitive;
        this.typeFeatureTableName = typeFeatureTableName;
        this.featureTableExamplePath = featureTableExamplePath;

        now = new Date();
        this.baseDir = new File(baseDir);
        this.externalObjectName = externalObjectName;
        // Prints the settings through toString before the table is read.
        System.out.println(this);

        try
        {
            GenericTable gt = new GenericTable(featureTableExamplePath);
            columns = gt.getColumns();
        }
        catch(IOException e)
        {
            // If the table can't be read, nothing is generated.
            throw new UncheckedIOException(e);
        }

        // Must run before any template is filled: replaceCommonTags inserts these strings, and
        // they are still null until this call.
        generateFeatureFieldStrings();
        generateTypePrimitiveFile(templatePath, "TemplateListener.java.tem");
        generateTypePrimitiveFile(templatePath, "TemplateEvent.java.tem");
        // Edge classes are written only for line and area primitives; the comparison is
        // case-sensitive.
        if(primitive.equals("line") || primitive.equals("area"))
        {
            generateTypeFile(templatePath, "TemplateEdge.java.tem");
        }
        // The template name comes from the argument, e.g. line selects TemplateLine.java.tem;
        // generateTypeFile then prefixes only the type, giving FooLine.java.
        generateTypeFile(templatePath, "Template" + capitalize(this.primitive) + ".java.tem");
        generateTypeFile(templatePath, "Template" + capitalize(this.primitive) + "Provider.java.tem");
        // The inherited-field list goes only to this template, the one that also receives the
        // per-column read code.
        generateFeatureTable(templatePath, "TemplateFeatureTable.java.tem", featureTableInheritedFields);
    }

    /**
     * Applies the common tags first and the feature tags second, then writes
     * coverage/TypePrimitiveFeatureTable.java. Tags are regular expressions and the values are
     * replacement strings, so a dollar sign or backslash inside a value is interpreted rather than
     * copied. An IOException is printed and swallowed, leaving files already written in place.
     */
    public void generateFeatureTable(String templatePath, String templateFileName, String inheritedFields )
    {
        try
        {
            String templateFile = readWholeFile( templatePath + templateFileName );
            String newFile = replaceCommonTags(templateFile);
            newFile = generateFeatureTags(newFile,inheritedFields);
            // Strips the Template prefix and the .tem suffix: TemplateFeatureTable.java.tem
            // becomes FeatureTable.java.
            String newFileName = templateFileName.replaceAll("Template","").replaceAll(".tem","");
            File outFile = new File(baseDir, coverage + File.separator + this.capitalize(type) + this.capitalize(primitive) + newFileName );
            writeFile(outFile, newFile);
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Every column from index 1 goes into both call lists and the assignment list, but only int,
     * short, text and float columns get a parameter type, a declaration and a zero value;
     * cross-tile-id, coordinate and null columns add nothing to those three. Example with columns
     * id, f_code (text), height (float) and external object e: fieldCallList becomes
     * "\nf_code,height", externalFieldCallList "\ne.f_code,e.height", and fieldSignatures ends
     * with "float height".
     */
    protected void generateFeatureFieldStrings()
    {
        fieldAllDeclerations = new String() + "\n";
        fieldSignatures = new String() + "\n";
        fieldCallList = new String()+"\n";
        externalFieldCallList = new String()+"\n";
        setAllFields = new String()+"\n";
        setAllFieldsNull = new String()+"\n";

        /*Don't do the first field for the edges. It is always the edge id.*/
        for(int i = 1; i < columns.length; i++)
        {
            fieldCallList += columns[i].name + ",";
            externalFieldCallList += externalObjectName + "." + columns[i].name + ",";
            setAllFields += "this." + columns[i].name + "=" + columns[i].name + ";\n";

            if( columns[i].type.equals(Column.TYPE_CROSS_TILE_ID) )
            {
            }
            else if( columns[i].type.equals( Column.TYPE_INTEGER ) )
            {
                fieldSignatures += "int " + columns[i].name + ",";
                setAllFieldsNull += "this." + columns[i].name + "= 0;\n";
                fieldAllDeclerations += "public int " + columns[i].name + ";\n";
            }
            else if( columns[i].type.equals( Column.TYPE_SHORT ) )
            {
                fieldSignatures += "short " + columns[i].name + ",";
                setAllFieldsNull += "this." + columns[i].name + "= (short)0;\n";
                fieldAllDeclerations += "public short " + columns[i].name + ";\n";
            }
            else if( columns[i].type.equals( Column.TYPE_TEXT ) )
            {
                fieldSignatures += "String  " + columns[i].name + ",";
                fieldAllDeclerations += "public String " + columns[i].name + ";\n";
                setAllFieldsNull += "this." + columns[i].name + "= new String();\n";
            }
            else if( columns[i].type.equals( Column.TYPE_COORDINATE ) )
            {
            }
            else if( columns[i].type.equals( Column.TYPE_FLOAT ) )
            {
                fieldSignatures += "float " + columns[i].name + ",";
                setAllFieldsNull += "this." + columns[i].name + "= (float) 0.0;\n";
                fieldAllDeclerations += "public float " + columns[i].name + ";\n";
            }
            else if( columns[i].type.equals( Column.TYPE_NULL ) )
            {
            }
        }

        // Each line drops the last character, the trailing comma; when no column added anything,
        // that character is the leading newline, so the string becomes empty.
        fieldSignatures = fieldSignatures.substring(0,fieldSignatures.length()-1);
        fieldCallList = fieldCallList.substring(0,fieldCallList.length()-1);
        externalFieldCallList = externalFieldCallList.substring(0,externalFieldCallList.length()-1);
    }

    /**
     * Builds one-line statements, with no newlines between them, that read each supported column
     * from file, and splits typed columns in two: names in the inherited list go to
     * inheritedFieldCallList, each prefixed by a comma, the rest get a public final field and an
     * assignment. Cross-tile-id and coordinate columns are read but never become fields. Example:
     * inherited "height" with columns id, f_code (variable text), height (float) gives
     * fieldDeclerations "public final String f_code;" and inheritedFieldCallList ",height".
     */
    public String generateFeatureTags( String in, String inheritedFields ) throws IOException
    {
        String readInFields = new String();
        String fieldDeclerations = new String();
        String setFields = new String();
        String inheritedFieldCallList = new String();
        // A column is inherited when its name is one of the names in the inherited list.
        List<String> inherited = Arrays.asList(inheritedFields.split("\\W+"));

        /*Don't do the first field for the edges. It is always the edge id.*/
        for(int i = 1; i < columns.length; i++)
        {
            if( columns[i].type.equals(Column.TYPE_CROSS_TILE_ID) )
            {
                readInFields += "CrossTileID " + columns[i].name + " = file.readCrossTileID();";
            }
            else if( columns[i].type.equals( Column.TYPE_INTEGER ) )
            {
                readInFields += "int " + columns[i].name + " = file.readInt();";

                if(inherited.contains(columns[i].name))
                {
                    inheritedFieldCallList += "," +  columns[i].name;
                }
                else
                {
                    setFields += "this." + columns[i].name + "=" + columns[i].name + ";";
                    fieldDeclerations += "public final int " + columns[i].name + ";";
                }
            }
            else if( columns[i].type.equals( Column.TYPE_SHORT ) )
            {
                readInFields += "short " + columns[i].name + " = file.readShort();";
                if(inherited.contains(columns[i].name))
                {
                    inheritedFieldCallList += "," +  columns[i].name;
                }
                else
                {
                    setFields += "this." + columns[i].name + "=" + columns[i].name + ";";
                    fieldDeclerations += "public final short " + columns[i].name + ";";
                }
            }
            else if( columns[i].type.equals( Column.TYPE_TEXT ) )
            {
                // A negative length selects the variable-length reader; otherwise the length is
                // written into the call as a fixed size.
                readInFields +=
                    "String " + columns[i].name + " = " + (columns[i].length < 0 ? "file.readVariableLengthString();"
                        : "file.readFixedLengthString("+columns[i].length+");");

                if(inherited.contains(columns[i].name))
                {
                    inheritedFieldCallList += "," +  columns[i].name;
                }
                else
                {
                    setFields += "this." + columns[i].name + "=" + columns[i].name + ";";
                    fieldDeclerations += "public final String " + columns[i].name + ";";
                }
            }
            else if( columns[i].type.equals( Column.TYPE_COORDINATE ) )
            {
                // Length 1 reads a single Coordinate; any other length reads an array,
                // variable-length when the length is negative.
                readInFields += columns[i].length == 1 ? "Coordinate " + columns[i].name + " = file.readCoordinate();"
                    : "Coordinate[] " + columns[i].name + " = " + (columns[i].length < 0 ? "file.readVariableLengthCoordinateArray();"
                        : "file.readFixedLengthCoordinateArray("+columns[i].length+");");
            }
            else if( columns[i].type.equals( Column.TYPE_FLOAT ) )
            {
                readInFields += "float " + columns[i].name + " = file.readFloat();";

                if(inherited.contains(columns[i].name))
                {
                    inheritedFieldCallList += "," +  columns[i].name;
                }
                else
                {
                    setFields += "this." + columns[i].name + "=" + columns[i].name + ";";
                    fieldDeclerations += "public final float " + columns[i].name + ";";
                }
            }
            else if( columns[i].type.equals( Column.TYPE_NULL ) )
            {
            }
        }




        // These tags are replaced after the common ones, so a common-tag value that contains one
        // of these tags is expanded again here.
        return in.replaceAll("<readInFields>",readInFields)
                .replaceAll("<fieldDeclerations>",fieldDeclerations)
                .replaceAll("<setFields>",setFields)
                .replaceAll("<inheritedFieldCallList>",inheritedFieldCallList);
    }

    /**
     * Prefixes the output name with the type only, e.g. TemplateEdge.java.tem for type foo becomes
     * cov/FooEdge.java.
     */
    public void generateTypeFile(String templatePath, String templateFileName )
    {
        String newFileName = templateFileName.replaceAll("Template","").replaceAll(".tem","");

        generateGenericFile(templatePath, templateFileName, coverage + File.separator +
                this.capitalize(type) + newFileName);
    }

    /**
     * Prefixes the output name with type and primitive, e.g. TemplateListener.java.tem becomes
     * cov/FooLineListener.java.
     */
    public void generateTypePrimitiveFile(String templatePath, String templateFileName )
    {
        String newFileName = templateFileName.replaceAll("Template","").replaceAll(".tem","");

        generateGenericFile(templatePath, templateFileName, coverage + File.separator +
                this.capitalize(type) + this.capitalize(primitive) + newFileName);
    }

    /**
     * Fills only the common tags; newFileName is resolved against baseDir, so it can include the
     * coverage subdirectory.
     */
    public void generateGenericFile(String templatePath, String templateFileName, String newFileName )
    {
        try
        {
            String templateFile = readWholeFile( templatePath + templateFileName );
            String newFile = replaceCommonTags(templateFile);
            File outFile = new File(baseDir, newFileName);
            writeFile( outFile, newFile );
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
    }




    /**
     * Creates missing parent directories, then writes the text with FileWriter, which replaces any
     * existing content and uses the platform default charset.
     */
    protected void writeFile( File outFile, String out ) throws IOException
    {
        System.out.println("Creating " + outFile.toString() );

        outFile.getParentFile().mkdirs();
        outFile.createNewFile();

        FileWriter fw = new FileWriter( outFile );
        fw.write(out);

        fw.flush();
        fw.close();
    }

    /**
     * None of the tags holds a regex metacharacter, so each matches literally and every occurrence
     * is replaced.
     */
    protected String replaceCommonTags( String in )
    {
        return in.replaceAll("<date>",now.toString())
                .replaceAll("<type>",type)
                .replaceAll("<Type>",this.capitalize(type))
                .replaceAll("<primitive>",primitive)
                .replaceAll("<Primitive>",this.capitalize(primitive))
                .replaceAll("<coverage>",coverage)
                .replaceAll("<typeFeatureTableName>",typeFeatureTableName)
                .replaceAll("<fieldAllDeclerations>",fieldAllDeclerations)
                .replaceAll("<fieldSignatures>",fieldSignatures)
                .replaceAll("<fieldCallList>",fieldCallList)
                .replaceAll("<setAllFields>",setAllFields)
                .replaceAll("<setAllFieldsNull>",setAllFieldsNull)
                .replaceAll("<externalFieldCallList>",externalFieldCallList);


    }

    /**
     * Upper-cases only the first character: "line" gives "Line". An empty string throws from
     * charAt.
     */
    public String capitalize(String in)
    {
        return in.toUpperCase().charAt(0) + in.substring(1);
    }

    /**
     * Opens, reads and closes the named file; FileReader uses the platform default charset.
     */
    public String readWholeFile( String fileName ) throws IOException
    {
        try (FileReader in = new FileReader(fileName))
        {
            return readWholeFile(in);
        }
    }

    public String readWholeFile( File file ) throws IOException
    {
        try (FileReader in = new FileReader(file))
        {
            return readWholeFile(in);
        }
    }

    /**
     * Reads one character at a time until -1 and leaves closing to the caller, which both
     * overloads above do with try-with-resources.
     */
    public String readWholeFile(FileReader in) throws IOException
    {
        StringBuffer fileString = new StringBuffer();
        int next;
        while( (next = in.read()) != -1 )
        {
            fileString.append((char)next);
        }
        return fileString.toString();
    }



    /**
     * Lists the main settings one per line; this is what the constructor prints.
     */
    @Override
    public String toString()
    {
        return "coverage: " + coverage + "\n" +
               "type: " + type + "\n" +
               "primitive: " + this.primitive + "\n" +
               "baseDir: " + baseDir.toString() + "\n" +
               "featureTableExamplePath: " + featureTableExamplePath + "\n" +
               "typeFeatureTableName: " + typeFeatureTableName + "\n";

    }

    /**
     * Expects exactly nine arguments in the constructor's order, and otherwise prints the usage
     * and exits with status 1; all generation happens inside the constructor, so the new instance
     * is not kept.
     */
    public static void main( String args[] )
    {
        if(args.length != 9)
        {
            System.err.println("Usage: "+
                               "java DncCodeGenerator"+
                               " <templatePath> <coverage> <primitive> <type>"+
                               " <typeFeatureTableName> <baseDir> <featureTableExample>"+
                               " <inheritedFeatureTableFieldList>"+
                               " <externalObjectName>");
            System.exit(1);
        }

        new DncCodeGenerator(args[0], args[1], args[2], args[3], args[4], args[5], args[6], args[7], args[8]);
    }
}
