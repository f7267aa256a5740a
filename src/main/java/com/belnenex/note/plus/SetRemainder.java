/*
 * Schedules or cancels a note's reminder alarm through AlarmManager, using a broadcast to
 * AlarmReciever that carries the note's id and title. setRemainderForNote builds one PendingIntent
 * keyed by alarmRequestId, then either sets it for reminderTime or cancels it. getTimeInterval
 * works out how many milliseconds remain until a future date.
 */
package com.belnenex.note.plus;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Date;

public class SetRemainder {

    PendingIntent pendingIntent;
    AlarmManager alarmManager;
    Context context;


    public SetRemainder(Context context) {
        this.context = context;
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * alarmRequestId is the PendingIntent request code, so the same id must be passed again to
     * cancel an alarm set earlier; with isAlreadySet true the call only cancels and reminderTime
     * is not used.
     */
    public void setRemainderForNote(long reminderTime,int alarmRequestId,String noteId, String title,boolean isAlreadySet) {
        boolean alarmUp = false;
        Intent intent = new Intent(context, AlarmReciever.class);
        intent.putExtra("noteId",noteId);
        intent.putExtra("title",title);

        pendingIntent = PendingIntent.getBroadcast(context, alarmRequestId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Log.d("getALarm", "is alarm up  checking boolean in menthod  "+noteId);

        if(isAlreadySet){

            alarmUp = (PendingIntent.getBroadcast(context, alarmRequestId,
                    intent,
                    PendingIntent.FLAG_CANCEL_CURRENT) != null);

            if (pendingIntent != null)
                pendingIntent.cancel();
            Log.d("getALarm", "is alarm up  checking ...  "+alarmUp+"    "+alarmRequestId);
            if (alarmUp) {
                alarmManager.cancel(pendingIntent);
            }

        }else{
            Log.d("getALarm", "is alarm up alaram set in else   " );

            // RTC_WAKEUP reads reminderTime as wall-clock epoch milliseconds and wakes the device
            // at that moment.
            alarmManager.set(AlarmManager.RTC_WAKEUP, reminderTime, pendingIntent);

        }

    }


    /**
     * Returns target minus current in milliseconds, or -1 when the target is not later; for
     * example target 10:00:05 and current 10:00:00 give 5000, and equal dates give -1.
     */
    public long getTimeInterval(Date targatDate, Date currentDate) {
        long timeInterval = -1;
        if (targatDate.compareTo(currentDate) > 0) {
            Log.i("compareTo", "targat date greater than current date");
            timeInterval = targatDate.getTime() - currentDate.getTime();
        }
        return timeInterval;
    }

}
