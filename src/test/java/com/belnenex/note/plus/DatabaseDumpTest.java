/*
 * Covers a note's round trip through the XML export and import, picking a notebook on the details
 * screen, the conflict screen's merge board, and opening a database left at an older schema
 * version. Tests seed rows through AppDriver, drive the real activities, then read columns back.
 * The conflict tests share conflict(), which sets up a note with unsynced local text, an optional
 * drive copy on external storage and a drive address no server answers. tearDown clears that
 * address and the account name because both are process-wide and would leak into later tests.
 */
package com.belnenex.note.plus;

import static com.belnenex.note.plus.AppDriver.click;
import static com.belnenex.note.plus.AppDriver.column;
import static com.belnenex.note.plus.AppDriver.db;
import static com.belnenex.note.plus.AppDriver.directAsyncTasks;
import static com.belnenex.note.plus.AppDriver.idle;
import static com.belnenex.note.plus.AppDriver.insert;
import static com.belnenex.note.plus.AppDriver.note;
import static com.belnenex.note.plus.AppDriver.notebook;
import static com.belnenex.note.plus.AppDriver.tapRow;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.woxthebox.draglistview.BoardView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

/** Issue 5: a note's XML export and import (job 23), the notebook dialog (job 13), the merge board (job 21). */
@RunWith(RobolectricTestRunner.class)
public class DatabaseDumpTest {
	String storage = Environment.getExternalStorageDirectory().getAbsolutePath();

	@After
	public void tearDown() {
		System.clearProperty("noteplus.drive.url");
		SyncService.currentAccountName = null;
	}

	/**
	 * Reads every column of one note into ContentValues so two snapshots compare with equals; a
	 * missing note gives empty values.
	 */
	static ContentValues row(String id) {
		Cursor cursor = db().query("Notes", null, "_id = ?", new String[] { id }, null, null, null);
		ContentValues values = new ContentValues();
		if (cursor.moveToNext())
			DatabaseUtils.cursorRowToContentValues(cursor, values);
		cursor.close();
		return values;
	}

	@Test
	public void exportedNoteImportsBackUnchanged() {
		// Name and description carry XML special characters, quotes and a newline, while tagId and
		// reminder are null, so the round trip checks escaping and that columns left out of the
		// file come back null.
		ContentValues values = note("1001", "Milk & <eggs>", "default", null);
		values.put("description", "first \"line\" & <b>\nsecond 'line'");
		values.putNull("reminder");
		// NoteAlarmId, version and editstate are moved away from the helper's defaults, so a
		// column the import dropped or replaced shows up as a difference.
		values.put("NoteAlarmId", 1);
		values.put("version", 3);
		values.put("editstate", 1);
		values.put("issync", 1);
		insert("Notes", values);
		ContentValues before = row("1001");

		SyncFile syncFile = new SyncFile(RuntimeEnvironment.getApplication());
		syncFile.exportDb("Notes", false, "1001");
		SQLiteDatabase db = db();
		// Clears the table so the row read after the import can only have come from the file.
		db.delete("Notes", null, null);
		syncFile.importDB(db, null, storage + "/evernote/1001/1001.xml", "1001");

		before.putNull("issync"); // the device's own sync state: an imported note counts as synced
		assertEquals(before, row("1001"));
	}

	@Test
	public void notebookPickedInDetailsIsKept() {
		notebook("501", "Work", 1);
		notebook("502", "Home", 0);
		insert("Notes", note("1001", "Milk", "501", "111"));
		directAsyncTasks();
		ShowNoteDetails details = Robolectric.buildActivity(ShowNoteDetails.class,
				new Intent().putExtra("noteID", "1001")).setup().get();
		idle();

		click(details, R.id.textViewMenuNotebook);
		tapRow((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listViewNotebook), 0); // Home

		assertEquals("502", column("Notes", "1001", "notebookID"));
	}

	/** The conflict screen for note 1001 with local text a, b, c and, when given, this drive text. */
	NoteConflictAcctivity conflict(String driveText) throws Exception {
		insert("Notes", note("1001", "Milk", "default", "111"));
		SQLiteDatabase db = db();
		// Raw SQL gives the note local text a, b, c and issync 2 before the conflict screen opens.
		db.execSQL("UPDATE Notes SET description = 'a\nb\nc', issync = 2 WHERE _id = '1001'");
		new File(storage + "/newNote").mkdirs();
		if (driveText != null) {
			// The drive copy uses the same database, table, row and col layout DatabaseDump
			// writes, carrying only _id and description.
			FileWriter drive = new FileWriter(storage + "/newNote/1001.xml");
			drive.write("<database><table name=\"Notes\"><row><col name=\"_id\">1001</col>"
					+ "<col name=\"description\">" + driveText + "</col></row></table></database>");
			drive.close();
		}
		SyncService.currentAccountName = "user@example.com";
		// Points the drive address at a local port with no server, so drive requests fail, which
		// the fetch test relies on.
		System.setProperty("noteplus.drive.url", "http://127.0.0.1:9/");
		directAsyncTasks();
		return Robolectric.buildActivity(NoteConflictAcctivity.class,
				new Intent().putExtra("noteID", "1001")).setup().get();
	}

	static void removeLine(NoteConflictAcctivity conflict, int row) {
		// Column 0 of the board holds the merged lines; row is the adapter position of the line
		// whose remove button gets tapped.
		RecyclerView board = ((BoardView) conflict.findViewById(R.id.board_view)).getRecyclerView(0);
		click(board.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.removeitem));
	}

	@Test
	public void lineRemovedOnMergeBoardIsGoneFromSavedText() throws Exception {
		NoteConflictAcctivity conflict = conflict("a\nx\nc");
		click(conflict, R.id.merge); // board: a, b, x, c
		// Row 1 is b, so a, x and c remain, and the saved text ends each line with a newline:
		// "a\nx\nc\n".
		removeLine(conflict, 1);
		click(conflict, R.id.done);

		assertEquals("a\nx\nc\n", column("Notes", "1001", "description"));
	}

	@Test
	public void mergeAgainAfterBackShowsTheLinesOnceWithoutBlanksAndRemovesTheTappedLineAfterADrag() throws Exception {
		// The drive text has a blank line; after back and a second merge the board must still hold
		// a, b and c once each, so 3 items in one column.
		NoteConflictAcctivity conflict = conflict("a\n\nb\nc");
		click(conflict, R.id.merge);
		conflict.onBackPressed();
		click(conflict, R.id.merge); // board: a, b, c
		BoardView board = (BoardView) conflict.findViewById(R.id.board_view);
		assertEquals(1, board.getColumnCount());
		assertEquals(3, board.getRecyclerView(0).getAdapter().getItemCount());
		((ItemAdapter) board.getRecyclerView(0).getAdapter()).changeItemPosition(0, 1); // as a drag: b, a, c
		// Moving an item in the adapter, as a drag does, can leave work posted on the main looper;
		// running a second of it lets the board settle before the remove.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Position 1 is now a, so b and c remain and are saved as "b\nc\n".
		removeLine(conflict, 1);
		click(conflict, R.id.done);

		assertEquals("b\nc\n", column("Notes", "1001", "description"));
	}

	@Test
	public void fetchWithNoDriveCopyKeepsTheLocalTextAndAFailedUploadIsShown() throws Exception {
		NoteConflictAcctivity conflict = conflict(null);
		// With no drive file the fetch keeps a, b, c; the failed upload leaves editstate 1, hides
		// the progress bar and shows the toast.
		click(conflict, R.id.fetch);

		assertEquals("a\nb\nc", column("Notes", "1001", "description"));
		assertEquals("1", column("Notes", "1001", "editstate")); // still to be pushed
		assertEquals(View.GONE, conflict.progressBar.getVisibility());
		assertEquals("Note not synced", AppDriver.toast());
	}

	@Test
	public void anOlderDatabaseIsUpgradedToTheCurrentTables() {
		File path = RuntimeEnvironment.getApplication().getDatabasePath("Note Plus");
		path.getParentFile().mkdirs();
		// Builds the database file by hand at version 3 with each table holding only _id, so the
		// next open through MyDatabase has to upgrade it.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
		for (String table : new String[] { "Notes", "Notebooks", "Attachments", "Tags", "AttachedTags" })
			old.execSQL("CREATE TABLE " + table + " (_id TEXT)");
		old.setVersion(3);
		old.close();

		// These inserts use columns the old tables lack, and insertOrThrow fails on an unknown
		// column, so they pass only if the upgrade added them.
		insert("Notes", note("1001", "Milk", "222", null));
		notebook("501", "Work", 0);
		assertEquals("Milk", column("Notes", "1001", "name"));
	}
}
