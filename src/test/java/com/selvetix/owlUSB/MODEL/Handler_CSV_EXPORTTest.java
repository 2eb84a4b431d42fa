/*
 * Checks that a CSV export keeps just the History rows whose UTC times fall on the two dates
 * picked, after the header, by running the SQL thread and catching its Export2 message.
 */
package com.selvetix.owlUSB.MODEL;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.selvetix.owlUSB.CONTROLLER.CommonData;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.List;

import org.junit.jupiter.api.Test;

public class Handler_CSV_EXPORTTest {

	@Test
	public void ExportHoldsTheRowsOfTheDatesPicked() throws Exception {
		TestDatabase.start(true);
		CommonData.RegisterObject(Main.CSV);
		// Each end of the range has one row just inside it and one a second outside it, so both
		// bounds are tested.
		String[] Times = {"2026-03-01T23:59:59", "2026-03-02T00:00", "2026-03-03T12:30", "2026-03-03T23:59:59", "2026-03-04T00:00"};
		for(String T : Times)
			TestDatabase.query("INSERT INTO History VALUES (1, ?, 500, 0.25, 0.2, 1000, 0.5, 0.4)", LocalDateTime.parse(T).toEpochSecond(ZoneOffset.UTC));
		TestDatabase.Receiver Export2 = TestDatabase.listen("Export2");

		Main.CSV.ExportData(LocalDate.of(2026, 3, 2), LocalDate.of(2026, 3, 3));

		// substring(7) drops the seven-letter Export2 tag, leaving the CSV text.
		List<String> Lines = List.of(Export2.next().substring(7).split("\n"));
		assertEquals(List.of("DateTime,Watts,Cost,CO2,DayTotalWatts,DayTotalCost,DayTotalCO2",
				"2026-03-02 00:00:00,500,0.25,0.2,1000,0.5,0.4",
				"2026-03-03 12:30:00,500,0.25,0.2,1000,0.5,0.4",
				"2026-03-03 23:59:59,500,0.25,0.2,1000,0.5,0.4"), Lines);
	}

}
