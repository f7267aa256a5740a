/*
 * On each broadcast it receives, reads every row of the Notes table. For each note whose reminder
 * time is still ahead of now, it schedules that reminder again through SetRemainder. The cursor
 * and the database are closed afterwards.
 */
package com.belnenex.note.plus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class BootDeviceReciever extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		MyDatabase myDatabase = new MyDatabase(context);
		SQLiteDatabase sqlDB = myDatabase.getReadableDatabase();
		Cursor cursor = sqlDB.query("Notes", new String[]{"*"}, null, null, null, null, null);
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				// The reminder value is compared against System.currentTimeMillis, so it is held
				// in the same epoch milliseconds.
				long targatDate = cursor.getLong(cursor.getColumnIndex("reminder"));
				String noteID = cursor.getString(cursor.getColumnIndex("_id"));
				String title = cursor.getString(cursor.getColumnIndex("name"));
				// only reminders still in the future are scheduled again
				if (targatDate > System.currentTimeMillis()) {
					int noteAlarmId = cursor.getInt(cursor.getColumnIndex("NoteAlarmId"));
					SetRemainder setRemainder = new SetRemainder(context);
					setRemainder.setRemainderForNote(targatDate, noteAlarmId, noteID,title, false);
				}
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		sqlDB.close();
	}
}
