/*
 * Stand-in for Microsoft's SQL Server JDBC driver (com.microsoft.jdbc.sqlserver.SQLServerDriver, not served
 * on Maven Central): no server and no socket. Each DatabaseName of a jdbc:microsoft:sqlserver://host:port
 * URL is an H2 database in MSSQLServer mode under the folder named by the system property
 * sqlserver.standin.dir (default: sqlserver-standin in the temp folder); host, port and login are not
 * checked. master is always there, other databases only after CREATE DATABASE (error 1801 when it
 * exists). H2's errors for a missing table, an existing table and a duplicate key come out under SQL
 * Server's numbers 208, 2714 and 2627. As on SQL Server, SCOPE_IDENTITY() is NULL in a batch that
 * inserts nothing.
 */
package com.microsoft.jdbc.sqlserver;

import org.h2.api.ErrorCode;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * JDBC driver for jdbc:microsoft:sqlserver: URLs, registered when the class loads.
 */
public class SQLServerDriver implements Driver {
	private static final String PREFIX = "jdbc:microsoft:sqlserver:";
	private static final Pattern DB_NAME = Pattern.compile("(?i);DatabaseName=([^;]+)");
	private static final Pattern CREATE_DB = Pattern.compile("(?i)\\s*CREATE\\s+DATABASE\\s+(\\w+)\\s*");
	private static final Pattern INSERT = Pattern.compile("(?i)\\bINSERT\\b");
	private static final Pattern CREATE_TABLE = Pattern.compile("(?i)\\s*CREATE\\s+TABLE\\b.*", Pattern.DOTALL);

	static {
		try {
			DriverManager.registerDriver(new SQLServerDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/** Connects to the URL's DatabaseName (master if none); fails if that database was never created. */
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url))
			return null;
		Matcher m = DB_NAME.matcher(url);
		String name = m.find() ? m.group(1) : "master";
		return (Connection) wrap(h2(name, !name.equalsIgnoreCase("master")), Connection.class);
	}

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}

	/** The H2 database file (less its extension) of a database name; names are case-insensitive. */
	private static File file(String name) {
		String dir = System.getProperty("sqlserver.standin.dir", new File(System.getProperty("java.io.tmpdir"), "sqlserver-standin").getPath());
		return new File(dir, name.toLowerCase()).getAbsoluteFile();
	}

	private static Connection h2(String name, boolean ifExists) throws SQLException {
		return DriverManager.getConnection("jdbc:h2:" + file(name) + ";MODE=MSSQLServer" + (ifExists ? ";IFEXISTS=TRUE" : ""), "sa", "");
	}

	/**
	 * Passes every call on to H2's object, giving statements made by a connection the same treatment.
	 * Statement.execute carries out CREATE DATABASE itself and lets CREATE TABLE leave IDENTITY columns
	 * out of inserts without a column list, as SQL Server does (H2: INVISIBLE).
	 */
	private static Object wrap(Object target, Class<?> type) {
		return Proxy.newProxyInstance(SQLServerDriver.class.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
			if (type == Statement.class && method.getName().equals("execute") && args[0] instanceof String) {
				Matcher m = CREATE_DB.matcher((String) args[0]);
				if (m.matches()) {
					createDatabase(m.group(1));
					return false;
				}
				if (CREATE_TABLE.matcher((String) args[0]).matches())
					args[0] = ((String) args[0]).replaceAll("(?i)\\bIDENTITY\\b", "INVISIBLE IDENTITY");
				if (!INSERT.matcher((String) args[0]).find())
					args[0] = ((String) args[0]).replaceAll("(?i)\\bSCOPE_IDENTITY\\(\\)", "CAST(NULL AS NUMERIC)");
			}
			try {
				Object result = method.invoke(target, args);
				return method.getName().equals("createStatement") ? wrap(result, Statement.class) : result;
			} catch (InvocationTargetException e) {
				throw e.getCause() instanceof SQLException s ? sqlServerError(s) : e.getCause();
			}
		});
	}

	private static void createDatabase(String name) throws SQLException {
		if (new File(file(name) + ".mv.db").exists())
			throw new SQLException("Database '" + name + "' already exists.", "42000", 1801);
		h2(name, false).close();
	}

	/** The error under SQL Server's number where SQLServerAccess checks one. */
	private static SQLException sqlServerError(SQLException e) {
		int code;
		switch (e.getErrorCode()) {
		case ErrorCode.TABLE_OR_VIEW_NOT_FOUND_1:
		case ErrorCode.TABLE_OR_VIEW_NOT_FOUND_WITH_CANDIDATES_2:
		case ErrorCode.TABLE_OR_VIEW_NOT_FOUND_DATABASE_EMPTY_1:
			code = 208;
			break;
		case ErrorCode.TABLE_OR_VIEW_ALREADY_EXISTS_1:
			code = 2714;
			break;
		case ErrorCode.DUPLICATE_KEY_1:
			code = 2627;
			break;
		default:
			return e;
		}
		return new SQLException(e.getMessage(), e.getSQLState(), code, e);
	}
}
