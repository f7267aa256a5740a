/*
 * A Robolectric test seeds three notes: one with a reminder an hour ahead, one a minute past and
 * one with none. It sends a boot broadcast, expects exactly one RTC_WAKEUP alarm at the future
 * time, and fires it. The notification that follows, looked up under id 101, has a title made of a
 * "Note+!" prefix and the note's title. Sending its content intent records a ShowNoteDetails
 * launch, and that activity is then built from the intent and shows the note's title.
 */
package com.belnenex.note.plus;

import static com.belnenex.note.plus.AppDriver.directAsyncTasks;
import static com.belnenex.note.plus.AppDriver.idle;
import static com.belnenex.note.plus.AppDriver.insert;
import static com.belnenex.note.plus.AppDriver.note;
import static com.belnenex.note.plus.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** Job 22: a reboot sets future reminders again; at its time a notification shows and opens the note. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

	@Test
	public void rebootResetsFutureReminderWhoseNotificationOpensTheNote() throws Exception {
		long now = System.currentTimeMillis();
		ContentValues dentist = note("1001", "Dentist", "222", "111");
		dentist.put("reminder", now + 3600000L);
		dentist.put("NoteAlarmId", 77);
		insert("Notes", dentist);
		ContentValues past = note("1002", "Past", "222", "111");
		// A reminder already past at boot must not be scheduled, nor the note without one, so
		// exactly one alarm is expected.
		past.put("reminder", now - 60000L);
		insert("Notes", past);
		insert("Notes", note("1003", "None", "222", "111"));
		Application app = RuntimeEnvironment.getApplication();

		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();

		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		// The alarm fires exactly at the stored reminder time.
		assertEquals(now + 3600000L, alarm.triggerAtTime);

		alarms.fireAlarm(alarm);
		idle();
		Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(101);
		assertEquals("Note+! Dentist", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

		shown.contentIntent.send();
		idle();
		// Robolectric records the started activity rather than creating it, so the test builds it
		// from this intent next.
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(ShowNoteDetails.class.getName(), open.getComponent().getClassName());
		// AppDriver's directAsyncTasks is called before the activity is created, so the activity's
		// setup and the following idle run with that change in place.
		directAsyncTasks();
		ShowNoteDetails details = Robolectric.buildActivity(ShowNoteDetails.class, open).setup().get();
		idle();
		assertEquals("Dentist", text(details, R.id.textViewTitle));
	}
}
