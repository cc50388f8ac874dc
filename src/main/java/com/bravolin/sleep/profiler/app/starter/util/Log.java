package com.bravolin.sleep.profiler.app.starter.util;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Log {
	
	private static boolean logToFile = true;
	
	private static String logFilePath = null;
	
	private static FileOutputStream log = null;
	
	public static void setLogFilePath(String pathArg) {
		logFilePath = pathArg;
	}
	
	public static void writeLog(String message) {
		if( logToFile ) {
			try (FileOutputStream out = new FileOutputStream(logFilePath, true)) {
				// Reopened in append mode for every message, so lines accumulate across calls and
				// runs, and closed even when a write fails. Failures are only printed and never thrown.
				log = out;
				log.write( message.getBytes() );
				// Every line ends in CRLF, whatever the platform.
				log.write( "\r\n".getBytes() );
				log.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
