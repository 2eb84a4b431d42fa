package com.selvetix.owlUSB.MODEL;

import com.selvetix.owlUSB.CONTROLLER.CommonData;
import com.selvetix.owlUSB.CONTROLLER.DEBUGGER;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Talks to the OWL+USB for as long as the program runs: finds it, answers its identification and
 * wait frames, hands its stored history to Handler_Historicals and each live reading to
 * Handler_Live, and looks for it again when the link drops.
 */
public class Handler_Data implements Runnable {

	// Longer than the device's gap between live frames
	private static final long SILENCE_LIMIT = 30000;

	private Handler_ComPort ComHandler;
	private Handler_Historicals Historicals = new Handler_Historicals();

	public Handler_Data(Handler_ComPort ComHandler) {
		this.ComHandler = ComHandler;
	}

	public void run() {

		while(true) {

			byte[] Frame = ComHandler.Connect();
			if(Frame == null) {
				try {
					// Tries again every second until a device answers.
					Thread.sleep(1000);
				} catch (InterruptedException e) {}
				continue;
			}
			CommonData.SendMsg("USBCONNECT");

			ArrayList<byte[]> History = new ArrayList<byte[]>();
			long LastHeard = System.currentTimeMillis();
			try {
				// A null frame is a 2 s pause, which keeps the loop going until SILENCE_LIMIT
				// passes with no frame at all.
				while(Frame != null || System.currentTimeMillis() - LastHeard < SILENCE_LIMIT) {

					// The download ends with the first live frame, or when reading pauses.
					if(Frame == null || Frame[0] == 0x51) {
						Historicals.Store(History);
						// A new list, so the one handed to Store is not added to afterwards.
						History = new ArrayList<byte[]>();
					}

					if(Frame != null) {
						LastHeard = System.currentTimeMillis();
						// Each identification or wait frame is answered with its own reply byte.
						if(Handler_ComPort.IsText(Frame, "IDTCMV001"))    ComHandler.Write(0x5A);
						else if(Handler_ComPort.IsText(Frame, "IDTWAITPCR"))    ComHandler.Write(0xA5);
						else if(Frame[0] == 0x59)    History.add(Frame);
						else if(Frame[0] == 0x51)    Handler_Live.Store(Frame);
					}

					Frame = ComHandler.ReadFrame();
				}
			} catch (IOException e) { DEBUGGER.DEBUG("USB Error: " + e.getMessage()); }

			// Frames gathered before the link dropped are still stored.
			Historicals.Store(History);
			ComHandler.Close();
			CommonData.SendMsg("USBDISCONNECT");
		}

	} // END run()

} // END Handler_Data
