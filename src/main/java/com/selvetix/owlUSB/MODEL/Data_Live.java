package com.selvetix.owlUSB.MODEL;

import java.time.LocalDateTime;

/**
 * One live reading; LT is the time it arrived, not the device's clock.
 */
public class Data_Live {

	public double Watts;
	public float Cost;
	/**
	 * Set from the local clock when the object is built, never from the frame's date bytes.
	 */
	public LocalDateTime LT = LocalDateTime.now();

	/**
	 * Flags is the frame's month byte; its cost-scale bit is already applied to Cost.
	 */
	public Data_Live(double Watts, float Cost, byte Flags) {
		this.Watts = Watts;
		this.Cost = Cost;
	}

} // END Data_Live
