package com.selvetix.owlUSB.MODEL;

import com.selvetix.owlUSB.CONTROLLER.CommonData;
import com.selvetix.owlUSB.VIEW.InterfaceCore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class Main {
	
	static InterfaceCore InterfaceC;
	
	static Handler_ComPort ComHandler;
	static Handler_Data DataHandler;

	static Handler_SQLite SqlHandler;
	public static Handler_CSV_EXPORT CSV = new Handler_CSV_EXPORT();

	public static void main(String[] args) throws IOException {
		
		// TODO bind queue to sqlite handler
		// Synchronized, since the writer, interface and SQL threads all change it.
		CommonData.SQLQueue = Collections.synchronizedList(new ArrayList<String>());
		
		// Add importer object to observer list
		CommonData.RegisterObject(new Handler_IMPORT());
		CommonData.RegisterObject(CSV);
		
		// Start GUI Thread
		Thread Interface = new Thread(null, InterfaceC = new InterfaceCore(), "Interface");
		Interface.start();
				
		// Start SQLite Handler
		Thread SQL = new Thread(null, SqlHandler = new Handler_SQLite(), "SQL");
		// The SQL and data threads are daemons, so they never keep the process alive alone; the
		// interface thread does.
		SQL.setDaemon(true); 
		SQL.start();
		
		// Start Hardware handler thread
		ComHandler = new Handler_ComPort();
		
		Thread Data = new Thread(null, DataHandler = new Handler_Data(ComHandler), "Data");
		Data.setDaemon(true); 
		Data.start();
		
	} // END main()
	
	public static void close() {
		
		// Lets the history writers queue their records, and runs what is queued once a pass in
		// progress has ended, then ends every thread.
		try {
			for(Thread T : Thread.getAllStackTraces().keySet())
				if(T.getName().equals("Writer"))    T.join();
			SqlHandler.ProcessQueue();
		} catch (InterruptedException e) {
		} finally {
			System.exit(0);
		}
		
	}
	
} // END Main()
