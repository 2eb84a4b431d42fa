/*
 * Owns the SQLite connection and runs the SQL statements queued in CommonData.SQLQueue. run opens
 * the database file and creates the History, TotalsHistory and Settings tables with default
 * settings when no History table exists. It then loads settings and the latest History totals into
 * CommonData and calls ProcessQueue, sleeping a second between passes. ProcessQueue runs each
 * statement in manual transactions and hands query results to listeners through
 * CommonData.SQLResult and a message. Main.close also calls ProcessQueue directly at shutdown.
 */
package com.selvetix.owlUSB.MODEL;

import com.selvetix.owlUSB.CONTROLLER.CommonData;
import com.selvetix.owlUSB.CONTROLLER.DEBUGGER;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class Handler_SQLite implements Runnable {
	
	/**
	 * Opened once in run and shared by the schema setup, LoadSettings and ProcessQueue; stays null
	 * if opening fails.
	 */
	private Connection c = null;
		
	// Synchronized, so that Main.close can run what is left after a pass in progress.
	synchronized void ProcessQueue() {
		
		// Snapshot then clear, so statements queued while this batch runs wait for the next pass;
		// both under the queue's lock, so nothing queued between them is lost.
		ArrayList<String> AL;
		synchronized(CommonData.SQLQueue) {
			AL = new ArrayList<String>(CommonData.SQLQueue);
		
			CommonData.SQLQueue.clear();
		}
		
		int i = 0;
		
		try {
			// With auto-commit off, the batch is grouped into transactions that end at the commits
			// below.
			c.setAutoCommit(false);
		} catch (SQLException e1) { DEBUGGER.DEBUG("SQL Error: " + e1.getMessage());}
		
		for(String S: AL) {
		
		
			try {
				i++;
	
				// Statements are routed by whether their upper-cased text contains SELECT; the
				// result set is left open in CommonData.SQLResult for the listener notified next.
				if(S.toUpperCase().contains("SELECT")) {
					Statement St = c.createStatement();					
					CommonData.SQLResult = St.executeQuery(S);
				
					// RequestType picks the message sent after the query; any other value sends
					// none.
					if(CommonData.RequestType == "Hist") {
						CommonData.SendMsg("HistData");
					} else if (CommonData.RequestType == "Export") {
						CommonData.SendMsg("Export");
					}
				} else {
					try(Statement St = c.createStatement()) {
						St.executeUpdate(S);
					} catch(SQLException e) {
						DEBUGGER.DEBUG("SQL Error: " + S + "  |  " + e.getMessage());
						System.out.println(e.getMessage());
					}
					
				} // END SQL Type IF
				
				// For example, 2500 statements commit at 1000 and 2000, and the final commit after
				// the loop takes the last 500.
				if(i % 1000 == 0) {
					c.commit();
				}
				
			} catch (Exception e) {
				DEBUGGER.DEBUG("SQL Error: " + S + "  |  " + e.getMessage());
				System.out.println(e.getMessage());
			}
			
		}
		try {
			c.commit();
		} catch (SQLException e) { DEBUGGER.DEBUG("SQL commit failed");}
		
	} // END ProcessQueue()

	/**
	 * Order matters here: the tables must exist before LoadSettings reads Settings and History,
	 * and settings are loaded before queued statements start to run.
	 */
	public void run() {
		
		try {
			Class.forName("org.sqlite.JDBC");
			c = DriverManager.getConnection("jdbc:sqlite:C:/ProgramData/2SE/2SEData.db");
		} catch ( Exception e ) { e.printStackTrace(); }
		
		String SQL = "";
		
		try {

			boolean TablesPresent = false;
			
			// Cycle through tables looking for 'History'
			ResultSet RS = c.getMetaData().getTables(null, null, "%", null);
			while(RS.next()) {
				
		         if(RS.getString("TABLE_NAME").equals("History")) {
		        	 TablesPresent = true;
		        	 break;
		         }
			}
					
			// If 'History' table not found, populate with BLANK DB
			if(TablesPresent == false) {
				
				// Timestamp is the primary key, so a second History row with the same timestamp
				// fails its insert.
				SQL = "CREATE TABLE History(" +
						"DeviceID int," +
						"Timestamp int," +
						"Watts int," +
						"Cost float," +
						"CO2 float," +
						"DayTotalWatts int," +
						"DayTotalCost float," +
						"DayTotalCO2 float," +
						"PRIMARY KEY (Timestamp));";
				c.createStatement().execute(SQL);
				
				SQL = "CREATE TABLE TotalsHistory(" +
						"DeviceID int," +
						"Date date," +
						"DayTotalWatts int," +
						"DayTotalCost float," +
						"DayTotalCO2 float);";
				c.createStatement().execute(SQL);
				
				SQL = "CREATE TABLE Settings(" +
						"SettingName varchar(30)," +
						"Value varchar(50)" +
						");";
				c.createStatement().execute(SQL);
				
				// These defaults cover the keys LoadSettings reads except COM, so
				// CommonData.COMport keeps its prior value until a COM row is stored.
				SQL = "INSERT INTO Settings (SettingName,Value) VALUES ('Voltage',230);";
				c.createStatement().execute(SQL);
				
				SQL = "INSERT INTO Settings (SettingName,Value) VALUES ('Power_Factor','1.0');";
				c.createStatement().execute(SQL);
				
				SQL = "INSERT INTO Settings (SettingName,Value) VALUES ('GHG_Factor','0.46');";
				c.createStatement().execute(SQL);
				
				SQL = "INSERT INTO Settings (SettingName,Value) VALUES ('GraphScale','false');";
				c.createStatement().execute(SQL);
				
				SQL = "INSERT INTO Settings (SettingName,Value) VALUES ('TariffRate','0.125');";
				c.createStatement().execute(SQL);
				
				SQL = "INSERT INTO Settings (SettingName,Value) VALUES ('CurrencyCode','GBP');";
				c.createStatement().execute(SQL);
				
			}
			
		} catch (SQLException e) { 
			e.printStackTrace();
			CommonData.SendMsg("DEBUG" + e.getMessage());
		}
		
		try {
			LoadSettings();
		} catch (SQLException e) { 
			e.printStackTrace();
			CommonData.SendMsg("DEBUG" + e.getMessage());
		}
				
		if(c != null) {
			
			// TODO EXIT THREAD ON CLOSEDOWN
			while(CommonData.SQLQueue != null) {
				// The loop ends only if SQLQueue becomes null.
				ProcessQueue();
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {}
			}
			
		} else {
			System.out.println("DATABASE NOT FOUND");
		}
		
	} // END run()

	private void LoadSettings() throws SQLException {
		
		ResultSet RS = null;
		try {
			RS = c.createStatement().executeQuery("SELECT * FROM Settings");
		} catch (Exception e) { e.printStackTrace(); }
			// Each row sets the CommonData field named by SettingName; Voltage is parsed as an
			// integer, so a stored value such as 230.5 throws NumberFormatException.
			while(RS.next()) {
				
				if(RS.getString("SettingName").equals("Voltage")) {
					CommonData.Voltage = Integer.parseInt(RS.getString("Value"));
					continue;
				} else if(RS.getString("SettingName").equals("CurrencyCode")) {
					CommonData.CurrencyCode = RS.getString("Value");
					continue;
				} else if(RS.getString("SettingName").equals("TariffRate")) {
					CommonData.TariffRate = Float.parseFloat(RS.getString("Value"));
					continue;
				} else if(RS.getString("SettingName").equals("Power_Factor")) {
					CommonData.PowerFactor = Float.parseFloat(RS.getString("Value"));
					continue;
				} else if(RS.getString("SettingName").equals("GHG_Factor")) {
					CommonData.GHGFactor = Float.parseFloat(RS.getString("Value"));
					continue;
				} else if(RS.getString("SettingName").equals("COM")) {
					CommonData.COMport = RS.getString("Value");
					continue;
				}
			}

			// Only the newest History row is read; on an empty table the LastLog fields keep their
			// prior values.
			RS = c.createStatement().executeQuery("SELECT Timestamp,DayTotalWatts,DayTotalCost,DayTotalCO2 from History ORDER BY Timestamp DESC LIMIT 1");
			while(RS.next()) {
				CommonData.LastLogTimestamp = RS.getLong("Timestamp");
				CommonData.LastLogWatts = RS.getFloat("DayTotalWatts");
				CommonData.LastLogCost = RS.getFloat("DayTotalCost");
				CommonData.LastLogCO2 = RS.getFloat("DayTotalCO2");
			}

		
	} // END LoadSettings()
	
} // END Handler_SQLite
