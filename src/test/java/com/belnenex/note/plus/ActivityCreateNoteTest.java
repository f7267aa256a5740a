/*
 * Drives the note editor end to end under Robolectric. Each test seeds the database through
 * AppDriver, opens the editor by following the intent the app itself sends, fills it in and saves.
 * It then checks the database rows and the files the save leaves under ROOT, which include the
 * note's XML export and its attachments folder.
 */
package com.belnenex.note.plus;

import static com.belnenex.note.plus.AppDriver.attachment;
import static com.belnenex.note.plus.AppDriver.click;
import static com.belnenex.note.plus.AppDriver.column;
import static com.belnenex.note.plus.AppDriver.follow;
import static com.belnenex.note.plus.AppDriver.insert;
import static com.belnenex.note.plus.AppDriver.note;
import static com.belnenex.note.plus.AppDriver.notebook;
import static com.belnenex.note.plus.AppDriver.startMain;
import static com.belnenex.note.plus.AppDriver.tag;
import static com.belnenex.note.plus.AppDriver.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** Jobs 5, 6 and 7: the note editor. */
@RunWith(RobolectricTestRunner.class)
public class ActivityCreateNoteTest {

	/**
	 * Same folder DatabaseDump falls back to when it gets no folder, so a note's export lands at
	 * ROOT + id + "/" + id + ".xml".
	 */
	final String ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/evernote/";

	/**
	 * Sets the text directly on the EditText the editor reads on save; no key events are sent.
	 */
	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void plainNoteWithNotebookAndTagShowsOnNotesScreen() {
		// Notebook 501 starts with zero notes, so the count of 1 checked after saving comes from
		// this one save.
		notebook("501", "Work", 0);
		tag("601", "home");
		tag("602", "office");
		MainActivity main = startMain();
		click(main, R.id.rltCreateNote);
		ActivityCreateNote editor = follow(main, ActivityCreateNote.class);
		type(editor, R.id.editTextTitle, "Shopping");
		type(editor, R.id.editTextDescription, "milk");
		click(editor, R.id.textViewNotebook);
		tapRow((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listViewNotebook), 1); // Work
		// The notebook dialog applies a tapped row at once, while the tag dialog is confirmed with
		// its OK button after the row is tapped.
		click(editor, R.id.textViewTags);
		Dialog tags = ShadowDialog.getLatestDialog();
		tapRow((ListView) tags.findViewById(R.id.listViewTag), 1); // office
		click(tags.findViewById(R.id.buttonOK));
		click(editor, R.id.textViewSave);

		assertTrue(editor.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		assertEquals("1", column("Notebooks", "501", "numberOfNotes"));
		// Hands the editor's result back to the main screen so it reloads its list; idle then lets
		// that reload finish before the first note is read.
		shadowOf(main).receiveResult(editor.getIntent(), Activity.RESULT_OK, null);
		AppDriver.idle();
		Note note = main.fgNote.notesList.get(0);
		assertEquals("Shopping", note.getName());
		assertEquals("Work", note.getNotebookName());
		assertEquals("602", note.getTagId());
		assertEquals("active", column("Notes", note.getId(), "status"));
		// After the save the note counts as synced ("1"), unlike the 0 that AppDriver.note seeds.
		assertEquals("1", column("Notes", note.getId(), "issync"));
		assertTrue(new File(ROOT + note.getId() + "/" + note.getId() + ".xml").exists());
	}

	@Test
	public void cameraNoteKeepsItsPhoto() throws Exception {
		MainActivity main = startMain();
		click(main, R.id.rltTakeSnap);
		ActivityCreateNote editor = follow(main, ActivityCreateNote.class);
		Intent camera = shadowOf(editor).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Stands in for the camera: writes a 4 by 3 PNG to the path the editor passed as
		// EXTRA_OUTPUT, then answers RESULT_OK as the camera would.
		FileOutputStream out = new FileOutputStream(output.getPath());
		Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(editor).receiveResult(camera, Activity.RESULT_OK, new Intent());
		type(editor, R.id.editTextTitle, "Photo");
		click(editor, R.id.textViewSave);

		Cursor row = AppDriver.db().query("Attachments", null, null, null, null, null, null);
		assertTrue(row.moveToNext());
		String id = row.getString(row.getColumnIndex("_id"));
		String noteId = row.getString(row.getColumnIndex("noteID"));
		// Throws NumberFormatException unless the attachment id is numeric, which is how the test
		// checks the id's form.
		Long.parseLong(id);
		File file = new File(ROOT + noteId + "/attachments/" + id + ".jpg");
		assertTrue(file.length() > 0);
		assertEquals(file.getAbsolutePath(), row.getString(row.getColumnIndex("attachment")));
		assertEquals("active", row.getString(row.getColumnIndex("status")));
		assertEquals(Constants.IMAGE, row.getInt(row.getColumnIndex("attachmentType")));
		// Width and height must match the 4 by 3 bitmap written above.
		assertEquals(4, row.getInt(row.getColumnIndex("width")));
		assertEquals(3, row.getInt(row.getColumnIndex("height")));
		assertEquals("Photo", column("Notes", noteId, "name"));
	}

	@Test
	public void editChangesTextAndDropsRemovedAttachment() throws Exception {
		// AppDriver.note makes the description "Old text", which the editor must show; version 3
		// is checked again after the save to prove editing leaves it as it was.
		ContentValues old = note("1001", "Old", "222", "111");
		old.put("version", 3);
		insert("Notes", old);
		File dir = new File(ROOT + "1001/attachments");
		dir.mkdirs();
		for (String id : new String[] { "7001", "7002" }) {
			// Empty .3gp files are enough, because the test checks only rows and whether a file
			// still exists.
			File file = new File(dir, id + ".3gp");
			new FileOutputStream(file).close();
			attachment(id, "1001", file.getAbsolutePath(), Constants.AUDIO, "active");
		}
		ShowNoteDetails details = Robolectric.buildActivity(ShowNoteDetails.class,
				new Intent().putExtra("noteID", "1001")).setup().get();
		AppDriver.idle();
		click(details, R.id.imageViewEdit);
		Intent started = shadowOf(details).getNextStartedActivityForResult().intent;
		ActivityCreateNote editor = Robolectric.buildActivity(ActivityCreateNote.class, started).setup().get();
		EditText description = (EditText) editor.findViewById(R.id.editTextDescription);
		assertEquals("Old text", description.getText().toString());
		description.setText("new text");
		ListView list = (ListView) editor.findViewById(R.id.listViewAttachments);
		// Row 1 of the attachment list is 7002, the second one inserted, and its delete button
		// removes it from the note.
		click(list.getAdapter().getView(1, null, list).findViewById(R.id.dltattachment));
		// Clears the static flag first, so the assertion at the end proves that this save set it.
		ShowNoteDetails.note_edited = false;
		click(editor, R.id.textViewSave);

		assertEquals("new text", column("Notes", "1001", "description"));
		// editstate becomes 1, the value the conflict test reads as still to be pushed.
		assertEquals("1", column("Notes", "1001", "editstate"));
		assertEquals("3", column("Notes", "1001", "version"));
		assertEquals("active", column("Attachments", "7001", "status"));
		assertEquals("inactive", column("Attachments", "7002", "status"));
		// The removed attachment's row turns inactive and its file is deleted, while the other one
		// stays active.
		assertFalse(new File(dir, "7002.3gp").exists());
		assertTrue(ShowNoteDetails.note_edited);
	}
}
