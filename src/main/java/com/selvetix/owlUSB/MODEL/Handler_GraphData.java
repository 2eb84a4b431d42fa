/*
 * Turns history and live meter readings into single-series JavaFX chart data, and builds the SQL
 * that fetches the history. RequestHistory writes a query for the chosen span into
 * CommonData.SQLQueue and clears CommonData.SQLResult. When CommonData.SQLResult holds a result
 * set, ProcessResults lays its rows onto fixed, pre-labelled hour, day or month slots and then
 * clears the result again. Each path reads CommonData.ViewingMode to choose between energy and
 * cost values. ProcessLive builds its points from a copy of CommonData.LiveQueue.
 */
package com.selvetix.owlUSB.MODEL;

import com.selvetix.owlUSB.CONTROLLER.CommonData;
import com.selvetix.owlUSB.CONTROLLER.DEBUGGER;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormatSymbols;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.TimeZone;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.chart.XYChart;

public class Handler_GraphData {

	/**
	 * Returns one series whose points depend on Span ("1D", "1W", "1M" or "1Y") and on
	 * ViewingMode. While CommonData.SQLResult is null it returns a single "Loading Data..." point
	 * instead. On an SQL error the error is logged and the slots filled so far are still returned.
	 */
	public static ObservableList<XYChart.Series<String,Number>> ProcessResults(String Span) {
		ObservableList<XYChart.Data<String, Number>> ret = null;
		ResultSet RS = CommonData.SQLResult;
		float RunningTotal=0;
		if (RS != null) {

			if (Span == "1D") {
				ArrayList<XYChart.Data<String, Number>> HourlyTotals = new ArrayList<XYChart.Data<String, Number>>(24);

				try
				{
					LocalDateTime BaseDate = CommonData.DateSelected.atStartOfDay();
					// Pre-fills 24 hourly slots at zero so that hours with no rows still appear on
					// the axis; each row later overwrites its slot by hour number.
					for (int i = 0; i <= 23; i++) {
						HourlyTotals.add(new XYChart.Data<String, Number>(BaseDate.plusHours(i).format(DateTimeFormatter.ofPattern("HH:00")), 0F));

					}
					RunningTotal =0;

					while (RS.next()) {
						// Column 1 is the two-digit UTC hour from strftime, read as an int and
						// used directly as the slot index; for example "07" gives slot 7.
						int index = RS.getInt(1);
						System.out.println("Hour: "+RS.getInt(1));
						System.out.println("Total: "+RS.getInt(2));

						if (index == 23) {
							int i = 0;
						}

						String Label = String.format("%02d:00", index);
						// Columns 2 and 3 are the MIN and MAX of the running day total within that
						// hour, so their difference is the usage in the hour: MIN 1200 and MAX
						// 1450 give 250.
						float WattsTotal = RS.getFloat(3) - RS.getFloat(2);
						float CostTotal = RS.getFloat(5) - RS.getFloat(4);

						if (CommonData.ViewingMode == "Energy") {
							float Value = WattsTotal;
							// A negative difference is drawn as zero.
							if (Value <= 0)
								Value = 0F;
							HourlyTotals.set(index,new XYChart.Data<String, Number>(Label, Value));
						}
						if (CommonData.ViewingMode == "Cost") {
							float Value = CostTotal-RunningTotal;
							HourlyTotals.set(index,new XYChart.Data<String, Number>(Label, Value));
						}
					}
				} catch (SQLException e) {
					DEBUGGER.DEBUG("SQL Error: " + e.getMessage());
					System.out.println(e.getMessage());

				}
				ret = FXCollections.observableList(HourlyTotals);
			}
			if (Span == "1W") {
				ArrayList<XYChart.Data<String, Number>> DailyTotals = new ArrayList<XYChart.Data<String, Number>>(7);
				// Entries in Table might be out of order. so, clear it all and use index
				// instead
				try {
					LocalDateTime BaseDate = CommonData.DateSelected.atStartOfDay();

					// Seven slots run from six days before the selected date up to the selected
					// date, oldest first, each labelled with the day and short month name.
					for (int i = 6; i >= 0; i--)
						DailyTotals.add(new XYChart.Data<String, Number>(BaseDate.minusDays(i).format(DateTimeFormatter.ofPattern("dd MMM")), 0F));

					int index = 0;
					while (RS.next()) {
						CharSequence csLabel = RS.getString(1);
						String Label = csLabel.toString();
						float WattsTotal = RS.getFloat(2);
						float CostTotal = RS.getFloat(3);
						index = 0;
						try
						{
							LocalDate dt = LocalDate.parse(csLabel);
							LocalDateTime LS = LocalDateTime.of(dt, LocalTime.MIDNIGHT);
							// CalculateIndex is zero or negative for rows up to the selected date,
							// and adding 6 maps it to a slot: a row two days before the selected
							// date gets -2 + 6 = 4.
							index = CalculateIndex(BaseDate,LS)+6;
							Label = LS.format(DateTimeFormatter.ofPattern("dd MMM"));
						} catch(Exception e) {
							DEBUGGER.DEBUG("Data Error: " + e.getMessage());
							e.printStackTrace();
							// A row whose Date text does not parse as an ISO date is logged and
							// skipped, which leaves its slot at zero.
							continue;
						}

						if (CommonData.ViewingMode == "Energy") {
							DailyTotals.set(index,new XYChart.Data<String, Number>(Label, WattsTotal));
						}
						if (CommonData.ViewingMode == "Cost") {
							// Cost mode plots the stored day cost divided by 100.
							DailyTotals.set(index,new XYChart.Data<String, Number>(Label, CostTotal/100));
						}
					}
				} catch (SQLException e) {
					DEBUGGER.DEBUG("SQL Error: " + e.getMessage());
				}
				ret = FXCollections.observableList(DailyTotals);
			}
			if (Span == "1M") {
				ArrayList<XYChart.Data<String, Number>> DailyTotals = new ArrayList<XYChart.Data<String, Number>>(32);
				// Entries in Table might be out of order. so, clear it all and use index
				// instead
				try {
					LocalDateTime BaseDate = CommonData.DateSelected.atStartOfDay();

					// Thirty-two slots run from 31 days before the selected date up to it, oldest
					// first, so the last slot is the selected date.
					for (int i = 31; i >= 0; i--)
						DailyTotals.add(new XYChart.Data<String, Number>(BaseDate.minusDays(i).format(DateTimeFormatter.ofPattern("dd MMM")), 0F));

					int index = 0;
					while (RS.next()) {
						CharSequence csLabel = RS.getString(1);
						String Label = csLabel.toString();
						float WattsTotal = RS.getFloat(2);
						float CostTotal = RS.getFloat(3);
						index = 0;
						try
						{
							LocalDate dt = LocalDate.parse(csLabel);
							LocalDateTime LS = LocalDateTime.of(dt, LocalTime.MIDNIGHT);



							// The offset of 31 puts the selected date in slot 31 and a row 30 days
							// earlier in slot 1.
							index = 31+CalculateIndex(BaseDate,LS);
							Label = LS.format(DateTimeFormatter.ofPattern("dd MMM"));
						} catch(Exception e) {
							e.printStackTrace();
							continue;
						}

						if (CommonData.ViewingMode == "Energy") {
							DailyTotals.set(index,new XYChart.Data<String, Number>(Label, WattsTotal));
						}
						if (CommonData.ViewingMode == "Cost") {
							DailyTotals.set(index,new XYChart.Data<String, Number>(Label, CostTotal/100));
						}
					}
				} catch (SQLException e) {
					DEBUGGER.DEBUG("SQL Error: " + e.getMessage());
				}
				ret = FXCollections.observableList(DailyTotals);
			}
			if (Span == "1Y") {
				ArrayList<XYChart.Data<String, Number>> MonthlyTotals = new ArrayList<XYChart.Data<String, Number>>(31);
				// Creates one zero slot per month, labelled with the full month name for the
				// default locale, with January in slot 0.
				for (int i=0;i<=11;i++)
				{
					String monthString = new DateFormatSymbols().getMonths()[i]; 
					
					MonthlyTotals.add(i,new XYChart.Data<String, Number>(monthString, 0F));
				}
				try {
					int index = 0;
					while (RS.next()) {
						int dt = RS.getInt("date");
						// The query's date column is the two-digit month, so "03" gives slot 2.
						index = dt-1;	

						String Label = new DateFormatSymbols().getMonths()[index]; 

						if (CommonData.ViewingMode == "Energy") {
							MonthlyTotals.set(index,new XYChart.Data<String, Number>(Label, CalculateValue(RS.getInt("MonthTotalWatts"))));
						}
						if (CommonData.ViewingMode == "Cost") {
							MonthlyTotals.set(index,new XYChart.Data<String, Number>(Label, (RS.getInt("MonthTotalCost"))/100));
						}

					}
				} catch (SQLException e) {
					DEBUGGER.DEBUG("SQL Error: " + e.getMessage());
				}

				ret = FXCollections.observableList(MonthlyTotals);
			}
		} else {
			// With no result set yet, a single placeholder point keeps the chart from being empty.
			ArrayList<XYChart.Data<String, Number>> LoadingDataList = new ArrayList<XYChart.Data<String, Number>>(1);
			LoadingDataList.add(new XYChart.Data<String, Number>("Loading Data...", 0));
			ret = FXCollections.observableList(LoadingDataList);
		}

		XYChart.Series<String, Number> S = new XYChart.Series<String, Number>();
		S.setName("Electricity Usage");
		if (CommonData.ViewingMode == "Cost") S.setName("Cost");
		S.setData(ret);

		ArrayList<XYChart.Series<String, Number>> SeriesList = new ArrayList<XYChart.Series<String, Number>>();
		SeriesList.add(S);
		ObservableList<XYChart.Series<String, Number>> Series1 = FXCollections.observableList(SeriesList);
		// Clearing the shared result means a repeated call, before a new result is stored, returns
		// the placeholder rather than drawing the same rows again.
		CommonData.SQLResult = null;

		return Series1;
	}

	private static int CalculateHourFromIndex(int index,LocalDate D) {
		int DST=0;
		System.out.println("Input is:"+index);
		System.out.println(TimeZone.getDefault().getDisplayName());
		System.out.println(TimeZone.getDefault().getID());
		TimeZone TZ = TimeZone.getTimeZone("UTC");
		if (TimeZone.getDefault().inDaylightTime(java.sql.Date.valueOf(D)))
			DST = 0;
		System.out.println(TZ.getDSTSavings()/3600000);
		java.sql.Date D1 = Date.valueOf(D);
		
		long MillisDiff = TZ.getOffset(D1.getTime());
		index = (int) (index + (MillisDiff) / 3600000);
		index+=DST;
		System.out.println("Output is:"+(index%24));
		return index;
	}
	
	/**
	 * Gives the number of days from firstDate to LS: 0 for the same day and negative values for
	 * earlier days, across month and year ends.
	 */
	private static int CalculateIndex(LocalDateTime firstDate, LocalDateTime LS) {
		return (int) ChronoUnit.DAYS.between(firstDate, LS);
	}

	private static float CalculateValue(float f) {
		return f;
	}
	/**
	 * Builds the history query for Span around CommonData.DateSelected, marks the request type as
	 * "Hist" and clears any earlier result, so ProcessResults shows the placeholder until new rows
	 * are stored.
	 */
	public static void RequestHistory(String Span) {

		LocalDate LD = CommonData.DateSelected;

		LocalDateTime LDT = LD.atTime(LocalTime.of(23, 59, 59));
		// The 1D query is bounded by the epoch seconds of 00:00:00 and 23:59:59 UTC on the
		// selected date, which match the UTC hours that strftime produces with 'unixepoch'.
		Long Unix = LD.atStartOfDay(ZoneId.of("UTC")).toEpochSecond();
		Long Unix2 = LDT.atZone(ZoneId.of("UTC")).toEpochSecond();

		String StartDate = LD.toString();

		String SQL = "";
		CommonData.RequestType = "Hist";
		CommonData.SQLResult = null; //clear

		if (Span == "1D")  {
			// Groups the day's rows by UTC hour and takes the lowest and highest running day
			// totals of watts and cost in each hour; ProcessResults turns the differences into
			// per-hour usage.
			SQL = "SELECT strftime('%H', timestamp, 'unixepoch'), MIN(DayTotalWatts), MAX(DayTotalWatts), MIN(DayTotalCost), MAX(DayTotalCost) FROM history ";
			SQL += " WHERE timestamp BETWEEN " + Unix+" AND "+Unix2;
			SQL += " GROUP BY strftime('%H', timestamp, 'unixepoch')";
			SQL += " ORDER BY strftime('%H', timestamp, 'unixepoch')";
		} else {
			if (Span == "1W") {
				SQL = "SELECT Date, DayTotalWatts, DayTotalCost ";
				SQL += " FROM TotalsHistory ";
				// Selects seven calendar days ending on the selected date, matching the seven
				// slots in ProcessResults.
				SQL += " WHERE Date BETWEEN date('" + StartDate + "', '-6 days')";
				SQL += " AND date('" + StartDate + "')";
			} else {
				if (Span == "1M") {
					SQL = "SELECT Date, DayTotalWatts, DayTotalCost ";
					SQL += " FROM TotalsHistory ";
					// Selects thirty-one calendar days ending on the selected date.
					SQL += " WHERE Date BETWEEN date('" + StartDate + "', '-30 days')";
					SQL += " AND date('" + StartDate +"')";
				} else {
					if (Span == "1Y") {

						SQL = "SELECT strftime('%m', datetime(Date)) as date, SUM(DayTotalWatts) as MonthTotalWatts, SUM(DayTotalCost) as MonthTotalCost ";
						SQL += " FROM TotalsHistory ";
						// SQLite casts the "YYYY-01-01 ..." text to its leading integer, which is
						// the year, so only rows from the selected year match; their days are then
						// summed per month.
						SQL += " WHERE CAST(datetime(Date,'start of year') as int) =" + LD.getYear();
						SQL += " GROUP BY strftime('%m %Y', datetime(Date))";
					}
				}
			}
		}
		// Inserted at index 0, so it sits ahead of any statements already in the shared queue.
		CommonData.SQLQueue.add(0,SQL);
	}
	/**
	 * Builds one series from the live readings, in queue order, with each point labelled by its
	 * HH:mm:ss time.
	 */
	public static ObservableList<XYChart.Series<String,Number>> ProcessLive()
	{
		ArrayList<XYChart.Series<String,Number>> SeriesData = new ArrayList<XYChart.Series<String,Number>> ();

		ArrayList<XYChart.Data<String, Number>> Ar = new ArrayList<XYChart.Data<String, Number>>();
		// Iterates over a copy of the list, so later additions to the shared queue do not affect
		// this pass.
		ArrayList<Data_Live> AL = (ArrayList<Data_Live>) CommonData.LiveQueue.clone();
		for (Data_Live D:AL)
		{
			// Energy mode converts watts to kilowatts, so 1500 becomes 1.5; cost mode plots the
			// reading's Cost unchanged.
			if (CommonData.ViewingMode == "Energy") Ar.add(new XYChart.Data<String, Number>(D.LT.format(DateTimeFormatter.ofPattern("HH:mm:ss")), (float)D.Watts/1000));
			if (CommonData.ViewingMode == "Cost") Ar.add(new XYChart.Data<String, Number>(D.LT.format(DateTimeFormatter.ofPattern("HH:mm:ss")), D.Cost));
		}
		XYChart.Series<String,Number> S = new XYChart.Series<String,Number>();
		S.setData(FXCollections.observableList(Ar));
		S.setName("Electricity Usage");
		if (CommonData.ViewingMode == "Cost") S.setName("Cost");
		
		SeriesData.add(S);
		ObservableList<XYChart.Series<String,Number>> Series1 = FXCollections.observableList(SeriesData);


		return Series1;
	}
}
