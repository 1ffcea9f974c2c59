package edu.renmefen.jlibx.db;

import edu.renmefen.jlib.db.DbAccess;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SQL Server flavour of DbAccess: supplies the driver, URL prefix and default port 1433, and maps
 * SQL Server error numbers onto the generic error checks.
 */
public class SQLServerAccess extends DbAccess {
    private static final String MY_DRIVER = "com.microsoft.jdbc.sqlserver.SQLServerDriver";
    private static final String MY_PREFIX = "jdbc:microsoft:sqlserver://";
    private static final String MY_PORT = "1433";
    private static final Pattern GO = Pattern.compile("(?i)\\bgo\\b");

    /**
     * SQL Server error numbers, compared against SQLException.getErrorCode().
     */
    public static final int ERROR_NOTABLE = 208;
    public static final int ERROR_DUPLICATETABLE = 2714;
    public static final int ERROR_DUPLICATEENTRY = 2627;

    public SQLServerAccess() throws SQLException {
        super(MY_DRIVER, MY_PREFIX, DEF_HOST, MY_PORT, DEF_USER, DEF_PW);

    }

    public SQLServerAccess(String _host) throws SQLException {
        super(MY_DRIVER, MY_PREFIX, _host, MY_PORT, DEF_USER, DEF_PW);
    }

    public SQLServerAccess(String _user, String _pw) throws SQLException {
        super(MY_DRIVER, MY_PREFIX, DEF_HOST, MY_PORT, _user, _pw);
    }

    public SQLServerAccess(String _host, String _user, String _pw) throws SQLException {
       super(MY_DRIVER, MY_PREFIX, _host, MY_PORT, _user, _pw);
    }

    public SQLServerAccess(String _driver, String _prefix, String _host, String _port, String _user, String _pw) throws SQLException {
        super(_driver, _prefix, _host, _port, _user, _pw);
    }

    /**
     * @see DbAccess#errorNoTable(int)
     */
    public boolean errorNoTable(int code){
        return code == ERROR_NOTABLE;
    }

    public boolean errorTableExists(int code){
        return code == ERROR_DUPLICATETABLE;
    }

    /**
     * @see DbAccess#errorDuplicateEntry(int)
     */
    public boolean errorDuplicateEntry(int code){
        return code == ERROR_DUPLICATEENTRY;
    }

    /**
     * Open a SQLServer database.
     * @param _db Database to open.
     * @throws SQLException
     */
    public void openDb(String _db) throws SQLException {
        db = _db;
        String dbServer = dbPrefix + (!"".equals(host) ? host : "") + (!"".equals(port) ? ":" + port : "")
                        + (("".equals(host) && "".equals(port)) ? db : ";DatabaseName=" + db);
        System.out.println("Connecting with: " + dbServer);

        connection = DriverManager.getConnection(dbServer, user, pw);
        statement = connection.createStatement();
    }

    /**
     * String id for DBMS exceptions.
     */
    public String getDbmsName(){ return "SQLServer"; }

    /**
     * TODO:Set up database check for SQLServer
     * @throws SQLException
     */
    public void checkDb() throws SQLException {
    	/*Use a known database to ping the server...*/
        this.open("master");
        this.close();
    }

    /**
     * Create a database
     * @param _dbName Name of the database.
     * @return True if database was created, false if it already exists.
     * @throws SQLException
     */
    public boolean createDb(String _dbName) throws SQLException {
        boolean res = true;
        // The target database does not exist yet, so CREATE DATABASE is issued from "master".
        if (connection == null)
            openDb("master");
        try {
            execute("CREATE DATABASE " + _dbName);
        } catch (SQLException sex) {
            // Only 1801 (already exists) turns into a false result; everything else propagates.
            if (sex.getErrorCode() == 1801) { //ER_DB_CREATE_EXISTS
                res = false;
            } else {
                throw sex;
            }
        } finally {
            // Closes in every case, even if a connection was open before the call.
            this.closeDb();
        }
        return res;
    }

    /**
     * Inserts a value set into given table and returns the Primary Key as an int.
     * @param _table Name of the table.
     * @param _values The value string
     * @return The generated primary key
     * @throws SQLException
     */
    public int insertAndGetId(String _table, String _values) throws SQLException {
        int ret = -1;
            try{
                // No null is prepended: SQL Server fills the identity column itself, so _values
                // lists only the other columns. Example: "'test1'" gives "insert into SCENARIO
                // values('test1')".
                // The key comes back with the insert itself: SCOPE_IDENTITY() in a batch of its own
                // is another scope and gives NULL. ret stays -1 if no row comes back.
                openStatement().execute("insert into " + _table + " values(" + _values + ")", Statement.RETURN_GENERATED_KEYS);
            	ResultSet rs = statement.getGeneratedKeys();
            	if(rs!=null){
            		if(rs.next()){
            			ret = rs.getInt(1);
            			rs.close();
            		}
            	}
            }catch(SQLException ex){
            	throw ex;
            }
        return ret;
    }

    /**
     * Run an SQL server query file. Statements end with the word "go", in any case; text after "---" is ignored.
     * @param _resource Resource location of the file.
     * @return True if all commands executed fine.
     * @throws FileNotFoundException, IOException
     */
    public boolean runScript(String _resource) throws FileNotFoundException, IOException {
        boolean good = true;
        StringBuffer command = new StringBuffer("");
        // Only the class path is searched for the script.
        InputStream is = this.getClass().getClassLoader().getResourceAsStream(_resource);
        if (is == null)
            throw new FileNotFoundException(_resource);
        InputStreamReader isr = new InputStreamReader(is);
        BufferedReader in = new BufferedReader(isr);
        String line;
        while ((line = in.readLine()) != null) {
            // Everything after the first "---" on a line is dropped.
            if (line.indexOf("---") != -1)
                line = line.substring(0, line.indexOf("---"));
            Matcher go = GO.matcher(line);
            if (go.find()) {
                line = line.substring(0, go.start());
                command.append(line);
                try{
                    execute(command.toString());
                }catch (Exception e){  // SQLException
                    String text = command.toString();
                    System.err.println("Command failed: " + text.substring(0, Math.min(20, text.length())) + "...");
                    System.err.println(e.toString());
                    good = false;
                }finally{
                    // Reset in finally so a failed statement's text never reaches the next
                    // command.
                    command = new StringBuffer("");
                }
            } else {
                command.append(line).append('\n');
            }
        }
        in.close();
        return good;
    }

    /**
     * Clone the current DbAccess and open the same database.
     */
    @Override
    public Object clone()
    {
        DbAccess dba = null;

        try{
            dba = new SQLServerAccess(dbDriver, dbPrefix, host, port, user, pw);
            dba.open(db);
        }catch (Exception e){
            e.printStackTrace();
        }
        return dba;
    }//clone


    /**
     * Attempt a single insert with a list of values, as in: "(123,23.3),(334,-5.3)".
     */
    public boolean insertList(String _table, String _values) throws SQLException {
        // Delimiters are returned as tokens: "(1,2),(2,2)" yields "(", "1,2", ")", ",", "(",
        // "2,2", ")". Each pass takes three tokens, giving one "INSERT INTO t VALUES (1,2)" per
        // row.
        StringTokenizer st = new StringTokenizer(_values, ")(",true);
        while(st.hasMoreTokens()){
            StringBuffer buffer = new StringBuffer();
            buffer.append("INSERT INTO ").append(_table);
            buffer.append(" VALUES ").append(st.nextToken()).append(st.nextToken()).append(st.nextToken());
            try{
                // Consumes the "," between groups; after the last group nothing is left.
                st.nextToken();
            }catch(NoSuchElementException ex){
                // The last will be without the comma
            }
            execute(buffer.toString());
        }
        return true;
    }//insert list
}
