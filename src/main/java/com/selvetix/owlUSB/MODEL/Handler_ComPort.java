package com.selvetix.owlUSB.MODEL;

import com.fazecast.jSerialComm.SerialPort;
import com.selvetix.owlUSB.CONTROLLER.CommonData;
import com.selvetix.owlUSB.CONTROLLER.DEBUGGER;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The serial link to the OWL+USB: 250000 baud, 8 data bits, no parity, 1 stop bit, in frames of
 * 11 bytes whose first byte says what they are.
 */
public class Handler_ComPort {

	private static final int FRAME_LENGTH = 11;
	// How long a port is given to send its identification
	private static final long ID_WAIT = 5000;
	// How long a read waits before ReadFrame reports a pause
	private static final int READ_TIMEOUT = 2000;

	private SerialPort Port;

	/**
	 * Tries the port that the 'COM' setting names, else each port listed, and keeps the first on
	 * which an identification frame arrives. Returns that frame, or null when no port gives one.
	 */
	public byte[] Connect() {

		SerialPort[] Ports;
		try {
			// When the COM setting is present, it is the only port tried.
			Ports = CommonData.COMport != null ? new SerialPort[] {SerialPort.getCommPort(CommonData.COMport)} : SerialPort.getCommPorts();
		} catch (Exception e) {
			DEBUGGER.DEBUG("USB Error: " + CommonData.COMport + "  |  " + e.getMessage());
			return null;
		}

		for(SerialPort P : Ports) {
			CommonData.SendMsg("USBSCAN" + P.getSystemPortName());
			P.setComPortParameters(250000, 8, SerialPort.ONE_STOP_BIT, SerialPort.NO_PARITY);
			// Semi-blocking: a read returns once any byte arrives, or with 0 after READ_TIMEOUT
			// ms.
			P.setComPortTimeouts(SerialPort.TIMEOUT_READ_SEMI_BLOCKING, READ_TIMEOUT, 0);
			// Port is set only after a successful open, so Close never touches a port that failed.
			if(!P.openPort())    continue;
			Port = P;

			long Deadline = System.currentTimeMillis() + ID_WAIT;
			try {
				// Frames other than the identification are dropped here. A read can wait 2 s, so a
				// port may be held a little past ID_WAIT.
				while(System.currentTimeMillis() < Deadline) {
					byte[] Frame = ReadFrame();
					if(IsText(Frame, "IDTCMV001"))    return Frame;
				}
			} catch (IOException e) { DEBUGGER.DEBUG("USB Error: " + P.getSystemPortName() + "  |  " + e.getMessage()); }
			// Closed before the next port is tried, so at most one port is open.
			Close();
		}
		return null;

	} // END Connect()

	/**
	 * Returns the next frame, or null when reading pauses for READ_TIMEOUT. Bytes that cannot
	 * start a frame are skipped. Throws when the port fails.
	 */
	public byte[] ReadFrame() throws IOException {

		byte[] Frame = new byte[FRAME_LENGTH];
		// Resynchronises by dropping bytes until a known frame type appears. 0xA9 needs the byte
		// cast, since a signed byte never equals the int 0xA9.
		do {
			if(Read(Frame, 0, 1) == 0)    return null;
		} while(Frame[0] != (byte)0xA9 && Frame[0] != 0x59 && Frame[0] != 0x51);

		// A read may return fewer bytes than asked, so it loops until 11 bytes are in.
		for(int n = 1; n < FRAME_LENGTH;) {
			int Count = Read(Frame, n, FRAME_LENGTH - n);
			// A pause mid-frame discards the partial frame.
			if(Count == 0)    return null;
			n += Count;
		}
		return Frame;

	} // END ReadFrame()

	private int Read(byte[] Buffer, int Offset, int Length) throws IOException {
		// jSerialComm takes the length before the offset.
		int Count = Port.readBytes(Buffer, Length, Offset);
		if(Count < 0)    throw new IOException("read failed on " + Port.getSystemPortName());
		return Count;
	}

	public void Write(int Byte) throws IOException {
		if(Port.writeBytes(new byte[] {(byte)Byte}, 1) != 1)    throw new IOException("write failed on " + Port.getSystemPortName());
	}

	public void Close() {
		if(Port != null)    Port.closePort();
		Port = null;
	}

	/**
	 * True for a text frame (0xA9) whose text starts with Text.
	 */
	static boolean IsText(byte[] Frame, String Text) {
		// Bytes 1 to 10 are read as ASCII; a null frame gives false.
		return Frame != null && Frame[0] == (byte)0xA9 && new String(Frame, 1, 10, StandardCharsets.US_ASCII).startsWith(Text);
	}

} // END Handler_ComPort
