/*
 * Writes each message both to Android's log and to a file on external storage that is opened once,
 * when the class first loads. Each load starts a new file named by its start time and appends to
 * it with auto-flush, so each line is written out as it is printed. If setup fails, out stays null
 * and messages go only to Android's log.
 */
package com.symenex.tracker;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TLog {
	private static PrintWriter   out;

	public static SimpleDateFormat logDateformat = new SimpleDateFormat("dd HH:mm:ss");
	public static SimpleDateFormat fullDateformat = new SimpleDateFormat("dd.MM.yy HH:mm:ss");

	static {
		try {
			String path = Environment.getExternalStorageDirectory().getPath();
			String dir = path+"/ASKGPSTrackerLog/";
			String fileName = dir
					+ (new SimpleDateFormat("ddMMyy_HHmmss").format(new Date()))
					+ ".txt";
			
			//Interval clean start
			File aDir = new File(dir);

			File[] cfiles = aDir.listFiles();

			long curDate = (new Date()).getTime();
		 
		    // the log directory does not exist yet on first run
		    if (cfiles != null) {
		    	for (File aFile : cfiles) {
		    		// Counts whole days, rounded down: a file 6 days 23 hours old gives 6 and is
		    		// kept, while one 7 days old is removed.
		    		long diffInDays=(curDate - aFile.lastModified())/1000/60/60/24;
		    		if(diffInDays>=7) {
		    			aFile.delete();
		    		}
		    	}
		    }
		    //Interval clean end
			File f = new File(fileName);
			if (!f.exists()) {
				File folder = new File(dir);
				folder.mkdirs();
				f.createNewFile();
			}
			// Opening in append mode keeps earlier lines if a file with the same second-precision
			// name already exists.
			out = new PrintWriter(new FileOutputStream(fileName, true), true);
			i("=======================================================================");
			i("Log is init");
		} catch (Exception e) {
			Log.e("LOG", "Log init error: " + e);
		}
	}

	public static void i(String message) {
		Log.i("LOG", message);
		if(out!=null) {
			out.println(logDateformat.format(new Date()) + " i " + message);
		}
	}

	public static void d(String message) {
		Log.d("LOG", message);
		if(out!=null) {
			out.println(logDateformat.format(new Date()) + " d " + message);
		}
	}

	public static void e(String message) {
		Log.e("LOG", message);
		if(out!=null) {
			out.println(logDateformat.format(new Date()) + " E " + message);
		}
	}
}
