package com.RH.TypeNoteAdFree;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;

/**
 * Started by AlarmReceiver when a reminder is due: posts one notification per note, with the
 * reminder title (or the note's title when the reminder has none) and the note text. Tapping it
 * opens the note in NoteEdit as a reminder. The service then stops.
 */
public class MyAlarmService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.hasExtra("_id")) {
			long noteId = intent.getLongExtra("_id", 0);
			String title = intent.getStringExtra("title");
			String note = intent.getStringExtra("note");

			DBAdapter2 db = new DBAdapter2(this);
			db.open();
			Cursor c = db.getTitle(noteId);
			if (c.getCount() > 0) {
				long folderId = c.getLong(2);
				if (title == null || title.length() == 0 || "0".equals(title)) {
					title = c.getString(1);
				}
				if (note == null) {
					note = c.getString(4);
				}
				showNotification(noteId, folderId, title, note);
			}
			c.close();
			db.close();
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	private void showNotification(long noteId, long folderId, String title, String note) {
		Intent open = new Intent(this, NoteEdit.class);
		open.putExtra("_id", folderId);
		open.putExtra("_id2", noteId);
		open.putExtra("reminder", true);
		open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent contentIntent = PendingIntent.getActivity(this, (int) noteId, open, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notification = new Notification.Builder(this)
				.setSmallIcon(R.drawable.icon)
				.setContentTitle(title)
				.setContentText(note)
				.setContentIntent(contentIntent)
				.setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_ALL)
				.build();
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify((int) noteId, notification);
	}
}
