/*
 * Tests the device side: a whole session with a simulated OWL+USB on a serial link, a live frame
 * whose checksum is wrong, and the skipping of history already logged. The tests share static
 * state in CommonData, so each resets the fields it relies on. TestDatabase.stop leaves a queue
 * that nothing drains, so the INSERTs built from the frames can be read back as strings.
 */
package com.selvetix.owlUSB.MODEL;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvetix.owlUSB.CONTROLLER.CommonData;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

public class Handler_DataTest {

	@Test
	public void DownloadsTheHistoryThenReadsLiveFrames() throws Exception {
		TestDatabase.stop();
		CommonData.LastLogTimestamp = 0;
		CommonData.Voltage = 230;
		CommonData.LiveQueue.clear();
		Path Dir = Files.createTempDirectory("owl");
		Path History = Files.writeString(Dir.resolve("history.csv"), "2026-03-14 10:00,2.5,12.5\n2026-03-14 10:01,3.5,12.5\n");
		Path Link = Dir.resolve("owl");
		// The script in stubs acts as the device on a link it creates at Link; the assertions
		// below expect the two rows of history.csv from it, then live frames.
		Process Device = new ProcessBuilder("python3", Path.of(System.getProperty("basedir"), "stubs", "owl_usb.py").toString(),
				Link.toString(), History.toString(), "7:12.5", "--interval", "1").inheritIO().start();
		try {
			TestDatabase.await(() -> Files.exists(Link));
			CommonData.COMport = Link.toString();
			// Connect tries only the port that COMport names, so setting it first keeps the scan
			// off real ports; the thread is a daemon because run() never returns.
			Thread Data = new Thread(new Handler_Data(new Handler_ComPort()), "Data");
			Data.setDaemon(true);
			Data.start();

			// History frames become queued INSERTs once a live frame ends the download, and that
			// live frame also lands in LiveQueue.
			TestDatabase.await(() -> History().size() == 2 && !CommonData.LiveQueue.isEmpty());
			long First = LocalDateTime.of(2026, 3, 14, 10, 0).toEpochSecond(ZoneOffset.UTC);
			// 2.5 A and 3.5 A are 36 and 50 steps of 0.07 A
			assertTrue(History().get(0).contains("VALUES (1," + First + "," + (int) (36 * 0.07 * 230) + ","), History().get(0));
			// The second row is 60 s after the first, at 50 × 0.07 × 230 = 805 W; the first is 36
			// × 0.07 × 230 = 579.6, cut to 579.
			assertTrue(History().get(1).contains("VALUES (1," + (First + 60) + "," + (int) (50 * 0.07 * 230) + ","), History().get(1));
			// The live reading keeps its fraction: 100 × 0.07 × 230 = 1610 W.
			assertEquals(100 * 0.07 * 230, CommonData.LiveQueue.get(0).Watts, 0.001);
		} finally {
			// destroy stops the script even when an assertion fails.
			Device.destroy();
		}
	}

	@Test
	public void LiveFrameWithAWrongChecksumAddsNothing() {
		CommonData.LiveQueue.clear();
		byte[] Frame = Frame(0x51, LocalDateTime.of(2026, 3, 14, 10, 0), 1250, 100);
		// Byte 10 holds the sum of bytes 0 to 9, so adding one to it breaks the checksum.
		Frame[10]++;

		Handler_Live.Store(Frame);

		assertTrue(CommonData.LiveQueue.isEmpty());
	}

	@Test
	public void HistoryAlreadyStoredIsNotQueuedAgain() throws Exception {
		TestDatabase.stop();
		LocalDateTime Stored = LocalDateTime.of(2026, 3, 14, 10, 0);
		// Of the three frames a minute apart, only the one after LastLogTimestamp is expected in
		// History.
		CommonData.LastLogTimestamp = Stored.toEpochSecond(ZoneOffset.UTC);
		ArrayList<byte[]> Frames = new ArrayList<byte[]>();
		for(int i = -1; i <= 1; i++)    Frames.add(Frame(0x59, Stored.plusMinutes(i), 1250, 100));
		// The cost-scale flag shares the month byte.
		Frames.get(2)[2] |= 0x80;
		// Setting bit 7 of the month byte adds 0x80 to the byte sum, so the checksum gets the same
		// 0x80 to stay valid.
		Frames.get(2)[10] += 0x80;

		new Handler_Historicals().Store(Frames);

		TestDatabase.await(() -> History().size() > 0);
		// The pause gives any further INSERT time to arrive before the count is checked.
		Thread.sleep(200);
		assertEquals(1, History().size());
		assertTrue(History().get(0).contains("VALUES (1," + (CommonData.LastLogTimestamp) + ","), History().get(0));
		// Storing also moves LastLogTimestamp up to the newest reading.
		assertEquals(Stored.plusMinutes(1).toEpochSecond(ZoneOffset.UTC), CommonData.LastLogTimestamp);
	}

	private static List<String> History() {
		List<String> History = new ArrayList<String>();
		// The synchronized list is copied before iterating, since other threads may add to it
		// meanwhile.
		for(String S : new ArrayList<String>(CommonData.SQLQueue))
			if(S.startsWith("INSERT INTO History"))    History.add(S);
		return History;
	}

	/** A device frame as the monitor sends it, with its checksum. */
	private static byte[] Frame(int Type, LocalDateTime T, int Tariff, int Current) {
		// Bytes: type, year from 2000, month, day, hour, minute, then Tariff and Current as
		// low-byte-first pairs, then the checksum.
		byte[] Frame = {(byte) Type, (byte) (T.getYear() - 2000), (byte) T.getMonthValue(), (byte) T.getDayOfMonth(), (byte) T.getHour(), (byte) T.getMinute(),
				(byte) Tariff, (byte) (Tariff >> 8), (byte) Current, (byte) (Current >> 8), 0};
		// The checksum is the byte sum of the first ten bytes, wrapping at 256.
		for(int i = 0; i < 10; i++)    Frame[10] += Frame[i];
		return Frame;
	}

}
