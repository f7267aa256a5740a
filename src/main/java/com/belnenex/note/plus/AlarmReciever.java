/*
 * Turns a received alarm broadcast into a notification and a one-second vibration. onReceive reads
 * the note id and title from the intent extras and passes them to createNotification. Tapping the
 * notification opens that note's details when an id is present and the main screen otherwise.
 */
package com.belnenex.note.plus;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class AlarmReciever extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		String noteID = extras.getString("noteId");
		String alarmMsg = extras.getString("title");
		// The fixed id 101 is both the notification id and the PendingIntent request code. So each
		// alarm replaces the previous notification, and FLAG_UPDATE_CURRENT rewrites the earlier
		// intent's extras.
		createNotification(101, context, alarmMsg, noteID);
		Log.d("getALarm", "note is is   "+noteID);
	}

	public void createNotification(int notificationID, Context context,String alarmMsg,String noteID) {

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context)
				.setSmallIcon(R.drawable.icon)
				.setContentTitle("Note+! " + (alarmMsg==null?"":alarmMsg))
				.setContentText("Note from Note+")
				.setAutoCancel(true);
		Intent resultIntent = null;
		if (noteID != null) {
			resultIntent = new Intent(context, ShowNoteDetails.class);
			resultIntent.putExtra("noteID", noteID);
		} else {
			resultIntent = new Intent(context, MainActivity.class);
		}
		PendingIntent pIntent = PendingIntent.getActivity(context,
				notificationID, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(pIntent);
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(notificationID, mBuilder.build());
		Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		v.vibrate(1000);
	}

}
