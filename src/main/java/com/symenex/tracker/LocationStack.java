/*
 * Uploads one fix; when that works it also flushes the black box of earlier failed fixes, and when
 * it fails or throws it stores the fix there. flush re-sends every stored fix and deletes those
 * the handler returns as sent. Both need GPSService.context set.
 */
package com.symenex.tracker;

import com.symenex.db.DBHelper;
import com.symenex.net.request.CoordSendHandler;

import java.util.ArrayList;

public class LocationStack {

	// send coordinates to server, if error add to black box
	public static boolean accept(AskLocation loc) {
		boolean result = false;
		try {
			CoordSendHandler coordSendHandler = new CoordSendHandler();
			result = coordSendHandler.send(loc);
		} catch (Exception e) {
			TLog.e("send coord error: " + e);
		}
		if (result) {
			flush();
		} else {
			DBHelper db = DBHelper.getInstance(GPSService.context);
			db.insertNewCoord(loc);
		}
		return false;
	}

	public static void flush() {
		ArrayList<AskLocation> completeSend = new CoordSendHandler()
				.send(DBHelper.getInstance(GPSService.context)
						.getCoordFromBlackBox());
		DBHelper.getInstance(GPSService.context).deleteFromBlackBox(
				completeSend);
	}

}
