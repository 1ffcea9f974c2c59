/*
 * Writes template files and a small feature table into a temporary folder, runs DncCodeGenerator,
 * and checks the sources it produces. Each template is a '|'-separated list of tags, so every
 * replaced tag can be compared on its own. lim, line and route show up as coverage, primitive and
 * type in the output, rec prefixes the external call list, and F_CODE forms the inherited list.
 */
package edu.renmefen.jlibx.dnc.dncCodeGenerator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.renmefen.jlibx.vpf.VpfFiles;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DncCodeGeneratorTest {

	@TempDir
	File dir;

	@Test
	void writesTheCoverageSourcesWithEveryTagReplaced() throws Exception {
		String table = VpfFiles.write(new File(dir, "routel.lft"), 'L', "Route Line Feature Table;-;ID=I,1,P,Row Id,-,-,-,:"
			+ "F_CODE=T,5,N,Code,-,-,-,:HDI=S,1,N,Info,-,-,-,:HDP=F,1,N,Depth,-,-,-,:NAM=T,*,N,Name,-,-,-,:"
			+ "TILE=K,1,N,Tile,-,-,-,:;").getPath();
		// Every template shares this list of tags; each tag becomes one '|' field of the output.
		String common = "<date>|<Type><Primitive> <type> <primitive> <coverage> <typeFeatureTableName>|<fieldAllDeclerations>|"
			+ "<fieldSignatures>|<fieldCallList>|<externalFieldCallList>|<setAllFields>|<setAllFieldsNull>";
		for (String t : new String[] {"Listener", "Event", "Edge", "Line", "LineProvider"}) {
			Files.writeString(new File(dir, "Template" + t + ".java.tem").toPath(), common);
		}
		// Only the feature-table template has four more tags.
		Files.writeString(new File(dir, "TemplateFeatureTable.java.tem").toPath(),
			common + "|<readInFields>|<fieldDeclerations>|<setFields>|<inheritedFieldCallList>");
		DncCodeGenerator.main(new String[] {dir + File.separator, "lim", "line", "route", "routel.lft", dir + "/out", table, "F_CODE", "rec"});
		// The Edge template gives RouteEdge, the others RouteLine plus the name; the empty name
		// gives RouteLine.java from TemplateLine.
		for (String name : new String[] {"Listener", "Event", "Edge", "", "Provider", "FeatureTable"}) {
			String source = Files.readString(new File(dir, "out/lim/Route" + (name.equals("Edge") ? "" : "Line") + name + ".java").toPath());
			// No <tag> may be left unreplaced.
			assertFalse(source.matches("(?s).*<\\w+>.*"), source);
			String[] parts = source.split("\\|");
			// <Type><Primitive> gives RouteLine, the lower-case tags give route and line, followed
			// by the coverage and the table name.
			assertEquals("RouteLine route line lim routel.lft", parts[1]);
			// Declarations begin with a newline and leave out ID and TILE; text columns are
			// declared as String followed by two spaces.
			assertEquals("\nString  F_CODE,short HDI,float HDP,String  NAM", parts[3]);
			// Unlike the declarations, the external call list keeps TILE.
			assertEquals("\nrec.F_CODE,rec.HDI,rec.HDP,rec.NAM,rec.TILE", parts[5]);
			// The null setters assign cast zeros to numeric columns.
			assertTrue(parts[7].contains("this.HDI= (short)0;\nthis.HDP= (float) 0.0;\n"), parts[7]);
		}
		String[] feature = Files.readString(new File(dir, "out/lim/RouteLineFeatureTable.java").toPath()).split("\\|");
		// Every column but ID is read, with a reader chosen by type: fixed text with its width,
		// variable text, short, float and cross-tile key.
		assertEquals("String F_CODE = file.readFixedLengthString(5);short HDI = file.readShort();float HDP = file.readFloat();"
			+ "String NAM = file.readVariableLengthString();CrossTileID TILE = file.readCrossTileID();", feature[8]);
		// Leaves out F_CODE, which is in the inherited list, and TILE.
		assertEquals("public final short HDI;public final float HDP;public final String NAM;", feature[9]);
		assertEquals(",F_CODE", feature[11]);
	}

	@Test
	void readsEveryColumnAndInheritsOnlyWholeNames() throws Exception {
		// CODE is part of the name F_CODE, so the inherited list must match whole names only.
		String table = VpfFiles.write(new File(dir, "routel.lft"), 'L', "Route Line Feature Table;-;ID=I,1,P,Row Id,-,-,-,:"
			+ "TILE=K,1,N,Tile,-,-,-,:PT=C,1,N,Point,-,-,-,:LINE=C,*,N,Line,-,-,-,:F_CODE=T,5,N,Code,-,-,-,:CODE=S,1,N,Code Number,-,-,-,:;").getPath();
		for (String t : new String[] {"Listener", "Event", "Edge", "Line", "LineProvider"}) {
			Files.writeString(new File(dir, "Template" + t + ".java.tem").toPath(), "");
		}
		Files.writeString(new File(dir, "TemplateFeatureTable.java.tem").toPath(), "<readInFields>|<fieldDeclerations>|<inheritedFieldCallList>");
		DncCodeGenerator.main(new String[] {dir + File.separator, "lim", "line", "route", "routel.lft", dir + "/out", table, "F_CODE", "rec"});
		// A coordinate column is read as one point or as a variable-length array; only CODE gets a
		// declaration.
		assertEquals("CrossTileID TILE = file.readCrossTileID();Coordinate PT = file.readCoordinate();"
			+ "Coordinate[] LINE = file.readVariableLengthCoordinateArray();String F_CODE = file.readFixedLengthString(5);short CODE = file.readShort();"
			+ "|public final short CODE;|,F_CODE", Files.readString(new File(dir, "out/lim/RouteLineFeatureTable.java").toPath()));
	}
}
