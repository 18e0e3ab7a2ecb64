/*
 * Process-wide logger that appends timestamped entries to sdcard/Cabislog.txt, the file
 * CyrolioExceptionHandler also writes. getLogger hands out one lazily created instance.
 * logException writes the message and then the frames of the cause, or of the exception itself
 * when there is no cause, each through appendLog, which opens and closes the file for every entry.
 */
package com.cyrolio.framework;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CyrolioLogger {
		
	private static CyrolioLogger _logger = null;
	private CyrolioLogger(){
		
	}
	
	/**
	 * Creates the instance on first call and returns that same object afterwards; the private
	 * constructor leaves this as the only way to get one.
	 */
	public static CyrolioLogger getLogger(){
		if(_logger == null){			
			_logger = new CyrolioLogger();	
		}
		return _logger;
	}
	
	public void logException(Throwable ex){
		this.appendLog("Message: "+ex.getMessage());
		if(ex.getCause() != null){
			this.logThrowable(ex.getCause());			
		}else{
			this.logThrowable(ex);
		}
	}
	
	/**
	 * Writes four separate entries per frame (file, class, method and line number), each with its
	 * own timestamp, so a deep stack produces many file opens.
	 */
	private void logThrowable(final Throwable ex){
		StackTraceElement[] stackTrace = ex.getStackTrace();
		for (final StackTraceElement ste : stackTrace) {
			appendLog("Filename: "+ste.getFileName());
			appendLog("Class: "+ste.getClassName());
			appendLog("Method: "+ste.getMethodName());
			appendLog("Linenumber: "+ste.getLineNumber());
		}
	}
	
	public void appendLog(String text) {
		// A new formatter is built on each call, so no formatter is shared between threads; the
		// yyyyMMdd_HHmmss pattern gives second resolution, so entries within one second share a
		// stamp.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");         
		String s = sdf.format(new Date())+": "+text;
		
		File logFile = new File("sdcard/Cabislog.txt");
		if (!logFile.exists()) {
			try {
				logFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// BufferedWriter for performance, true to set append to file flag
		try (BufferedWriter buf = new BufferedWriter(new FileWriter(logFile,
				true))) {
			// Writes the \n\r pair and then the platform line separator, so each entry is followed
			// by more than one line break.
			buf.append(s + "\n\r");
			buf.newLine();
			buf.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
