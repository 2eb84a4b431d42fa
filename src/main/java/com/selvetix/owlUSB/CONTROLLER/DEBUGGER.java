/*
 * Prints each piece of debug text as one line on standard error.
 */
package com.selvetix.owlUSB.CONTROLLER;

public class DEBUGGER {

	public static void DEBUG(String Text) {
		System.err.println(Text);
	}

} // END DEBUGGER
