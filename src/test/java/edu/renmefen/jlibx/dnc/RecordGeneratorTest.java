/*
 * Writes a small VPF feature table and has RecordGenerator produce a record class for it. The
 * source is compiled with the system Java compiler against the location VPFRandomAccessFile was
 * loaded from, then loaded, and the output of its main for the table is compared with the expected
 * text.
 */
package edu.renmefen.jlibx.dnc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import edu.renmefen.jlibx.vpf.VPFRandomAccessFile;
import edu.renmefen.jlibx.vpf.VpfFiles;

import java.io.File;
import java.net.URLClassLoader;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RecordGeneratorTest {

	@TempDir
	File dir;

	@Test
	void generatedRecordClassCompilesAndDumpsTheTable() throws Exception {
		// Ten columns cover every field type. Padded text prints trimmed, and the point written as
		// 1, 2 prints as (2.0,1.0). The second row has empty text, no line points and -1 values,
		// which print as empty, [] and -1.
		String table = VpfFiles.write(new File(dir, "routel.lft"), 'M', "Lim, Route Line Feature Table;routel.doc;"
			+ "ID=I,1,P,Row Identifier,-,-,-,:NAM=T,12,N,Name,-,-,-,:tile_name=T,8,N,Tile Name,-,-,-,:TXT=T,*,N,Text Note,-,-,-,:PT=C,1,N,Point,-,-,-,:"
			+ "LINE=C,*,N,Line Points,-,-,-,:HDP=F,1,N,Depth,-,-,-,:EXS=S,1,N,Existence Category,int.vdt,-,-,:"
			+ "TILE=K,1,N,Tile Cross Id,-,-,-,:NUL=X,1,N,Nothing,-,-,-,:;",
			1, "Alpha       ", "gjpj1515", 2, "ab", 1f, 2f, 2, 3f, 4f, 5f, 6f, 7.5f, (short)5, (byte)0x94, (short)300, (byte)2, (byte)3,
			2, "Bravo       ", "gjpj1500", 0, 8f, 9f, 0, -1f, (short)-1, (byte)0).getPath();
		// The source lands under gen/dnc, in a class named from the table's description.
		RecordGenerator.main(new String[] {table, dir.getPath(), "gen.dnc"});
		File source = new File(dir, "gen/dnc/RouteLineFeature.java");
		String jlibx = new File(VPFRandomAccessFile.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		// Zero is the compiler's success status.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", jlibx, source.getPath()));
		// The test's loader is the parent, so the generated class sees the same jlibx classes as
		// the test.
		try (URLClassLoader loader = new URLClassLoader(new java.net.URL[] {dir.toURI().toURL()}, getClass().getClassLoader())) {
			Class<?> record = loader.loadClass("gen.dnc.RouteLineFeature");
			// VpfFiles.err collects what main prints.
			String out = VpfFiles.err(() -> record.getMethod("main", String[].class).invoke(null, (Object)new String[] {table}));
			assertEquals("RouteLineFeature[ID=1, NAM=Alpha, tile_name=gjpj1515, TXT=ab, PT=(2.0,1.0), LINE=[(4.0,3.0), (6.0,5.0)], HDP=7.5, EXS=5, TILE=(300,2,3)]\n"
				+ "RouteLineFeature[ID=2, NAM=Bravo, tile_name=gjpj1500, TXT=, PT=(9.0,8.0), LINE=[], HDP=-1.0, EXS=-1, TILE=(-1,-1,-1)]\n"
				+ "Read 2 records.\n", out);
		}
	}
}
