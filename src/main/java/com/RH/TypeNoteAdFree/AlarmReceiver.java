/*
 * Handles a reminder broadcast that carries a note id. It looks the note up through DBAdapter2,
 * moves a repeating reminder's stored time forward past the present, and forwards the title, note
 * text and id to MyAlarmService. onReceive sets cNow before it calls resetReminder, which measures
 * the stored time against cNow, so resetReminder depends on that order. One-time reminders (type
 * "0") keep their stored time, and types 1 to 4 step by a day, a week, a month or a year.
 */
package com.RH.TypeNoteAdFree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Moment the broadcast arrived, set in onReceive and read by resetReminder as the point the
     * reminder must reach.
     */
    Calendar cNow;

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle extras = intent.getExtras();

        // A broadcast without an _id extra is ignored entirely: there is no database lookup and no
        // service start.
        if (intent.hasExtra("_id")) {

            String title = extras.getString("title");

            String note = extras.getString("note");
            Long node_id = extras.getLong("_id");

            Boolean success = true;
            Intent i = new Intent(context, MyAlarmService.class);

            i.putExtra("title", title);
            i.putExtra("note", note);
            i.putExtra("_id", node_id);

            cNow = Calendar.getInstance();

            //Reset reminder if it is repeated
            DBAdapter2 db4 = new DBAdapter2(context);
            db4.open();

            //Get notes based on the id supplied
            Cursor noteDUP = db4.getTitle(node_id);
            // The service starts only when a row was found for the id. Column 12 is read here as
            // text and compared with "0", the one-time code.
            if (noteDUP != null && noteDUP.getCount() > 0) {
                String m_note_reminder_reminderType1 = noteDUP.getString(12);

                if (!"0".equals(m_note_reminder_reminderType1)) {
                    // resetReminder opens its own adapter and cursor, and this outer cursor stays
                    // open across the call.
                    resetReminder(context, node_id);
                }


                // Sends the intent to the service
                context.startService(i);
            }
            noteDUP.close();
            db4.close();
        }
    }

    /**
     * Loads the note row and rewrites it with the reminder time moved to the first repeat not
     * before cNow. The loop runs only while the time is strictly before cNow. Example: a daily
     * 08:00 reminder stored for day 10, with now at day 12 09:30, steps through 11 and 12 at 08:00
     * and stops at day 13 08:00.
     */
    private void resetReminder(Context context, Long node_id) {

        //Create the dbase adapter
        DBAdapter2 db4 = new DBAdapter2(context);
        db4.open(); //Get notes based on the id supplied

        Cursor noteDUP = db4.getTitle(node_id);
        String m_note_title = noteDUP.getString(1);
        String m_note_category = noteDUP.getString(2);
        String m_note_date = noteDUP.getString(3);
        String m_note_content = noteDUP.getString(4);
        String m_note_extra = noteDUP.getString(5);
        String m_note_date_created = noteDUP.getString(6);
        String m_note_date_modified = noteDUP.getString(7);
        String m_note_rev = noteDUP.getString(9);
        Long m_note_reminder_Time1 = noteDUP.getLong(10);
        String m_note_reminder_reminderTitle1 = noteDUP.getString(11);
        // The type is read as an int here, while onReceive reads the same column as a string.
        int m_note_reminder_reminderType1 = noteDUP.getInt(12);
        int m_note_reminder_active1 = noteDUP.getInt(13);
        noteDUP.close();


        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(m_note_reminder_Time1);
        // If the type matches none of the four repeat codes, mReminder keeps the stored time, so
        // that field is rewritten unchanged.
        Long mReminder = m_note_reminder_Time1;
        long currentDateandTime = System.currentTimeMillis();

        //Move the reminder forward by its repeat interval until it is no longer in the past
        if (DAILY == m_note_reminder_reminderType1) {
            while (c.before(cNow))
                c.add(Calendar.DAY_OF_MONTH, 1);

            mReminder = D2MS(c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.YEAR), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
        } else if (WEEKLY == m_note_reminder_reminderType1) {
            while (c.before(cNow))
                c.add(Calendar.DAY_OF_MONTH, 7);
            mReminder = D2MS(c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.YEAR), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
        } else if (MONTHLY == m_note_reminder_reminderType1) {
            // Calendar.add clamps the day at month end, so a Jan 31 reminder becomes Feb 28 or 29
            // and keeps that day in later months.
            while (c.before(cNow))
                c.add(Calendar.MONTH, 1);
            mReminder = D2MS(c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.YEAR), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
        } else if (YEARLY == m_note_reminder_reminderType1) {
            while (c.before(cNow))
                c.add(Calendar.YEAR, 1);
            mReminder = D2MS(c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.YEAR), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
        }

        // Writes back every value read above except the reminder time, which becomes mReminder,
        // and the literal 0 passed in the ninth argument position.
        db4.updateTitle(node_id, m_note_title, m_note_category, m_note_date, m_note_content, m_note_extra, m_note_date_created, m_note_date_modified, 0, m_note_rev, mReminder, m_note_reminder_reminderTitle1, m_note_reminder_reminderType1, m_note_reminder_active1);

        db4.close();

    }

    /**
     * Builds epoch milliseconds in the default time zone from a zero-based month, as
     * Calendar.MONTH returns it, with the seconds set to 0.
     */
    public long D2MS(int m, int d, int y, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(y, m, d, hour, minute, 0);

        //Result is in milliseconds
        return c.getTimeInMillis();
    }

    public int REMINDER_TYPE = 0;
    private static int NOTIFICATION_ID = 1;
    /**
     * Repeat codes matched against the int reminder type. 0 is the one-time code that onReceive
     * filters as the string "0".
     */
    private static int ONE_TTIME_EVENT = 0, DAILY = 1, WEEKLY = 2, MONTHLY = 3, YEARLY = 4;

}
