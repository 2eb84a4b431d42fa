/*
 * Imports the energy_history table of an SQLite file into this application's history. IMPORT reads
 * the table in pages of 1000 rows, converts each row to a Data_Historical and passes each page to
 * a shared Handler_Historicals through Store2. It sends a progress message after each page and
 * "ImportComplete" at the end.
 */
package com.selvetix.owlUSB.MODEL;

import com.selvetix.owlUSB.CONTROLLER.CommonData;
import com.selvetix.owlUSB.CONTROLLER.DEBUGGER;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;

public class Handler_IMPORT {
	private static Connection C;
	private static Handler_Historicals History = new Handler_Historicals();
	public static void IMPORT(File F) throws SQLException {

		ResultSet Imported;
		ArrayList<Data_Historical> AL = new ArrayList<Data_Historical>();


		C = DriverManager.getConnection("jdbc:sqlite:"+F.getPath());

		// The loop ends only through the break, which runs when a page holds fewer than 1000 rows.
		for (int i=0; i!=-1; i++) {
			int n=0;
			//read table
			Imported = C.createStatement().executeQuery("SELECT * FROM energy_history LIMIT 1000 OFFSET "+ i*1000);

			//Store To DB

			while (Imported.next()) {
				long Timestamp = CalculateDate(Imported.getInt(2),Imported.getInt(3),Imported.getInt(4),Imported.getInt(5),Imported.getInt(6));
				// Column 8 times 60 gives watts, so 25 becomes 1500. The tariff is cost/100 times
				// kW, so a cost of 15 gives 0.15 × 1.5 = 0.225.
				int Watts = Imported.getInt(8)*60;
				int GHG = Imported.getInt(9)*60;
				int Cost = Imported.getInt(10);
				Data_Historical D = new Data_Historical();
				D.setWatts(Watts);
				D.setTariff((Cost/100F)*Watts/1000);
				D.setTimeStamp(Timestamp, (byte)0);
				D.setGHG(GHG*Watts/1000);
				AL.add(D);
				n++;
			}
			CommonData.SendMsg("Importing ,"+(1+(i*1000))+","+(i*1000+n));
			System.out.println("Importing Records "+(1+(i*1000))+" - "+(i*1000+n));
			History.Store2(AL);
			AL.clear();
			
			if (n < 1000) break;
			n=0;
		}
		C.close();
		CommonData.SendMsg("ImportComplete");
		System.out.println("ImportComplete");
	}
	private static long CalculateDate(int Year, int Month, int Day, int Hour, int Minute) {
		LocalDateTime LDT = LocalDateTime.of(Year, Month, Day, Hour, Minute,0);
		// The row's date and time fields are read in the system default time zone.
		return LDT.atZone(ZoneId.systemDefault()).toEpochSecond();
	}
	public void RcvMessage(String message) {
		if (message.contains("StartImport")) {
			// Drops the 11-character "StartImport" prefix, leaving the file path.
			File F = new File(message.substring(11));
			try {
				Handler_IMPORT.IMPORT(F);
			} catch (SQLException e) {
				DEBUGGER.DEBUG("SQL Error: " + e.getMessage());

			}
		}
	}
}
