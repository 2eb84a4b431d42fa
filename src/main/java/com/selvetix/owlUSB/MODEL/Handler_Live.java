/*
 * Validates an 11-byte live frame by checksum, decodes watts and cost from it, appends the reading
 * to the shared live queue (kept to at most 75 entries) and sends "LiveData".
 */
package com.selvetix.owlUSB.MODEL;

import com.selvetix.owlUSB.CONTROLLER.CommonData;

import java.util.ArrayList;

public class Handler_Live {
	
	public static void Store(byte[] Data) {
		
		// Check checksum
		if(!CSUMCHECK(Data)) {
			return;
		}

		// calculate 'instantaneous' watts
		char WattsI = (char)Data[9];
		WattsI <<= 8;
		// For example, bytes 9 and 8 of 0x01 and 0x2C give 300, so watts become 21 times the
		// voltage.
		WattsI |= Data[8] & 0xFF;
		double Watts = WattsI * 0.070;
		Watts *= CommonData.Voltage;
		
		// calculate 'instantaneous' cost
		char CostI = (char)Data[7];
		CostI <<= 8;
		CostI |= Data[6] & 0xFF;
		float Cost = CostI;
		Cost /= 100;
		// Flag bit 0x80 in byte 2 undoes the division by 100.
		if((((Data[2] & 0x80) != 0))) Cost *= 100;

		Cost = (Cost * ((float)Watts/1000))/100;

		Data_Live L = new Data_Live(Watts,Cost,Data[2]);

		// limit population of 'live' data queue
		if(CommonData.LiveQueue.size() > 74) {
			ArrayList<Data_Live> SL = new ArrayList<Data_Live>();
			// Keeps entries 1 to 74, so after the add below the queue holds 75.
			SL.addAll(CommonData.LiveQueue.subList(1, 75));
			CommonData.LiveQueue.clear();
			CommonData.LiveQueue.addAll(SL);
		}
		
		CommonData.LiveQueue.add(L);
		
		CommonData.SendMsg("LiveData");
		
	} // END Store()


	private static boolean CSUMCHECK(byte[] ToCheck) {
		
		int csum = 0;
		
		for(int i = 0;i<10;i++){
			csum += ToCheck[i];
		}
		
		csum = (csum) & 0xff;
		
		if(csum != (ToCheck[10] & 0xFF)) {
			return false;
		}
		
		return true;
		
	} // END CSUMCHECK()
	
}
