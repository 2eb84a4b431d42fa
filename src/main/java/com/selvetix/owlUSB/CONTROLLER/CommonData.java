package com.selvetix.owlUSB.CONTROLLER;

import com.selvetix.owlUSB.MODEL.Data_Live;

import java.sql.ResultSet;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * State shared by the threads, and the message hub: every registered object receives each message
 * through its public RcvMessage(String). The settings start at the defaults Handler_SQLite writes,
 * since the window is built before the settings are loaded.
 */
public class CommonData {

	/**
	 * No initializer here: the queue stays null until another class assigns one.
	 */
	public static List<String> SQLQueue;
	public static ArrayList<Data_Live> LiveQueue = new ArrayList<Data_Live>();
	public static ResultSet SQLResult;
	public static String RequestType;

	public static int Voltage = 230;
	public static String CurrencyCode = "GBP";
	public static float TariffRate = 0.125F;
	public static float PowerFactor = 1.0F;
	public static float GHGFactor = 0.46F;
	public static String COMport;

	public static long LastLogTimestamp;
	public static float LastLogWatts, LastLogCost, LastLogCO2;

	public static LocalDate DateSelected = LocalDate.now();
	public static String ViewingMode = "Energy";
	public static String Span;

	/**
	 * A copy-on-write list, so objects can register from any thread while SendMsg walks its own
	 * snapshot of the list.
	 */
	private static List<Object> Observers = new CopyOnWriteArrayList<Object>();

	public static void RegisterObject(Object O) {
		Observers.add(O);
	}

	/**
	 * Hands the same String instance to every registered object, on the caller's thread, since
	 * receivers compare tags with ==.
	 */
	public static void SendMsg(String Msg) {
		for(Object O : Observers) {
			try {
				// Looked up by name, so any object with a public RcvMessage(String) can register.
				// One that lacks it, or throws, is only logged, and the rest still receive the
				// message.
				O.getClass().getMethod("RcvMessage", String.class).invoke(O, Msg);
			} catch (Exception e) {
				DEBUGGER.DEBUG("Message " + Msg + " not delivered to " + O + ": " + e);
			}
		}
	}

	public static void setSettings(int Voltage, String CurrencyCode, float TariffRate, float PowerFactor, float GHGFactor) {
		CommonData.Voltage = Voltage;
		CommonData.CurrencyCode = CurrencyCode;
		CommonData.TariffRate = TariffRate;
		CommonData.PowerFactor = PowerFactor;
		CommonData.GHGFactor = GHGFactor;
	}

	public static String GetCurrencyMajor() {
		switch(CurrencyCode) {
			case "AUD": case "USD": return "$";
			case "EUR": return "\u20AC";
			case "GBP": return "\u00A3";
			case "ZAR": return "R";
			// An unknown code shows no symbol rather than failing.
			default: return "";
		}
	}

	public static String GetCurrencyMinor() {
		switch(CurrencyCode) {
			case "GBP": return "p";
			case "USD": return "\u00A2";
			case "AUD": case "EUR": case "ZAR": return "c";
			default: return "";
		}
	}

} // END CommonData
