package com.belnenex.note.plus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Drives the app for the job tests of issue 12: seeds the database through MyDatabase as the app
 * writes it, starts screens from the intents the app itself sends, and reads what they show.
 */
final class AppDriver {

	private AppDriver() {
	}

	/** AsyncTasks run their background part at once; their results still go through the looper. */
	static void directAsyncTasks() {
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			@Override
			public void execute(Runnable command) {
				command.run();
			}
		});
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets android.widget.Filter's own thread finish and its result reach the main looper. */
	static void settle() {
		for (int i = 0; i < 25; i++) {
			idle();
			try {
				Thread.sleep(8);
			} catch (InterruptedException e) {
				return;
			}
		}
		idle();
	}

	static SQLiteDatabase db() {
		return new MyDatabase(RuntimeEnvironment.getApplication()).getWritableDatabase();
	}

	static void insert(String table, ContentValues values) {
		SQLiteDatabase db = db();
		db.insertOrThrow(table, null, values);
		db.close();
	}

	static void notebook(String id, String name, int numberOfNotes) {
		ContentValues values = new ContentValues();
		values.put("_id", id);
		values.put("name", name);
		values.put("numberOfNotes", numberOfNotes);
		values.put("selected", 0);
		insert("Notebooks", values);
	}

	static void tag(String id, String name) {
		ContentValues values = new ContentValues();
		values.put("_id", id);
		values.put("name", name);
		values.put("numberOfNotes", 0);
		values.put("selected", 0);
		insert("Tags", values);
	}

	/** A saved, active note as the editor writes it; callers change columns before insert. */
	static ContentValues note(String id, String name, String notebookId, String tagIds) {
		ContentValues values = new ContentValues();
		values.put("_id", id);
		values.put("name", name);
		values.put("description", name + " text");
		values.put("lastModified", Long.parseLong(id));
		values.put("dateCreated", Long.parseLong(id));
		values.put("notebookID", notebookId);
		values.put("tagId", tagIds);
		values.put("reminder", 0L);
		values.put("NoteAlarmId", Integer.parseInt(id));
		values.put("status", "active");
		values.put("version", 1);
		values.put("editstate", 0);
		values.put("issync", 0);
		return values;
	}

	static void attachment(String id, String noteId, String path, int type, String status) {
		ContentValues values = new ContentValues();
		values.put("_id", id);
		values.put("noteID", noteId);
		values.put("attachment", path);
		values.put("attachmentType", type);
		values.put("status", status);
		values.put("issync", 0);
		insert("Attachments", values);
	}

	static String column(String table, String id, String column) {
		SQLiteDatabase db = db();
		Cursor cursor = db.query(table, new String[] { column }, "_id = ?", new String[] { id }, null, null, null);
		String value = cursor.moveToNext() ? cursor.getString(0) : null;
		cursor.close();
		db.close();
		return value;
	}

	/** MainActivity binds SyncService; Robolectric then binds the real service, as Android does. */
	static MainActivity startMain() {
		System.setProperty("robolectric.bindRealServices", "true");
		directAsyncTasks();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return main;
	}

	static void click(View view) {
		view.performClick();
		idle();
	}

	static void click(Activity activity, int id) {
		click(activity.findViewById(id));
	}

	/** A tap on a drawer menu row. */
	static void menuRow(MainActivity main, int row) {
		main.menu_view.performItemClick(null, row, row);
		idle();
	}

	static void tapRow(ListView list, int position) {
		list.performItemClick(null, position, position);
		idle();
	}

	/** The text each row of a list shows in the view with the given id. */
	static List<String> rows(ListView list, int textId) {
		List<String> texts = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			texts.add(((TextView) row.findViewById(textId)).getText().toString());
		}
		return texts;
	}

	/** The message of the app's own toast (ShowMyToast), or null when none was shown. */
	static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null || toast.getView() == null)
			return null;
		return ((TextView) toast.getView().findViewById(R.id.textViewToastMsg)).getText().toString();
	}

	/** Starts the activity the app asked for, with the very intent it sent. */
	static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !expected.getName().equals(intent.getComponent().getClassName()))
			throw new AssertionError("expected " + expected.getSimpleName() + " to be started, got " + intent);
		T activity = Robolectric.buildActivity(expected, intent).setup().get();
		idle();
		return activity;
	}

	static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	static String text(Activity activity, int id) {
		return text(activity.findViewById(id));
	}
}
