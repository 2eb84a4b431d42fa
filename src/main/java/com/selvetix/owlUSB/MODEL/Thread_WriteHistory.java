/*
 * Turns a batch of historical records into History INSERT statements with DeviceID 1 and appends
 * them to the shared SQL queue, which the SQLite thread runs later; the first constructor takes
 * over the storage's records and empties its list.
 */
package com.selvetix.owlUSB.MODEL;

import com.selvetix.owlUSB.CONTROLLER.CommonData;

import java.util.ArrayList;

public class Thread_WriteHistory implements Runnable {

	ArrayList<Data_Historical> RecordList = new ArrayList<Data_Historical>();
	
	public Thread_WriteHistory(Handler_Historicals historyStorage) {
		RecordList.addAll(historyStorage.Records);
		historyStorage.Records.clear();
	}
	
	public Thread_WriteHistory(ArrayList<Data_Historical> List) {
		RecordList.addAll(List);
	}

	public void run() {
		
		for(Data_Historical Record: RecordList) {
			
			String SQL = "INSERT INTO History (DeviceID,TimeStamp,Watts,Cost,CO2,DayTotalWatts,DayTotalCost,DayTotalCO2) VALUES (";

			SQL += "1," + Record.getTimestamp() + "," + Record.getWatts() + "," + Record.getTariff() + "," + Record.getGHG() + "," +
					Record.getDayWatts() + "," + Record.getDayCost() + "," + Record.getDayCO2() + ");";

			CommonData.SQLQueue.add(SQL);
			
		} // END For(Record)
		
		// Only sets this thread's interrupt flag; run returns right after either way.
		Thread.currentThread().interrupt();	
	
	} // END run()

	
} // END Thread_WriteHistory()
