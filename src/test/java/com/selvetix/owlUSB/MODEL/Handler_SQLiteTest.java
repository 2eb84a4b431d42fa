/*
 * Tests the SQL thread's life: on a first start it creates the tables and the default settings, on
 * the next it loads the saved settings, the COM port and the newest History row's totals, and on
 * close it writes what is still queued. The last test runs main in a JVM of its own, so Main.close
 * runs apart from the test run.
 */
package com.selvetix.owlUSB.MODEL;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.selvetix.owlUSB.CONTROLLER.CommonData;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

public class Handler_SQLiteTest {

	@Test
	public void FirstStartCreatesTheTablesWithTheDefaultSettings() throws Exception {
		// Zeroing the settings first shows they are loaded back from the table, not left over from
		// an earlier test.
		CommonData.setSettings(0, "", 0, 0, 0);
		TestDatabase.start(true);

		assertEquals(List.of("History", "Settings", "TotalsHistory"), TestDatabase.query("SELECT name FROM sqlite_master WHERE type = 'table' ORDER BY name"));
		assertEquals(List.of("Voltage:230", "Power_Factor:1.0", "GHG_Factor:0.46", "GraphScale:false", "TariffRate:0.125", "CurrencyCode:GBP"),
				TestDatabase.query("SELECT SettingName || ':' || Value FROM Settings"));
		// Loading runs on the SQL thread, so the test waits for it.
		TestDatabase.await(() -> CommonData.Voltage == 230);
		assertEquals("GBP", CommonData.CurrencyCode);
		assertEquals(0.125F, CommonData.TariffRate);
		assertEquals(1.0F, CommonData.PowerFactor);
		assertEquals(0.46F, CommonData.GHGFactor);
	}

	@Test
	public void NextStartLoadsTheSavedSettingsThePortAndTheLastLog() throws Exception {
		TestDatabase.start(true);
		// Stopping first lets the test edit the file with no SQL thread using it.
		TestDatabase.stop();
		TestDatabase.query("UPDATE Settings SET Value = ? WHERE SettingName = 'Voltage'", "240");
		TestDatabase.query("INSERT INTO Settings (SettingName, Value) VALUES ('COM', ?)", "/dev/ttyUSB7");
		TestDatabase.query("INSERT INTO History (DeviceID, Timestamp, DayTotalWatts, DayTotalCost, DayTotalCO2) VALUES (1, ?, ?, ?, ?)", 1000, 10, 1, 2);
		TestDatabase.query("INSERT INTO History (DeviceID, Timestamp, DayTotalWatts, DayTotalCost, DayTotalCO2) VALUES (1, ?, ?, ?, ?)", 2000, 20, 3, 4);

		TestDatabase.start(false);

		// The row at the later time, 2000, gives the LastLog values 20, 3 and 4; the row at 1000
		// is passed over.
		TestDatabase.await(() -> CommonData.LastLogTimestamp == 2000);
		assertEquals(240, CommonData.Voltage);
		assertEquals("/dev/ttyUSB7", CommonData.COMport);
		assertEquals(20F, CommonData.LastLogWatts);
		assertEquals(3F, CommonData.LastLogCost);
		assertEquals(4F, CommonData.LastLogCO2);
	}

	@Test
	public void ClosingWritesWhatIsStillQueued() throws Exception {
		TestDatabase.start(true);
		TestDatabase.stop();

		Process Program = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), Handler_SQLiteTest.class.getName()).inheritIO().start();

		// Exit code 0 and 1000 rows show that closing wrote every reading queued before it.
		assertEquals(0, Program.waitFor());
		assertEquals(List.of("1000"), TestDatabase.query("SELECT COUNT(*) FROM History"));
	}

	/** The program's SQL thread, in a process of its own, closed as soon as 1000 readings are stored. */
	public static void main(String[] args) throws Exception {
		// Zero means the wait below ends only once the saved 230 is loaded.
		CommonData.Voltage = 0;
		TestDatabase.start(false);
		// Once the settings are loaded, the first pass runs; the readings wait for the next.
		TestDatabase.await(() -> CommonData.Voltage == 230);
		Thread.sleep(200);
		ArrayList<Data_Historical> Readings = new ArrayList<Data_Historical>();
		for(int i = 0; i < 1000; i++) {
			Readings.add(new Data_Historical());
			// The readings sit one minute apart from epoch second 0, so each of the 1000 has its
			// own time.
			Readings.get(i).setTimeStamp(60 * i, (byte) 0);
		}
		new Handler_Historicals().Store2(Readings);
		// Closing comes right after queuing, so the rows reach History only if closing writes the
		// queue.
		Main.close();
	}

}
