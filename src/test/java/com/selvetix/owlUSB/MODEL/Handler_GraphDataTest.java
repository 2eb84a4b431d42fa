/*
 * Checks how the historical charts fill their slots: the day chart gives 24 hourly values from
 * History's running daily totals, and the week and month charts put TotalsHistory dates into slots
 * counted back from the selected date. Each test starts a new database and requests the chart as
 * the historical view does, then reads the first series' values.
 */
package com.selvetix.owlUSB.MODEL;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.selvetix.owlUSB.CONTROLLER.CommonData;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;

import javafx.scene.chart.XYChart;

import org.junit.jupiter.api.Test;

public class Handler_GraphDataTest {

	@Test
	public void DayChartShowsEachHoursUse() throws Exception {
		TestDatabase.start(true);
		LocalDate Day = LocalDate.of(2026, 3, 14);
		long Midnight = Day.atStartOfDay().toEpochSecond(ZoneOffset.UTC);
		// Seconds after midnight, and the day's running total of watts then
		long[][] Rows = {{10 * 3600, 100}, {10 * 3600 + 1800, 250}, {11 * 3600 + 900, 400}, {11 * 3600 + 2700, 700}, {86400 + 3600, 9000}};
		for(long[] Row : Rows)
			TestDatabase.query("INSERT INTO History (DeviceID, Timestamp, Watts, DayTotalWatts, DayTotalCost) VALUES (1, ?, 0, ?, 0)", Midnight + Row[0], Row[1]);

		// Each hour shows its rise in DayTotalWatts: hour 10 goes from 100 to 250, giving 150,
		// hour 11 from 400 to 700, giving 300; the row an hour into the next day is left out.
		List<Number> Hours = Chart("1D", Day);

		assertEquals(24, Hours.size());
		for(int i = 0; i < 24; i++)
			assertEquals(i == 10 ? 150F : i == 11 ? 300F : 0F, Hours.get(i), "hour " + i);
	}

	@Test
	public void MonthChartPutsTheDay30DaysBackInItsOwnSlot() throws Exception {
		// The selected date fills the last of 32 slots, index 31, so 2026-11-12, 30 days earlier,
		// lands at index 1.
		List<Number> Days = Totals("1M", LocalDate.of(2026, 12, 12), "2026-11-12", "2026-12-12");

		assertEquals(32, Days.size());
		assertEquals(100F, Days.get(1));
		assertEquals(200F, Days.get(31));
	}

	@Test
	public void WeekChartPutsLastYearsDaysInTheirSlots() throws Exception {
		// Seven slots end on 2027-01-03, so 2026-12-28 is slot 0 and 2026-12-31 slot 3 across the
		// change of year.
		List<Number> Days = Totals("1W", LocalDate.of(2027, 1, 3), "2026-12-28", "2026-12-31", "2027-01-03");

		assertEquals(List.of(100F, 0F, 0F, 200F, 0F, 0F, 300F), Days);
	}

	/** The chart of TotalsHistory rows of 100, 200, ... watts on the dates given. */
	private List<Number> Totals(String Span, LocalDate Selected, String... Dates) throws Exception {
		TestDatabase.start(true);
		for(int i = 0; i < Dates.length; i++)
			TestDatabase.query("INSERT INTO TotalsHistory (DeviceID, Date, DayTotalWatts, DayTotalCost, DayTotalCO2) VALUES (1, ?, ?, 0, 0)", Dates[i], (i + 1) * 100);
		return Chart(Span, Selected);
	}

	/** Requests the chart as the historical view does, and reads it once the SQL handler says. */
	private List<Number> Chart(String Span, LocalDate Selected) throws Exception {
		// The receiver is registered before the request, so the HistData message cannot be missed.
		TestDatabase.Receiver HistData = TestDatabase.listen("HistData");
		CommonData.DateSelected = Selected;
		CommonData.ViewingMode = "Energy";
		Handler_GraphData.RequestHistory(Span);
		// Waiting for HistData means the query has run before ProcessResults reads its result.
		HistData.next();

		List<Number> Values = new ArrayList<Number>();
		for(XYChart.Data<String, Number> D : Handler_GraphData.ProcessResults(Span).get(0).getData())    Values.add(D.getYValue());
		return Values;
	}

}
