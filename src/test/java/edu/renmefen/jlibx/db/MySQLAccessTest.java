/*
 * Runs MySQLAccess against a live server. Each test gets a fresh database, made in createDb and
 * dropped in dropDb, so no tables are shared between tests. The rows helper turns a query into one
 * string so that whole results can be compared at once. Tests cover database creation, scripts,
 * identity inserts, the error-code predicates, index lookup and clone.
 */
package edu.renmefen.jlibx.db;

import static org.junit.jupiter.api.Assertions.*;

import edu.renmefen.jlib.db.DbAccess;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.StringJoiner;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Needs the MariaDB server that .ci/run starts (lower_case_table_names=1); login from the
 * jlib.simulation.db.* properties, as testMySQLAccess takes it.
 */
class MySQLAccessTest {
	private static final String DB = "accessTest";
	private MySQLAccess ma;

	@BeforeEach
	void createDb() throws SQLException {
		ma = new MySQLAccess();
		ma.setHost(System.getProperty("jlib.simulation.db.host"));
		ma.setId(System.getProperty("jlib.simulation.db.user"), System.getProperty("jlib.simulation.db.password"));
		ma.checkDb();
		// True only when the database did not exist yet; programFlow checks that a second call
		// gives false.
		assertTrue(ma.createDb(DB));
		ma.open(DB);
	}

	@AfterEach
	void dropDb() throws SQLException {
		// The test database is left before it is dropped.
		ma.open("MySQL");
		ma.execute("drop database " + DB);
		ma.close();
	}

	/** The rows of a query: columns joined by ',', rows by ' '. */
	static String rows(DbAccess db, String sql) throws SQLException {
		StringJoiner all = new StringJoiner(" ");
		try (ResultSet rs = db.executeSelect(sql)) {
			while (rs.next()) {
				StringJoiner row = new StringJoiner(",");
				// Column indexes start at 1, so the loop runs up to the column count inclusive.
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
					row.add(rs.getString(i));
				all.add(row.toString());
			}
		}
		return all.toString();
	}

	@Test
	void programFlow() throws Exception {
		assertFalse(ma.createDb(DB));
		assertTrue(ma.checkDb(DB));
		ma.open(DB);
		assertTrue(ma.runScript("simulation.MySQL.sql"));
		ma.close();
		ma.open();
		int pk = ma.insertAndGetId("SCENARIO", "'test1'");
		assertTrue(pk > 0);
		// Each predicate gets the vendor code of a real failure: an unknown table here, then a
		// second create of test, then a repeated SCENARIO insert.
		assertTrue(ma.errorNoTable(assertThrows(SQLException.class, () -> ma.execute("insert into asdasda VALUES(1)")).getErrorCode()));
		ma.execute("create table test (row1 int)");
		assertTrue(ma.errorTableExists(assertThrows(SQLException.class, () -> ma.execute("create table test (row1 int)")).getErrorCode()));
		assertTrue(ma.errorDuplicateEntry(assertThrows(SQLException.class, () -> ma.insertAndGetId("SCENARIO", "'test1'")).getErrorCode()));
		ma.execute("create table TESTER (row1 int, row2 int)");
		// The lower-case name reaches the table created as TESTER only because the server treats
		// table names without regard to case.
		ma.insertList("tester", "(1,2),(2,2),(3,4)");
		assertEquals(pk + ",test1", rows(ma, "select * from scenario"));
		assertEquals("1,2 2,2 3,4", rows(ma, "select * from TESTER order by row1"));
	}

	@Test
	void errorNoTableKnowsThreeCodes() {
		// errorNoTable must accept these three codes and reject 1050.
		assertTrue(ma.errorNoTable(1146) && ma.errorNoTable(1177) && ma.errorNoTable(1109));
		assertFalse(ma.errorNoTable(1050));
	}

	@Test
	void runScriptDropsCommentsEndsAtBackslashGAndGoesOnAfterAFailure(@TempDir Path dir) throws Exception {
		// The first line is wholly a comment, so its \g ends nothing. Statements end at \g and
		// text after it on that line is dropped. A trailing # comment is stripped and a statement
		// may span lines. The insert into nosuch fails, so the result is false, yet 2 is still
		// inserted. The last statement has no \g and never runs, which leaves 1, 2 and 4.
		Path script = Files.writeString(dir.resolve("rules.sql"), String.join("\n",
				"# a comment \\g",
				"CREATE TABLE t (x int)\\g dropped text",
				"INSERT INTO t # a comment",
				"	VALUES (1)",
				"\\g",
				"INSERT INTO t",
				"VALUES (4)\\g",
				"INSERT INTO nosuch VALUES (1)\\g",
				"INSERT INTO t VALUES (2)\\g",
				"INSERT INTO t VALUES (3)"));
		assertFalse(ma.runScript(script.toString()));
		assertEquals("1 2 4", rows(ma, "SELECT x FROM t ORDER BY x"));
	}

	@Test
	void indexExistsIsFalseForAMissingTable() {
		// A table that does not exist gives false instead of an exception.
		assertFalse(ma.indexExists("nosuch", "x"));
	}

	@Test
	void cloneOpensTheSameDatabase() throws Exception {
		ma.execute("create table t (x int)");
		ma.execute("insert into t values (7)");
		// The clone must open the same database, so it sees the row written through ma.
		DbAccess copy = (DbAccess) ma.clone();
		assertEquals("7", rows(copy, "select x from t"));
		copy.close();
	}
}
