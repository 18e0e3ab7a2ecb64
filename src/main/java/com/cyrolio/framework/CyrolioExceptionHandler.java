/*
 * Handles uncaught exceptions: prints the stack trace, then appends the message and one stack
 * trace's frames to sdcard/Cabislog.txt as timestamped entries. uncaughtException chooses which
 * throwable's frames to log. logThrowable writes four entries per frame, and appendLog opens,
 * appends to and closes the file for each entry.
 */
package com.cyrolio.framework;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CyrolioExceptionHandler implements
		Thread.UncaughtExceptionHandler {

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		ex.printStackTrace();
		this.appendLog("Message: "+ex.getMessage());
		// When a cause exists, only its frames are logged; the outer exception's own frames and
		// any deeper causes are not written.
		if(ex.getCause() != null){
			this.logThrowable(ex.getCause());			
		}else{
			this.logThrowable(ex);
		}
		// Exceptions with a message are rethrown as CyrolioException, while those with a null
		// message end here after logging.
		if(ex.getMessage() != null)
			throw new CyrolioException(ex.getMessage());
		
	}
	
	private void logThrowable(final Throwable ex){
		StackTraceElement[] stackTrace = ex.getStackTrace();
		for (final StackTraceElement ste : stackTrace) {
			appendLog("Filename: "+ste.getFileName());
			appendLog("Class: "+ste.getClassName());
			appendLog("Method: "+ste.getMethodName());
			appendLog("Linenumber: "+ste.getLineNumber());
		}
	}
	
	private void appendLog(String text) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");         
		String s = sdf.format(new Date())+": "+text;
		
		// This is a relative path, resolved against the process working directory, and it is the
		// same path CyrolioLogger writes to, so both classes add to one file.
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
			buf.append(s + "\n\r");
			buf.newLine();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
