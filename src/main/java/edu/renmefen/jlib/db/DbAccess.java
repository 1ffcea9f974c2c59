package edu.renmefen.jlib.db;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * JDBC access to one database of a DBMS server: keeps the connection details, one open connection
 * and one statement that all SQL runs through. Subclasses supply the URL form, the DBMS's error
 * numbers and its dialect.
 */
public abstract class DbAccess implements Cloneable {
	/** Defaults for the server's host, the login user and its password. */
	protected static final String DEF_HOST = "localhost";
	protected static final String DEF_USER = "root";
	protected static final String DEF_PW = "";

	protected String dbDriver;
	protected String dbPrefix;
	protected String host;
	protected String port;
	protected String user;
	protected String pw;
	/** The database last opened. */
	protected String db;
	protected Connection connection;
	protected Statement statement;

	/**
	 * Loads the JDBC driver class; nothing is connected yet.
	 *
	 * @throws SQLException if the driver class cannot be loaded.
	 */
	public DbAccess(String _driver, String _prefix, String _host, String _port, String _user, String _pw) throws SQLException {
		dbDriver = _driver;
		dbPrefix = _prefix;
		host = _host;
		port = _port;
		user = _user;
		pw = _pw;
		try {
			Class.forName(dbDriver);
		} catch (ClassNotFoundException e) {
			throw new SQLException("JDBC driver not found: " + dbDriver, e);
		}
	}

	/**
	 * Sets the server host for later opens; null gives DEF_HOST.
	 */
	public void setHost(String _host) {
		host = _host != null ? _host : DEF_HOST;
	}

	/**
	 * Sets the login for later opens; a null user or password gives DEF_USER or DEF_PW.
	 */
	public void setId(String _user, String _pw) {
		user = _user != null ? _user : DEF_USER;
		pw = _pw != null ? _pw : DEF_PW;
	}

	/**
	 * Closes any open connection, then connects to the given database.
	 */
	public void open(String _db) throws SQLException {
		closeDb();
		openDb(_db);
	}

	/**
	 * Opens the database last opened again.
	 */
	public void open() throws SQLException {
		open(db);
	}

	/**
	 * Closes the connection; a failure is only printed.
	 */
	public void close() {
		try {
			closeDb();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Closes the connection, and with it the statement, if open, and forgets both.
	 */
	public void closeDb() throws SQLException {
		Connection c = connection;
		connection = null;
		statement = null;
		if (c != null)
			c.close();
	}

	/**
	 * The statement of the open connection.
	 *
	 * @throws SQLException if no database is open.
	 */
	protected Statement openStatement() throws SQLException {
		if (statement == null)
			throw new SQLException("No database is open.");
		return statement;
	}

	/**
	 * Runs SQL as given on the open connection.
	 *
	 * @return The result if the SQL produced one, else null.
	 */
	public ResultSet execute(String _sql) throws SQLException {
		return openStatement().execute(_sql) ? statement.getResultSet() : null;
	}

	/**
	 * Runs a query as given on the open connection.
	 */
	public ResultSet executeSelect(String _sql) throws SQLException {
		return openStatement().executeQuery(_sql);
	}

	/**
	 * Tells whether the database can be opened: opens it and leaves this object closed.
	 *
	 * @return False if that fails.
	 */
	public boolean checkDb(String _db) {
		try {
			open(_db);
			closeDb();
			return true;
		} catch (SQLException e) {
			return false;
		}
	}

	/**
	 * The date as a quoted SQL literal to the second, e.g. '2004-05-17 13:45:02'.
	 */
	public String dateToDbString(Date _date) {
		return new SimpleDateFormat("''yyyy-MM-dd HH:mm:ss''").format(_date);
	}

	/**
	 * The id of the first row of the table matching the condition.
	 *
	 * @param _where SQL condition, run as given.
	 * @return The value of the id column, or -1 if no row matches.
	 */
	public int getId(String _table, String _idColumn, String _where) throws SQLException {
		ResultSet rs = executeSelect("SELECT " + _idColumn + " FROM " + _table + " WHERE " + _where);
		try {
			return rs.next() ? rs.getInt(1) : -1;
		} finally {
			rs.close();
		}
	}

	/**
	 * Connects to the database and creates the statement, without closing an earlier connection.
	 */
	public abstract void openDb(String _db) throws SQLException;

	/**
	 * Checks that the server accepts a login.
	 */
	public abstract void checkDb() throws SQLException;

	/**
	 * Creates a database.
	 *
	 * @return False if it already exists.
	 */
	public abstract boolean createDb(String _dbName) throws SQLException;

	/** Whether the error code means a missing table. */
	public abstract boolean errorNoTable(int code);

	/** Whether the error code means the table exists already. */
	public abstract boolean errorTableExists(int code);

	/** Whether the error code means a duplicate key. */
	public abstract boolean errorDuplicateEntry(int code);

	/** Name of the DBMS. */
	public abstract String getDbmsName();

	/**
	 * Inserts a row of SQL values, all columns but the generated key, and returns that key.
	 */
	public abstract int insertAndGetId(String _table, String _values) throws SQLException;

	/**
	 * Runs a script of SQL statements.
	 *
	 * @return True if every statement ran.
	 */
	public abstract boolean runScript(String _resource) throws IOException;

	/**
	 * Inserts rows given as "(1,2),(3,4)".
	 */
	public abstract boolean insertList(String _table, String _values) throws SQLException;
}
