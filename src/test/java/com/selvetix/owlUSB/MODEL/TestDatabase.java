package com.selvetix.owlUSB.MODEL;

import static org.junit.jupiter.api.Assertions.fail;

import com.selvetix.owlUSB.CONTROLLER.CommonData;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Runs the program's SQL thread on its database below the tests' working directory, and reads
 * that database and the program's messages.
 */
public class TestDatabase {

	/**
	 * On Windows this path is absolute. Elsewhere "C:" is an ordinary directory name, so the file
	 * sits below the working directory.
	 */
	private static final Path FILE = Path.of("C:/ProgramData/2SE/2SEData.db");
	private static Thread SQL;

	/** Starts Handler_SQLite, on a new database if New, and waits until it has written it. */
	public static void start(boolean New) throws Exception {
		stop();
		Files.createDirectories(FILE.getParent());
		// Deleting the file makes Handler_SQLite create the tables and default settings.
		if(New)    Files.deleteIfExists(FILE);
		SQL = new Thread(Main.SqlHandler = new Handler_SQLite(), "SQL");
		SQL.setDaemon(true);
		SQL.start();
		// The CurrencyCode row is taken as the sign that the tables and settings have been
		// written.
		await(() -> query("SELECT Value FROM Settings WHERE SettingName = 'CurrencyCode'").size() == 1);
	}

	/** Stops the SQL thread, if it runs, and leaves a new queue that nothing drains. */
	public static void stop() throws InterruptedException {
		if(SQL != null) {
			// A null queue tells the SQL thread to end; join waits until it does.
			CommonData.SQLQueue = null;
			SQL.join();
			SQL = null;
		}
		// Synchronised, since the tests and the program's threads add to it.
		CommonData.SQLQueue = Collections.synchronizedList(new ArrayList<String>());
	}

	/** The first column of each row. */
	public static List<String> query(String Sql, Object... Values) throws Exception {
		try(Connection C = DriverManager.getConnection("jdbc:sqlite:" + FILE)) {
			PreparedStatement PS = C.prepareStatement(Sql);
			for(int i = 0; i < Values.length; i++)    PS.setObject(i + 1, Values[i]);
			List<String> Rows = new ArrayList<String>();
			// execute returns false for an update, which gives no rows.
			if(!PS.execute())    return Rows;
			ResultSet RS = PS.getResultSet();
			while(RS.next())    Rows.add(RS.getString(1));
			return Rows;
		}
	}

	public static void await(Callable<Boolean> Condition) throws Exception {
		long End = System.currentTimeMillis() + 20000;
		while(true) {
			try {
				// An exception, such as a table not yet created, counts as not yet. The wait gives
				// up after 20 s.
				if(Condition.call())    return;
			} catch (Exception e) {}
			if(System.currentTimeMillis() > End)    fail("timed out");
			Thread.sleep(100);
		}
	}

	/** Registers a receiver for the messages that start with Tag. */
	public static Receiver listen(String Tag) {
		Receiver R = new Receiver(Tag);
		CommonData.RegisterObject(R);
		return R;
	}

	public static class Receiver {
		private final String Tag;
		private final BlockingQueue<String> Messages = new LinkedBlockingQueue<String>();

		Receiver(String Tag) {
			this.Tag = Tag;
		}

		public void RcvMessage(String Msg) {
			// Matches on the prefix, so tagged messages with a payload are kept for next().
			if(Msg.startsWith(Tag))    Messages.add(Msg);
		}

		public String next() throws InterruptedException {
			// Fails the test after 20 s with no message.
			String Msg = Messages.poll(20, TimeUnit.SECONDS);
			if(Msg == null)    fail("no " + Tag + " message");
			return Msg;
		}
	}

} // END TestDatabase
