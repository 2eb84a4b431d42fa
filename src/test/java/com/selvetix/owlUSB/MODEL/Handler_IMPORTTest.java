/*
 * Writes a database with an energy_history table of 1500 rows a minute apart, imports it through a
 * StartImport message, and checks that History gets every row with its converted time, watts and
 * cost.
 */
package com.selvetix.owlUSB.MODEL;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.selvetix.owlUSB.CONTROLLER.CommonData;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;

import org.junit.jupiter.api.Test;

public class Handler_IMPORTTest {

	@Test
	public void ImportStoresTheRowsOfBothPages() throws Exception {
		Path Old = Files.createTempFile("old", ".db");
		LocalDateTime Start = LocalDateTime.of(2025, 1, 1, 0, 0);
		try(Connection C = DriverManager.getConnection("jdbc:sqlite:" + Old)) {
			C.createStatement().execute("CREATE TABLE energy_history (addr int, year int, month int, day int, hour int, min int, ch int, kw_avg int, ghg int, cost int)");
			PreparedStatement PS = C.prepareStatement("INSERT INTO energy_history VALUES (0, ?, ?, ?, ?, ?, 1, ?, 5, 1250)");
			for(int i = 0; i < 1500; i++) {
				LocalDateTime T = Start.plusMinutes(i);
				Object[] Values = {T.getYear(), T.getMonthValue(), T.getDayOfMonth(), T.getHour(), T.getMinute(), 10};
				for(int v = 0; v < Values.length; v++)    PS.setObject(v + 1, Values[v]);
				PS.addBatch();
			}
			PS.executeBatch();
		}
		TestDatabase.start(true);
		// Zero LastLogTimestamp keeps any imported row from counting as already stored.
		CommonData.LastLogTimestamp = 0;

		// The message carries the file's path right after the StartImport tag.
		new Handler_IMPORT().RcvMessage("StartImport" + Old);

		// Through the SQL handler into History, while the writer threads go on queueing
		TestDatabase.await(() -> TestDatabase.query("SELECT COUNT(*) FROM History").equals(List.of("1500")));
		// The imported table's times are read in the system's zone, unlike device frames, which
		// are read as UTC.
		long First = Start.atZone(ZoneId.systemDefault()).toEpochSecond();
		// 1250 / 100 x 600 W / 1000
		assertEquals(List.of(First + "," + (First + 1499 * 60) + ",600,600,7.5,7.5"),
				TestDatabase.query("SELECT MIN(Timestamp) || ',' || MAX(Timestamp) || ',' || MIN(Watts) || ',' || MAX(Watts) || ',' || MIN(Cost) || ',' || MAX(Cost) FROM History"));
	}

}
