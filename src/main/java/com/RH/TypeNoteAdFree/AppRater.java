/*
 * Keeps its state in the "apprater" shared preferences: a launch count, the time of the first
 * counted launch and a stop flag. app_launched is the only entry point. It updates the counters on
 * each start and, once both thresholds are met, calls showRateDialog. The dialog's buttons then
 * write back to the same preferences, either setting the stop flag or clearing both counters.
 */
package com.RH.TypeNoteAdFree;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Counts the app's starts and the days since the first one; after LAUNCHES_UNTIL_PROMPT starts
 * and DAYS_UNTIL_PROMPT days it offers the market page, the same link as Settings' Rate entry.
 * "No, thanks" or rating stops the offer; "Later" starts the count again.
 */
public class AppRater {
	private static final String APP_PNAME = "com.RH.TypeNoteAdFree";
	private static final int DAYS_UNTIL_PROMPT = 3;
	private static final int LAUNCHES_UNTIL_PROMPT = 7;

	public static void app_launched(Context mContext) {
		final SharedPreferences prefs = mContext.getSharedPreferences("apprater", 0);
		if (prefs.getBoolean("dontshowagain", false)) {
			return;
		}
		SharedPreferences.Editor editor = prefs.edit();
		// The count is raised and stored on every start, even below the threshold, so it keeps
		// climbing past 7 until a button resets it or stops the offer.
		long launchCount = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launchCount);
		long firstLaunch = prefs.getLong("date_firstlaunch", 0);
		// A stored 0 means no first launch has been recorded yet; "Later" writes 0, so the next
		// start restarts the clock from that moment.
		if (firstLaunch == 0) {
			firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", firstLaunch);
		}
		// The counters are committed before any dialog, so a start is counted even if the dialog
		// is never answered.
		editor.commit();
		if (launchCount >= LAUNCHES_UNTIL_PROMPT
				&& System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000) {
			showRateDialog(mContext, prefs);
		}
	}

	private static void showRateDialog(final Context mContext, final SharedPreferences prefs) {
		new AlertDialog.Builder(mContext)
				.setTitle(mContext.getString(R.string.app_fullname))
				.setMessage(mContext.getString(R.string.rate_message))
				.setPositiveButton(mContext.getString(R.string.rate_now), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putBoolean("dontshowagain", true).commit();
						mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
					}
				})
				.setNeutralButton(mContext.getString(R.string.rate_later), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Resets both counters, so another 7 starts and 3 days are needed before
						// the next offer.
						prefs.edit().putLong("launch_count", 0).putLong("date_firstlaunch", 0).commit();
					}
				})
				.setNegativeButton(mContext.getString(R.string.rate_no_thanks), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putBoolean("dontshowagain", true).commit();
					}
				})
				.show();
	}
}
