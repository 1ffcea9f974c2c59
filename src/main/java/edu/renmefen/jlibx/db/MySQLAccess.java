package edu.renmefen.jlibx.db;

import edu.renmefen.jlib.db.DbAccess;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

public class MySQLAccess extends DbAccess {
    private static final String MY_DRIVER = "com.mysql.jdbc.Driver";
    private static final String MY_PREFIX = "jdbc:mysql://";
    private static final String MY_PORT = "3306";

    /**
     * MySQL server error numbers as reported by SQLException.getErrorCode(), which the error
     * helpers below compare against.
     */
    public static final int ER_TABLE_EXISTS_ERROR = 1050;
    public static final int ER_BAD_TABLE_ERROR = 1051;
    public static final int ER_UPDATE_TABLE_USED = 1093;
    public static final int ER_TABLE_NOT_LOCKED_FOR_WRITE = 1099;
    public static final int ER_TABLE_NOT_LOCKED = 1100;
    public static final int ER_WRONG_TABLE_ERROR = 1103;
    public static final int ER_UNKNOWN_TABLE = 1109;
    public static final int ER_TABLE_MUST_HAVE_COLUMNS = 1113;
    public static final int ER_CANT_REOPEN_TABLE = 1137;
    public static final int ER_NO_SUCH_TABLE = 1146;
    public static final int ER_DELAYED_INSERT_TABLE_LOCKED = 1165;
    public static final int ER_CHECK_NO_SUCH_TABLE = 1177;
    public static final int ER_LOCK_TABLE_FULL = 1206;

    public static final int ER_DUPLICATE_ENTRY = 1062;


    /**
     * Each overload passes the MySQL driver, prefix and port, and fills any value not given from
     * the inherited DEF_HOST, DEF_USER and DEF_PW. The six-argument form lets every part be
     * replaced, including driver and port, and clone uses it to copy the current settings.
     */
    public MySQLAccess() throws SQLException {
        super(MY_DRIVER, MY_PREFIX, DEF_HOST, MY_PORT, DEF_USER, DEF_PW);
    }

    public MySQLAccess(String _host) throws SQLException {
        super(MY_DRIVER, MY_PREFIX, _host, MY_PORT, DEF_USER, DEF_PW);
    }

    public MySQLAccess(String _user, String _pw) throws SQLException {
        super(MY_DRIVER, MY_PREFIX, DEF_HOST, MY_PORT, _user, _pw);
    }

    public MySQLAccess(String _host, String _user, String _pw) throws SQLException {
        super(MY_DRIVER, MY_PREFIX, _host, MY_PORT, _user, _pw);
    }

    public MySQLAccess(String _driver, String _prefix, String _host, String _port, String _user, String _pw) throws SQLException {
        super(_driver, _prefix, _host, _port, _user, _pw);
    }

    /**
     * Open a MySQL database.
     *
     * @param _db Database to open.
     */
    public void openDb(String _db) throws SQLException {
        db = _db;
        String dbServer = dbPrefix + (!"".equals(host) ? host : "") + (!"".equals(port) ? ":" + port : "")
                + (("".equals(host) && "".equals(port)) ? db : "/" + db);
        System.out.println("Connecting with: " + dbServer);
        // Replaces the shared connection and statement fields with ones for the newly named
        // database.
        connection = DriverManager.getConnection(dbServer, user, pw);
        statement = connection.createStatement();
    }

    public boolean errorNoTable(int code) {
        // Any of three codes counts as a missing table, so callers need not know which kind of
        // statement produced the error.
        return (code == ER_NO_SUCH_TABLE || code == ER_CHECK_NO_SUCH_TABLE || code == ER_UNKNOWN_TABLE);
    }

    public boolean errorTableExists(int code) {
        return code == ER_TABLE_EXISTS_ERROR;
    }

    /**
     * @see DbAccess#errorDuplicateEntry(int)
     */
    public boolean errorDuplicateEntry(int code) {
        return (code == ER_DUPLICATE_ENTRY);
    }

    /**
     * TODO:check database with ping.
     *
     * @throws SQLException
     */
    public void checkDb() throws SQLException {
        // Liveness is tested only by opening the database named "MySQL" and closing it again; a
        // failure to connect comes back as the SQLException.
        open("MySQL");
        close();
    }

    public boolean createDb(String _dbName) throws SQLException {
        boolean res = true;
        // Connects to the "MySql" database only when no connection exists. The finally block calls
        // closeDb whether the create succeeds or fails, so callers open a database again before
        // running more SQL.
        if (connection == null) {
            openDb("MySql");
        }
        try {
            // The name is joined into the statement as it stands, so it must already be a valid
            // MySQL identifier.
            execute("CREATE DATABASE " + _dbName);
        } catch (SQLException sex) {
            int code = sex.getErrorCode();
            // An existing database is reported as false rather than as an exception; every other
            // error is rethrown.
            if (code == 1007) //ER_DB_CREATE_EXISTS
                res = false;
            else
                throw sex;
        } finally {
            this.closeDb();
        }
        return res;
    }

    /**
     * String id for DBMS exceptions.
     */
    public String getDbmsName() {
        return "MySQL";
    }


    /**
     * Inserts a value set into given table and returns the Primary Key as an int.
     *
     * @param _table  Name of the table.
     * @param _values The value string
     * @return The generated primary key
     * @throws SQLException
     */
    public int insertAndGetId(String _table, String _values) throws SQLException {
        int ret = 0;
	    	// null goes into the first column so that MySQL assigns the auto-increment key, and
	    	// _values lists only the remaining columns. For example, "'test1'" gives "insert into
	    	// SCENARIO values( null, 'test1')".
	    	execute("insert into " + _table + " values( null, " + _values + ")");
	    	// last_insert_id() is tracked per connection, so it has to run on the same connection
	    	// right after the insert to return that row's key.
	    	ResultSet rs = execute("select last_insert_id()");
	    	if(rs.wasNull())
	    		throw new SQLException("No auto-Id returned.");
	    	// ret keeps the last value read and stays 0 if no row comes back.
	    	while(rs.next()){
	    		ret = rs.getInt(1);
	    	}
	    	rs.close();
        return ret;
    }

    /**
     * Run a MySQL script file. Statements end with "\g"; text after '#' is ignored.
     *
     * @param _resource Resource location of the file, or a file path if no such resource exists.
     * @return True if all commands executed fine.
     * @throws FileNotFoundException, IOException
     */
    public boolean runScript(String _resource) throws FileNotFoundException, IOException {
        boolean good = true;
        StringBuffer command = new StringBuffer("");
        // The script is read from the classpath first and from the file system only when no
        // resource of that name exists; a missing file then throws FileNotFoundException.
        InputStream is = this.getClass().getClassLoader().getResourceAsStream(_resource);
        if (is == null){
        	is = new FileInputStream(_resource);
        }
        InputStreamReader isr = new InputStreamReader(is);
        BufferedReader in = new BufferedReader(isr);
        String line;
        while ((line = in.readLine()) != null) {
            // Everything after the first '#' on a line is dropped before the terminator is looked
            // for.
            if (line.indexOf("#") != -1)
                line = line.substring(0, line.indexOf("#"));
            // A "\g" ends the statement: the text before it completes the command, and anything
            // after it on the same line is discarded. For the lines "select 1" and "from t\g", the
            // command run is "select 1\nfrom t".
            if (line.indexOf("\\g") != -1) {
                line = line.substring(0, line.indexOf("\\g"));
                command.append(line);
                try {
                    execute(command.toString());
                } catch (Exception e) { // SQLException
                    String text = command.toString();
                    // A failed command is logged with at most its first 20 characters and the run
                    // moves on. The buffer is reset in finally so the failed text is not carried
                    // into the next command.
                    System.err.println("Command failed: " + text.substring(0, Math.min(20, text.length())) + "...");
                    System.err.println(e.toString());
                    good = false;
                } finally {
                    command = new StringBuffer("");
                }
                continue;
            }
            command.append(line).append('\n');
        }
        // Text after the last "\g" is never executed.
        in.close();
        return good;
    }


    /**
     * Clone the current DbAccess and open the same database.
     */
    @Override
    public Object clone() {
        DbAccess dba = null;
        try {
            // Opens the same database on a connection of its own. Errors are only printed, so the
            // result is null if the constructor failed, or an instance whose open failed.
            dba = new MySQLAccess(dbDriver, dbPrefix, host, port, user, pw);
            dba.open(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dba;
    }//clone


    /**
     * Attempt a single insert with a list of values, as in: "(123,23.3),(334,-5.3)".
     */
    public boolean insertList(String _table, String _values) throws SQLException {
        StringBuffer buffer = new StringBuffer();

        // All rows go into one statement. For example, table "tester" with "(1,2),(2,2)" gives
        // "INSERT INTO tester VALUES (1,2),(2,2)". The method returns true whenever execute does
        // not throw.
        buffer.append("INSERT INTO ").append(_table);
        buffer.append(" VALUES ").append(_values);

        execute(buffer.toString());
        return true;
    }//insert list
    
    /*
     * Returns true if an index exists in the specified table on the specified fieldName
     */
    public boolean indexExists(String tableName, String fieldName)
    {
    	boolean found=false;
    	String indexedFieldName=null;
    	
    	try
    	{
    		// In MySQL's SHOW INDEX output, column 5 is Column_name, with one row per indexed
    		// column per index.
    		ResultSet results = executeSelect("SHOW INDEX FROM "+tableName);
    	
    		while(results.next())
    		{
    			indexedFieldName=new String(results.getString(5));
    			
    			// The match ignores case, and the loop keeps scanning after a hit.
    			if(indexedFieldName.equalsIgnoreCase(fieldName))
    				found=true;	
    		}
    	}		
    	catch (Exception e) 
    	{
    		e.printStackTrace();
    		System.err.println("An error occurred while checking for existence of index on "+tableName+"."+fieldName+".\n");
    		// Any failure, including a missing table, is printed and returned as false, the same
    		// answer as when no index exists.
    		return false;
    	}
    	
    	return(found);
    }
}
