/*
 * Runs SQLServerAccess with its data folder set by a system property to a temporary directory of
 * each test's own, so databases made in one test are gone in the next. It repeats the flow of the
 * MySQL tests and reuses MySQLAccessTest.rows for comparing results. It also checks the
 * command-line smoke run and date literals in getId.
 */
package edu.renmefen.jlibx.db;

import static edu.renmefen.jlibx.db.MySQLAccessTest.rows;
import static org.junit.jupiter.api.Assertions.*;

import edu.renmefen.jlib.db.DbAccess;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.Date;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** On the SQL Server stand-in, with a data folder of each test's own. */
class SQLServerAccessTest {
	@TempDir
	Path dir;
	private SQLServerAccess sa;

	@BeforeEach
	void standIn() throws SQLException {
		// Set before the access object is made, so it works in this test's folder.
		System.setProperty("sqlserver.standin.dir", dir.toString());
		sa = new SQLServerAccess();
	}

	@AfterEach
	void close() {
		sa.close();
	}

	@Test
	void programFlow() throws Exception {
		sa.checkDb();
		assertTrue(sa.createDb("testSim"));
		assertFalse(sa.createDb("testSim"));
		assertTrue(sa.checkDb("testSim"));
		assertFalse(sa.checkDb("testSim2"));
		sa.open("testSim");
		assertTrue(sa.runScript("simulation.SQLServer.sql"));
		// In a fresh folder the first SCENARIO row gets id 1.
		assertEquals(1, sa.insertAndGetId("SCENARIO", "'test1'"));
		assertTrue(sa.errorNoTable(assertThrows(SQLException.class, () -> sa.execute("insert into asdasda VALUES(1)")).getErrorCode()));
		sa.execute("create table test (row1 int)");
		assertTrue(sa.errorTableExists(assertThrows(SQLException.class, () -> sa.execute("create table test (row1 int)")).getErrorCode()));
		assertTrue(sa.errorDuplicateEntry(assertThrows(SQLException.class, () -> sa.insertAndGetId("SCENARIO", "'test1'")).getErrorCode()));
		// The returned literal goes straight into SQL, both in the values list and in the where
		// clause below.
		String d = sa.dateToDbString(new Date());
		int id = sa.insertAndGetId("SEEDBASE", "223, 0, 223, " + d + ", null");
		assertTrue(id > 0);
		// getId must find the row just inserted through those column values and return the same
		// id.
		assertEquals(id, sa.getId("SEEDBASE", "SeedbaseId", "seedbase = '223' and status = 0  and ConfigurationId = 223 and startTime = " + d));
	}

	@Test
	void smokeRunGoesOnToTheEndWhenNoDatabaseOpens() throws Exception {
		// The data folder is placed beneath a regular file, so it cannot be created and no
		// database opens.
		System.setProperty("sqlserver.standin.dir", Files.createFile(dir.resolve("file")).resolve("data").toString());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		// Output is captured here and System.out is restored in finally, so later tests print
		// normally.
		System.setOut(new PrintStream(out, true));
		try {
			testSQLServerAccess.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		// Even with every database step failing, main must reach its final message.
		assertTrue(out.toString().endsWith("Test complete." + System.lineSeparator()));
	}

	@Test
	void insertListInsertsEachRow() throws Exception {
		// master is opened without createDb, unlike the other tests.
		sa.open("master");
		sa.execute("create table TESTER (row1 int, row2 int)");
		sa.insertList("tester", "(1,2),(2,2),(3,4)");
		assertEquals("1,2 2,2 3,4", rows(sa, "select row1, row2 from TESTER order by row1"));
	}

	@Test
	void runScriptDropsCommentsEndsAtGoAndGoesOnAfterAFailure() throws Exception {
		sa.open("master");
		// Expects the same rows, 1 2 4, as the MySQL script test: one failing statement makes the
		// result false without stopping the rest.
		assertFalse(sa.runScript("rules.SQLServer.sql"));
		assertEquals("1 2 4", rows(sa, "SELECT x FROM t ORDER BY x"));
	}

	@Test
	void cloneOpensTheSameDatabase() throws Exception {
		sa.createDb("a");
		sa.open("a");
		sa.execute("create table t (x int)");
		sa.execute("insert into t values (7)");
		DbAccess copy = (DbAccess) sa.clone();
		assertEquals("7", rows(copy, "select x from t"));
		copy.close();
	}
}
