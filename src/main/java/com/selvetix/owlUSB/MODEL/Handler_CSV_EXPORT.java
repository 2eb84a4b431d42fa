package com.selvetix.owlUSB.MODEL;

import com.selvetix.owlUSB.CONTROLLER.CommonData;
import com.selvetix.owlUSB.CONTROLLER.DEBUGGER;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;

/**
 * Exports the History rows between two dates as CSV text: the query goes through the SQL queue,
 * and the text goes back to the interface in an "Export2" message, which saves it.
 */
public class Handler_CSV_EXPORT {

	private LocalDate From, To;

	public void ExportData(LocalDate From, LocalDate To) {
		this.From = From;
		this.To = To;
		CommonData.RequestType = "Export";
		// Every row is fetched, and RcvMessage filters by the From and To stored above. Those
		// fields must therefore be set before the query is queued.
		CommonData.SQLQueue.add("SELECT Timestamp,Watts,Cost,CO2,DayTotalWatts,DayTotalCost,DayTotalCO2 FROM History ORDER BY Timestamp");
	}

	/**
	 * On "Export", sent by the SQL handler once the query has run, picks the rows from From
	 * 00:00:00 to To 23:59:59 UTC, as the charts read the timestamps.
	 */
	public void RcvMessage(String message) {

		// Compared with ==, because the hub passes the sender's own String instance on.
		if(message != "Export")    return;

		long Start = From.atStartOfDay().toEpochSecond(ZoneOffset.UTC);
		// Inclusive end, so a row at exactly 23:59:59 of To is kept.
		long End = To.atTime(23, 59, 59).toEpochSecond(ZoneOffset.UTC);
		ArrayList<String> Lines = new ArrayList<String>();
		DateTimeFormatter DTF = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

		try {
			ResultSet RS = CommonData.SQLResult;
			while(RS.next()) {
				long Timestamp = RS.getLong(1);
				if(Timestamp < Start || Timestamp > End)    continue;
				String Line = LocalDateTime.ofEpochSecond(Timestamp, 0, ZoneOffset.UTC).format(DTF);
				// Columns 2 to 7 are copied as the database returns them as text.
				for(int i = 2; i <= 7; i++)    Line += "," + RS.getString(i);
				Lines.add(Line);
			}
		} catch (SQLException e) {
			// The lines read before the error are still exported.
			DEBUGGER.DEBUG("SQL Error: " + e.getMessage());
		}

		CommonData.SendMsg("ExportUpdate0," + Lines.size());

		StringBuilder CSV = new StringBuilder("DateTime,Watts,Cost,CO2,DayTotalWatts,DayTotalCost,DayTotalCO2\n");
		for(int i = 0; i < Lines.size(); i++) {
			CSV.append(Lines.get(i)).append("\n");
			// Progress is sent at 0 and then after every 1000 lines; 2500 lines give 0, 1000 and
			// 2000.
			if((i + 1) % 1000 == 0)    CommonData.SendMsg("ExportUpdate" + (i + 1) + "," + Lines.size());
		}

		// No separator follows the tag, so receivers cut the first 7 characters.
		CommonData.SendMsg("Export2" + CSV);

	} // END RcvMessage()

} // END Handler_CSV_EXPORT
