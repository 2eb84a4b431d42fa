package com.selvetix.owlUSB.MODEL;

import java.time.LocalDateTime;
import java.time.ZoneOffset;

/**
 * One stored reading: its time in epoch seconds, its watts, cost and CO2, and the day's running
 * totals up to it.
 */
public class Data_Historical {

	private long Timestamp;
	private int Watts;
	private float Tariff, GHG;
	private float DayWatts, DayCO2, DayCost;

	/**
	 * CostFlag is the cost-scale flag; the callers apply it to the cost, so it is not kept.
	 */
	public void setTimeStamp(long Timestamp, byte CostFlag) {
		this.Timestamp = Timestamp;
	}

	/**
	 * From a device frame's bytes 1 to 5: the year counts from 2000 and bit 7 of the month is the
	 * cost-scale flag. The device's clock is read as UTC.
	 */
	public void setTimeStamp(byte Year, byte Month, byte Day, byte Hour, byte Minute) {
		// The mask drops the cost flag, so year byte 26 with month byte 0x83 gives March 2026. A
		// field out of range, such as day 0, throws DateTimeException.
		LocalDateTime LDT = LocalDateTime.of(2000 + Year, Month & 0x7F, Day, Hour, Minute);
		Timestamp = LDT.toEpochSecond(ZoneOffset.UTC);
	}

	public void setWatts(int Watts) {
		this.Watts = Watts;
	}

	public void setTariff(float Tariff) {
		this.Tariff = Tariff;
	}

	public void setGHG(float GHG) {
		this.GHG = GHG;
	}

	public void setDayTotals(float DayWatts, float DayCO2, float DayCost) {
		this.DayWatts = DayWatts;
		this.DayCO2 = DayCO2;
		this.DayCost = DayCost;
	}

	public long getTimestamp() { return Timestamp; }
	public int getWatts() { return Watts; }
	public float getTariff() { return Tariff; }
	public float getGHG() { return GHG; }
	public float getDayWatts() { return DayWatts; }
	public float getDayCost() { return DayCost; }
	public float getDayCO2() { return DayCO2; }

} // END Data_Historical
