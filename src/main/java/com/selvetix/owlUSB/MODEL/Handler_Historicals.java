/*
 * Turns meter log entries into Data_Historical records while keeping running day totals in
 * CommonData, then hands the collected records to a Thread_WriteHistory thread. Store decodes raw
 * device byte arrays, and Store2 takes records that are already decoded. Both methods carry
 * CommonData.LastLogTimestamp and the LastLog totals across calls. Both queue a TotalsHistory
 * insert whenever a record falls on a new UTC day.
 */
package com.selvetix.owlUSB.MODEL;

import com.selvetix.owlUSB.CONTROLLER.CommonData;

import java.util.ArrayList;

public class Handler_Historicals {


	/**
	 * Records from every call are appended to this list, and the writer thread is given this
	 * handler.
	 */
	public ArrayList<Data_Historical> Records = new ArrayList<Data_Historical>();




	Data_Historical LiveToRecord = new Data_Historical();



	long FirstTS = 0;
	int LiveCount=1;

	public void Store(ArrayList<byte[]> Data) {
		if (Data.size() == 0) return;
		System.out.println("Storing "+Data.size() +" Historical Records");
		System.out.println("LastLogTimestamp: "+CommonData.LastLogTimestamp);

		for (byte[] b : Data) {
			Data_Historical Record = new Data_Historical();
			Record.setTimeStamp(b[1], b[2], b[3], b[4],b[5]);

			// Entries at or before the last stored timestamp are skipped, so reading the same
			// device log again does not count it twice.
			if (Record.getTimestamp() <= CommonData.LastLogTimestamp)
			{
				System.out.println("ignoring existing log");
				continue;
			}


			System.out.println("Log Timestamp: "+Record.getTimestamp());
			// Day numbers are whole UTC days since the epoch. On a change of day, the finished
			// day's totals are queued under the date of the previous timestamp and then reset.
			int oldday = (int) (CommonData.LastLogTimestamp/86400);
			int currday = (int) (Record.getTimestamp()/86400);
			
			if (oldday!=currday) {
				System.out.println("New Day");
				String SQL="INSERT INTO TotalsHistory (DeviceID,Date,DayTotalWatts,DayTotalCost,DayTotalCO2) VALUES (";
				SQL += "1,Date("+(CommonData.LastLogTimestamp)+",'unixepoch'),";
				SQL += CommonData.LastLogWatts + "," + CommonData.LastLogCost + "," + CommonData.LastLogCO2 + ");";
				CommonData.SQLQueue.add(SQL);
				CommonData.LastLogWatts = 0;
				CommonData.LastLogCO2 = 0;
				CommonData.LastLogCost = 0;
			}

			// Bytes 8 (low) and 9 (high) form an unsigned 16-bit value: 0x01 and 0x2C give 300,
			// and with a Voltage of 230 that is 300 × 0.07 × 230 = 4830 watts.
			char WattsI = (char)b[9];
			WattsI = (char) (WattsI << 8);
			WattsI |= b[8] & 0xFF;

			int Watts = (int) (WattsI * 0.07 * CommonData.Voltage);	

			char CostI = (char)b[7];
			CostI = (char) (CostI << 8);
			CostI |= b[6] & 0xFF;

			// Cost is built the same way from bytes 6 (low) and 7 (high). For example, 1500
			// becomes 15.0 and stays 15.0 when the flag is clear; times 2 kW that gives 30, and
			// dividing by 100 gives 0.3.
			float Cost = CostI;
			Cost = Cost /100;
			if ((b[2] & 0x80) != 0) // flag bit in the timestamp bytes selects the cost scale
				Cost = Cost * 100;
			Cost = Cost * (Watts/1000F);
			Cost = Cost/100;


			if (CommonData.LastLogTimestamp != 0) {
				// 3600 divided by the seconds since the last entry turns a reading into its share
				// of an hour: a 300 s gap gives 12, so 2400 W adds 200 to the watt total.
				double TimeDiff = (Record.getTimestamp() - CommonData.LastLogTimestamp);
				//Calculate Percentage of Hour covered and Daily Total
				TimeDiff = 3600 / TimeDiff;

				// A gap longer than an hour gives a factor below 1, which is replaced by 300.
				if ( TimeDiff < 1) TimeDiff = 300;

				CommonData.LastLogWatts = (float) (CommonData.LastLogWatts + (Watts/TimeDiff));

				// CO2 is recomputed from the whole watt total rather than added up step by step.
				CommonData.LastLogCO2 = CommonData.LastLogWatts * CommonData.GHGFactor;
				CommonData.LastLogCost = (float) (CommonData.LastLogCost + (Cost/TimeDiff));

			}
			if (Watts != 0)
				Watts = Watts * 1;
			Record.setWatts(Watts);
			Record.setTariff(Cost);
			Record.setGHG(Watts * CommonData.GHGFactor/1000); 
			// Each record carries the running totals as they stood after that record.
			Record.setDayTotals(CommonData.LastLogWatts,CommonData.LastLogCO2,CommonData.LastLogCost);


			//Check for 0 entries
			if (Record.getWatts() > 0) {
				System.out.println("Totals:"+ CommonData.LastLogWatts + ","+  CommonData.LastLogCO2 + ","+  CommonData.LastLogCost);
			}

			CommonData.LastLogTimestamp=Record.getTimestamp();
			Records.add(Record);
		}

		if (Records.size()>0) {
			System.out.println("Running Writer for "+Records.size()+" records");
			new Thread(null, new Thread_WriteHistory(this), "Writer").start();
		}
	}


	/**
	 * Applies the same day-total accumulation to records that are already decoded. It does not
	 * skip older timestamps and has no one-hour cap; an equal timestamp gives a factor of
	 * Infinity, which adds zero.
	 */
	public void Store2(ArrayList<Data_Historical> Data) {

		if (Data.size() == 0) return;
		System.out.println("Storing "+Data.size() +" Historical Records");
		System.out.println("LastLogTimestamp: "+CommonData.LastLogTimestamp);

		for (Data_Historical b : Data) {
			Data_Historical Record = new Data_Historical();
			Record.setTimeStamp(b.getTimestamp(),(byte)0);


			System.out.println("Log Timestamp: "+Record.getTimestamp());
			int oldday = (int) (CommonData.LastLogTimestamp/86400);
			int currday = (int) (Record.getTimestamp()/86400);
			if (oldday!=currday) {
				System.out.println("New Day");
				String SQL="INSERT INTO TotalsHistory (DeviceID,Date,DayTotalWatts,DayTotalCost,DayTotalCO2) VALUES (";
				SQL += "1,Date("+(CommonData.LastLogTimestamp)+",'unixepoch'),";
				SQL += CommonData.LastLogWatts + "," + CommonData.LastLogCost + "," + CommonData.LastLogCO2 + ");";
				CommonData.SQLQueue.add(SQL);
				CommonData.LastLogWatts = 0;
				CommonData.LastLogCO2 = 0;
				CommonData.LastLogCost = 0;
			}
			int Watts = b.getWatts();
			float Cost = b.getTariff();

			if (CommonData.LastLogTimestamp != 0) {
				double TimeDiff = (Record.getTimestamp() - CommonData.LastLogTimestamp);

				//Calculate Percentage of Hour covered and Daily Total
				TimeDiff = 3600 / TimeDiff;
				CommonData.LastLogWatts = (float) (CommonData.LastLogWatts + (Watts/TimeDiff));
				CommonData.LastLogCO2 = CommonData.LastLogWatts * CommonData.GHGFactor;
				CommonData.LastLogCost = (float) (CommonData.LastLogCost + (Cost/TimeDiff));

			}

			Watts = Watts * 1;

			Record.setWatts(Watts);
			Record.setTariff(Cost);
			Record.setGHG(Watts * CommonData.GHGFactor/1000); 
			Record.setDayTotals(CommonData.LastLogWatts,CommonData.LastLogCO2,CommonData.LastLogCost);

			CommonData.LastLogTimestamp=Record.getTimestamp();
			Records.add(Record);
		}

		if (Records.size()>0) {
			System.out.println("Running Writer for "+Records.size()+" records");
			new Thread(null, new Thread_WriteHistory(this), "Writer").start();
		}
	}

}
