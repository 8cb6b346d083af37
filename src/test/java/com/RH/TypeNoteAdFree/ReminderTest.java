/*
 * Tests reminders from the editor through to the alarm: Food is opened, its Reminder screen is
 * reached through editor menu item 5, and results are checked in the stored row and in the shadow
 * AlarmManager. The firing path calls AlarmReceiver.onReceive with the intent saved in the
 * scheduled PendingIntent, starts MyAlarmService with the service intent that was queued, then
 * reads the notification. ReminderList is driven through context-menu items whose menu info
 * carries a list position.
 */
package com.RH.TypeNoteAdFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** Reminders set from the editor, fired through the alarm, and the reminder list. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    private TypeNote main;
    private long food;
    private AlarmManager alarms;

    @Before
    public void start() throws Exception {
        main = (TypeNote) AppHost.launch().get();
        food = MainListTest.notes("Food").get(0)[0];
        // Shadowed by Robolectric, so scheduled alarms can be read and nothing really fires.
        alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
    }

    /** Opens Food in the editor and its Reminder screen from the editor's menu. */
    private Reminder openReminder() {
        // On a later call the main list may already be showing Shopping's contents, so Shopping is
        // opened only when it is a visible row.
        if (MainListTest.rowTitles(main).contains("Shopping")) {
            MainListTest.openRow(main, "Shopping");
        }
        MainListTest.openRow(main, "Food");
        NoteEdit edit = Robolectric.buildActivity(NoteEdit.class, shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(edit).clickMenuItem(5);
        Intent intent = shadowOf(edit).getNextStartedActivity();
        // The Reminder intent must carry the note id in _note.
        assertEquals(food, intent.getLongExtra("_note", 0));
        return Robolectric.buildActivity(Reminder.class, intent).setup().get();
    }

    /** Sets a daily reminder "in 5 minutes" titled title. */
    private void setDailyReminder(String title) {
        Reminder reminder = openReminder();
        // pickFast entry 0 and repeat entry 1 give the "in 5 minutes" daily reminder; btnFinished
        // stores it and closes the screen.
        reminder.findViewById(R.id.pickFast).performClick();
        shadowOf(MainListTest.latestDialog()).clickOnItem(0);
        reminder.findViewById(R.id.repeatButton).performClick();
        shadowOf(MainListTest.latestDialog()).clickOnItem(1);
        ((EditText) reminder.findViewById(R.id.txtTitle)).setText(title);
        reminder.findViewById(R.id.btnFinished).performClick();
        assertTrue(reminder.isFinishing());
    }

    /** {reminder time, title, type, active} of the note. */
    private static Object[] stored(long id) {
        DBAdapter2 db2 = new DBAdapter2(RuntimeEnvironment.getApplication());
        db2.open();
        Cursor c = db2.getTitle(id);
        // Boxed into Object[], so callers cast, for example (Long) row[0]; a reminder time of 0
        // means none is set.
        Object[] row = {c.getLong(10), c.getString(11), c.getInt(12), c.getInt(13)};
        db2.close();
        return row;
    }

    /** A daily reminder is stored and scheduled; dismiss removes both. */
    @Test
    public void setAndRemoveReminder() {
        long before = System.currentTimeMillis();
        setDailyReminder("Buy milk");
        Object[] row = stored(food);
        long when = (Long) row[0];
        // Both bounds are strict: with before = 0, any time from 180001 to 359999 ms passes, which
        // allows the picked time to be rounded.
        assertTrue(when > before + 3 * 60000 && when < before + 6 * 60000);
        assertEquals("Buy milk", row[1]);
        assertEquals(1, row[2]);
        assertEquals(1, row[3]);
        // peek leaves the alarm scheduled, so the dismiss check below can still find it cancelled.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(when, alarm.getTriggerAtMs());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

        Reminder again = openReminder();
        // Dismiss appears only because a reminder now exists; clicking it resets the time to 0 and
        // removes the alarm.
        assertEquals(View.VISIBLE, again.findViewById(R.id.dismissButton).getVisibility());
        again.findViewById(R.id.dismissButton).performClick();
        assertEquals(0L, stored(food)[0]);
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    /** A date in the past is refused and nothing is stored. */
    @Test
    public void pastReminderIsRefused() {
        Reminder reminder = openReminder();
        reminder.findViewById(R.id.pickDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // Calendar.add rolls over months and years, so yesterday is valid even on the 1st of a
        // month.
        picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        MainListTest.press(picker, DialogInterface.BUTTON_POSITIVE);
        reminder.findViewById(R.id.btnFinished).performClick();
        assertEquals(reminder.getString(R.string.reminder_is_in_the_past), ShadowToast.getTextOfLatestToast());
        assertEquals(0L, stored(food)[0]);
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    /** The alarm moves the daily reminder forward and the notification opens the note. */
    @Test
    public void firedReminderNotifiesAndOpensNote() throws Exception {
        setDailyReminder("Buy milk");
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        DBAdapter2 db2 = new DBAdapter2(main);
        db2.open();
        // Rewrites Food with a reminder time one minute in the past and known "sub" and "extra"
        // values, so the receiver sees a daily reminder that is due.
        db2.updateTitle(food, "Food", String.valueOf(MainListTest.folderId("Shopping")), "sub", "Milk", "extra", "1", "1", 0, "0",
                System.currentTimeMillis() - 60000, "Buy milk", 1, 1);
        db2.close();

        new AlarmReceiver().onReceive(main, fired);
        // A daily reminder due one minute ago, moved forward by one day, ends about 23 h 59 min
        // ahead, above the 23 h bound.
        assertTrue((Long) stored(food)[0] > System.currentTimeMillis() + 23 * 3600 * 1000L);
        db2.open();
        Cursor row = db2.getTitle(food);
        // Columns 3 and 5 must be unchanged after the receiver updates the row.
        assertEquals("sub extra", row.getString(3) + " " + row.getString(5));
        db2.close();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Runs the service the receiver queued, with flags 0 and start id 1, so it posts the
        // notification.
        Robolectric.buildService(MyAlarmService.class, service).create().startCommand(0, 1);

        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the note id cast to int.
        Notification notification = shadowOf(nm).getNotification((int) food);
        assertEquals("Buy milk", notification.extras.getString(Notification.EXTRA_TITLE));
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NoteEdit.class.getName(), open.getComponent().getClassName());
        // The note opens with the reminder extra set, and the editor built from that intent shows
        // Food.
        assertTrue(open.getBooleanExtra("reminder", false));
        NoteEdit edit = Robolectric.buildActivity(NoteEdit.class, open).setup().get();
        assertEquals("Food", ((EditText) edit.findViewById(R.id.txtTitle)).getText().toString());
    }

    /**
     * RoboMenuItem has no menu info of its own, so this subclass returns AdapterContextMenuInfo
     * with a null view and with both position and id set to position.
     */
    private static RoboMenuItem contextItem(int id, final int position) {
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, position);
            }
        };
    }

    /** The list shows the reminder, opens the note, removes reminders and deletes notes. */
    @Test
    public void reminderList() {
        setDailyReminder("Buy milk");
        ActivityController<ReminderList> controller = Robolectric.buildActivity(ReminderList.class, menuIntent()).setup();
        ReminderList list = controller.get();
        // The list shows only notes with a reminder; after one reminder was set it holds just
        // Food.
        assertEquals(java.util.Arrays.asList("Food"), MainListTest.rowTitles(list));

        MainListTest.openRow(list, "Food");
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(food, open.getLongExtra("_id2", 0));

        // Item FIRST+3, once confirmed, removes the reminder: the list empties and no alarm
        // remains.
        list.onContextItemSelected(contextItem(Menu.FIRST + 3, 0));
        MainListTest.press(MainListTest.latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(MainListTest.rowTitles(list).isEmpty());
        assertNull(shadowOf(alarms).getNextScheduledAlarm());

        setDailyReminder("Again");
        // Built again without the menu intent so the new activity loads the second reminder.
        list = Robolectric.buildActivity(ReminderList.class).setup().get();
        // Item FIRST+2, once confirmed, deletes the note: Food's field [2] becomes 1 and its alarm
        // is cancelled.
        list.onContextItemSelected(contextItem(Menu.FIRST + 2, 0));
        MainListTest.press(MainListTest.latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(1L, MainListTest.notes("Food").get(0)[2]);
        assertNull(shadowOf(alarms).getNextScheduledAlarm());

        long meetings = MainListTest.notes("Meetings").get(0)[0];
        DBAdapter2 db2 = new DBAdapter2(main);
        db2.open();
        // Gives Meetings an active reminder one minute in the past with type 0, so the list has a
        // row for the bulk action.
        db2.updateTitle(meetings, "Meetings", String.valueOf(MainListTest.folderId("My work notes")), "", "Some details.", "empty", "1", "1", 0, "0",
                System.currentTimeMillis() - 60000, "Call", 0, 1);
        db2.close();
        list = Robolectric.buildActivity(ReminderList.class).setup().get();
        assertEquals(java.util.Arrays.asList("Meetings"), MainListTest.rowTitles(list));
        // Options item FIRST+5, once confirmed, clears every entry from the list.
        shadowOf(list).clickMenuItem(Menu.FIRST + 5);
        MainListTest.press(MainListTest.latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(MainListTest.rowTitles(list).isEmpty());
    }

    /**
     * Main menu item FIRST+10 starts ReminderList; the queued intent is returned so the test can
     * build it.
     */
    private Intent menuIntent() {
        shadowOf(main).clickMenuItem(Menu.FIRST + 10);
        return shadowOf(main).getNextStartedActivity();
    }
}
