/*
 * Runs a console smoke test of MySQLAccess against a live server, with host, user and password
 * taken from the jlib.simulation.db.* system properties. It walks through a ping, database
 * creation, script setup, an insert with key retrieval, three deliberate error codes and a
 * multi-row insert, then drops the test databases. Each step catches its own exception and prints
 * a message, so later steps still run after an earlier one fails; only a constructor failure ends
 * the run.
 */
package edu.renmefen.jlibx.db;

import java.sql.SQLException;

public class testMySQLAccess {
    public static void main (String args[]){
        System.out.println("Testing MySQLAccess.java");
        MySQLAccess ma = null;
        try{
            ma = new MySQLAccess();
        }catch(Exception e){
            System.out.println("   Error: Bad driver.");
            return;
        }
        // These setters must run before checkDb, since the instance was built with the default
        // host and credentials.
        ma.setHost(System.getProperty("jlib.simulation.db.host"));
        ma.setId(System.getProperty("jlib.simulation.db.user"),System.getProperty("jlib.simulation.db.password"));
        try{
            ma.checkDb();
            System.out.println("   Database alive...");
        }catch(Exception e){
            System.out.println("   Error: Could not Ping database...");
            e.printStackTrace();
        }
        try{
            // false means the database already existed, and the rest of the test still runs.
            if(ma.createDb("testSim"))
                System.out.println("   Created DB: testsim");
            else
                System.out.println("   TestSim already exists");
        }catch(Exception e){
            System.out.println("   Error: Create DB failed...");
        }
        try{
            if(ma.createDb("testSim2"))
                System.out.println("   Created DB: testsim2");
            else
                System.out.println("   TestSim2 already exists");
        }catch(Exception e){
            System.out.println("   Error: Create DB failed...");
        }
        if(ma.checkDb("testSim"))
            System.out.println("   Pinging TestSim...");
        else
            System.out.println("   ERROR: Cannot Ping Testsim...");

        if(ma.checkDb("testSim2"))
            System.out.println("   Pinging TestSim2...");
        else
            System.out.println("   ERROR: Cannot Ping Testsim2...");
        try{
            ma.open("testSim");
            System.out.println("   TestSim open...");
            ma.open("testSim");
        }catch(Exception e){
            System.out.println("   ERROR: Cannot open TestSim");
        }
        System.out.println("   Creating tables...");
        try{
            // The name is looked up on the classpath first, then as a file path; the SCENARIO
            // table used below comes from this setup.
            ma.runScript("simulation.MySQL.sql");
        }catch(Exception e){
        	System.out.println("   ERROR: Cannot find file.");
        }
        ma.close();
        System.out.println("Inserting values insto scenario...");
        try{
        	ma.open();
        	int i = ma.insertAndGetId("SCENARIO", "'test1'");
        	System.out.println("\tValue Inserted...PK is "+i);
        }catch(SQLException e){
        	System.out.println("Insert failed "+e.getErrorCode());
        }
        System.out.println("Tetsing error codes,...");
    	try{
    		System.out.print("Code should be 1146...");
    		ma.execute("insert into asdasda VALUES(1)");
    	}catch(SQLException e){
    		System.out.print(e.getErrorCode());
    	}finally{
    		System.out.println(".");
    	}
    	try{
    		System.out.print("Code should be 1050....");
    		// The second identical create is the one expected to fail with 1050.
    		ma.execute("create table test (row1 int)");
    		ma.execute("create table test (row1 int)");
    	}catch(SQLException e){
    		System.out.print(e.getErrorCode());
    	}finally{
    		System.out.println(".");
    	}
    	try{
    		System.out.print("Code should be 1062....");
    		// Inserting 'test1' a second time is expected to fail with 1062, the code that
    		// errorDuplicateEntry matches.
    		ma.insertAndGetId("SCENARIO", "'test1'");
    	}catch(SQLException e){
    		System.out.print(e.getErrorCode());
    	}finally{
    		System.out.println(".");
    	}

    	System.out.println("Tetsing multiple insert,...");
    	try{
    		ma.open("testSim");
    		ma.execute("create table TESTER (row1 int, row2 int)");
    		// insertList sends all three rows in a single INSERT statement.
    		ma.insertList("tester", "(1,2),(2,2),(3,4)");
    	}catch(SQLException e){
    		System.out.println(e.toString());
    	}

        System.out.println(" Cleaning up...");
        try{
            // Switches to the "MySQL" database, the same one checkDb opens, before dropping both
            // test databases.
            ma.open("MySQL");
            ma.execute("drop database testsim");
            ma.execute("drop database testsim2");
            ma.close();
        }catch(Exception e){
        	System.out.println(" ERROR: Cleanup failed...");
        }
        System.out.println("Test complete.");
    }
}
