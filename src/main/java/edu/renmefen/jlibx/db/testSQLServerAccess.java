/*
 * Runs the same kind of console smoke test for SQLServerAccess against a live server, with host,
 * user and password taken from the jlib.simulation.db.* system properties. The steps are a ping,
 * database creation, running simulation.SQLServer.sql, inserts with key retrieval, three
 * deliberate errors and a multi-row insert. The expected error codes are printed from the class
 * constants. Failures go to standard error, and each step has its own catch, so the run continues.
 * Unlike the MySQL test, it keeps testSim open from the script step to the end and drops no
 * databases.
 */
package edu.renmefen.jlibx.db;

import java.sql.SQLException;
import java.util.Date;
import java.util.GregorianCalendar;

public class testSQLServerAccess {
    public static void main (String args[]){
        System.out.println("Testing SQLServerAccess.java");
        SQLServerAccess ma = null;
        try{
            ma = new SQLServerAccess();
        }catch(Exception e){
            System.err.println("   Error: Bad driver.");
            return;
        }
        ma.setHost(System.getProperty("jlib.simulation.db.host"));
        ma.setId(System.getProperty("jlib.simulation.db.user"),System.getProperty("jlib.simulation.db.password"));
        try{
            ma.checkDb();
            System.out.println("   Database alive...");
        }catch(Exception e){
            System.err.println("   Error: Could not Ping database...");
            e.printStackTrace();
        }
        try{
            if(ma.createDb("testSim"))
                System.out.println("   Created DB: testsim");
            else
                System.out.println("   TestSim already exists");
        }catch(Exception e){
            System.err.println("   Error: Create DB failed...");
        }
        try{
            if(ma.createDb("testSim2"))
                System.out.println("   Created DB: testsim2");
            else
                System.out.println("   TestSim2 already exists");
        }catch(Exception e){
            System.err.println("   Error: Create DB failed...");
        }

        if(ma.checkDb("testSim"))
            System.out.println("   Pinging TestSim...");
        else
            System.err.println("   ERROR: Cannot Ping Testsim...");

        if(ma.checkDb("testSim2"))
            System.out.println("   Pinging TestSim2...");
        else
            System.err.println("   ERROR: Cannot Ping Testsim2...");
        try{
            ma.open("testSim");
            System.out.println("   TestSim open...");
            ma.open("testSim");
        }catch(Exception e){
            System.err.println("   ERROR: Cannot open TestSim");
        }
        System.out.println("   Creating tables...");
        try{
            // SQLServerAccess.runScript reads only classpath resources, so a script missing from
            // the classpath throws FileNotFoundException, which is printed here.
            ma.runScript("simulation.SQLServer.sql");
        }catch(Exception e){
        	System.err.println("   ERROR: Cannto find file.");
        	e.printStackTrace();
        }
        System.out.println("Inserting values insto scenario...");
        try{
        	// Runs on the testSim connection opened before the script step. SQL Server fills the
        	// identity column, so only the name is passed.
        	int i = ma.insertAndGetId("SCENARIO", "'test1'");
        	System.out.println("\tValue Inserted...PK is "+i);
        }catch(SQLException e){
        	System.err.println("Insert failed "+e.getErrorCode());
        }
        System.out.println("Tetsing error codes,...");
    	try{
    		// The constants are static and are read through the instance; the expected codes are
    		// 208, then 2714 and 2627 in the next two steps.
    		System.out.print("Code should be "+ma.ERROR_NOTABLE+"...");
    		ma.execute("insert into asdasda VALUES(1)");
    	}catch(SQLException e){
    		System.err.println(e.getErrorCode());
    	}
    	try{
    		System.out.print("Code should be "+ma.ERROR_DUPLICATETABLE+"....");
    		ma.execute("create table test (row1 int)");
    		ma.execute("create table test (row1 int)");
    	}catch(SQLException e){
    		System.err.println(e.getErrorCode());
    	}
    	try{
    		System.out.print("Code should be "+ma.ERROR_DUPLICATEENTRY+"....");
    		ma.insertAndGetId("SCENARIO", "'test1'");
    	}catch(SQLException e){
    		System.err.println(e.getErrorCode());
    	}

    	//Test seedbase insert
    	System.out.println("Test insert and get id");
    	try{
    		// Each call prints the key returned with the insert, or -1 when none came back.
    		System.out.println("test_1 = "+ma.insertAndGetId("SCENARIO", "'t_1'"));
    		System.out.println("test_2 = "+ma.insertAndGetId("SCENARIO", "'t_2'"));
    		System.out.println("test_3 = "+ma.insertAndGetId("SCENARIO", "'t_3'"));
        	Date d = new GregorianCalendar().getTime();
        	StringBuffer buffer = new StringBuffer();
        	// The values fill the columns after the identity column in the order the trailing
        	// comments name them: 123, 0, 123, the current time as a database date string, and
        	// null.
        	buffer.append(123).append(", ");  //confiData
        	buffer.append(0).append(", "); //status
        	buffer.append(123).append(", "); //seedbase
        	buffer.append(ma.dateToDbString(d)).append(", null");
        
        	int id = ma.insertAndGetId("SEEDBASE", buffer.toString());
        	
        	// A fresh timestamp is taken for the second row, and the same d is reused in the
        	// lookup below, so the startTime condition matches that row.
        	d = new GregorianCalendar().getTime();
        	buffer = new StringBuffer();
        	buffer.append(223).append(", ");  //confiData
        	buffer.append(0).append(", "); //status
        	buffer.append(223).append(", "); //seedbase
        	buffer.append(ma.dateToDbString(d)).append(", null");
        	
        	id = ma.insertAndGetId("SEEDBASE", buffer.toString());
        	System.out.print("Id = "+id+"...");
        	// A negative id means no key came back with the insert; the row is then looked up
        	// again by its column values.
        	if(id<0){
        		System.out.print("Getting correct ID...");
        		// The condition repeats the second row's values (seedbase 223, status 0,
        		// ConfigurationId 223 and its startTime), and SeedbaseId is asked for.
        		id = ma.getId("SEEDBASE", "SeedbaseId","seedbase = '223' and status = 0  and ConfigurationId = 223 and startTime = "+ ma.dateToDbString(d));
        	}
        	System.out.println("ID is : "+id);
    	}catch(Exception e){
    		System.err.println("   ERROR: Insert and get id failed...");
    		e.printStackTrace();
    	}

    	System.out.println("Tetsing multiple insert,...");
    	try{
    		// Runs in testSim, still open from earlier. Here insertList sends one INSERT for each
    		// parenthesised group: (1,2), (2,2) and (3,4).
    		ma.execute("create table TESTER (row1 int, row2 int)");
    		ma.insertList("tester", "(1,2),(2,2),(3,4)");
    	}catch(SQLException e){
    		System.err.println(e.getErrorCode());
    	}
        ma.close();
        System.out.println("Test complete.");
    }
}
