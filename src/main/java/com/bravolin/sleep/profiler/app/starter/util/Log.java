package com.bravolin.sleep.profiler.app.starter.util;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Log {
	
	private static boolean logToFile = true;
	
	private static String logFilePath = null;
	
	public static void setLogFilePath(String pathArg) {
		logFilePath = pathArg;
	}
	
	public static void writeLog(String message) {
		if( logToFile ) {
			try (FileOutputStream out = new FileOutputStream(logFilePath, true)) {
				// Reopened in append mode for every message, so lines accumulate across calls and
				// runs, and closed even when a write fails. Failures are only printed and never thrown.
				out.write( message.getBytes() );
				// Every line ends in CRLF, whatever the platform.
				out.write( "\r\n".getBytes() );
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
