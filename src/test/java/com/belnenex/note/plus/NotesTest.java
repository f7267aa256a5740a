/*
 * Robolectric tests drive the notes grid of FragmentNotes, the ShowNoteDetails screen and a save
 * in ActivityCreateNote, using seeded rows and real files under each test's external storage. cell
 * lays the RecyclerView out at a fixed size so its view holders exist, grid reads the title of
 * every cell through cell, and openFromGrid clicks a cell and returns the activity that started.
 * Attachment paths are built on root(), so file removal and the details list match what the tests
 * write. The tests check that inactive rows are hidden, that sync and conflict marks show, how
 * search and sort work and which sort is kept, and what delete and the tag and notebook changes
 * write back.
 */
package com.belnenex.note.plus;

import static com.belnenex.note.plus.AppDriver.attachment;
import static com.belnenex.note.plus.AppDriver.click;
import static com.belnenex.note.plus.AppDriver.column;
import static com.belnenex.note.plus.AppDriver.follow;
import static com.belnenex.note.plus.AppDriver.idle;
import static com.belnenex.note.plus.AppDriver.insert;
import static com.belnenex.note.plus.AppDriver.note;
import static com.belnenex.note.plus.AppDriver.notebook;
import static com.belnenex.note.plus.AppDriver.rows;
import static com.belnenex.note.plus.AppDriver.settle;
import static com.belnenex.note.plus.AppDriver.startMain;
import static com.belnenex.note.plus.AppDriver.tag;
import static com.belnenex.note.plus.AppDriver.tapRow;
import static com.belnenex.note.plus.AppDriver.text;
import static com.belnenex.note.plus.AppDriver.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** Jobs 8 (grid), 9 (search and sort), 10 (details), 12 (delete) and 13 (tags and notebook). */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {

	/** Robolectric gives each test its own external storage. */
	static String root() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/evernote/";
	}

	/** The grid cell at a position, laid out as the notes page shows it. */
	static View cell(MainActivity main, int position) {
		// RecyclerView only creates view holders during layout, so the grid is measured and laid
		// out before the lookup. The 8000-pixel height fits every seeded note. A position outside
		// the laid-out area gives a null holder and a NullPointerException.
		RecyclerView grid = main.fgNote.recyclerView;
		grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 1080, 8000);
		return grid.findViewHolderForAdapterPosition(position).itemView;
	}

	static List<String> grid(MainActivity main) {
		List<String> names = new ArrayList<String>();
		// Each cell call lays the grid out again; with a few notes this costs little.
		for (int i = 0; i < main.fgNote.recyclerView.getAdapter().getItemCount(); i++)
			names.add(text(cell(main, i).findViewById(R.id.txtNotesNoteName)));
		return names;
	}

	static File file(String path, String content) throws Exception {
		File file = new File(root() + path);
		// Creates the note and attachments folders the path names, so callers can write any nested
		// path.
		file.getParentFile().mkdirs();
		FileWriter writer = new FileWriter(file);
		writer.write(content);
		writer.close();
		return file;
	}

	static ShowNoteDetails openFromGrid(MainActivity main, int position) {
		click(cell(main, position));
		// Only for cells that open details: a conflict cell starts NoteConflictAcctivity instead,
		// and follow would not find a ShowNoteDetails.
		return follow(main, ShowNoteDetails.class);
	}

	@Test
	public void emptyGridSaysNoNoteAndSortingAsksForNotes() {
		MainActivity main = startMain();
		assertEquals(View.VISIBLE, main.fgNote.noNote.getVisibility());
		assertEquals(0, main.fgNote.recyclerView.getAdapter().getItemCount());

		click(main, R.id.rltMenuNote);
		assertEquals(View.VISIBLE, main.fgNote.lltNoteMenu.getVisibility());
		// With no notes, the sort item only toasts. Either no dialog was shown or the latest one
		// has no sort list.
		click(main.fgNote.textViewOthers);
		assertEquals("Create notes first", toast());
		Dialog latest = ShadowDialog.getLatestDialog();
		assertTrue(latest == null || latest.findViewById(R.id.listViewSort) == null);
	}

	@Test
	public void gridShowsActiveNotesWithThumbnailSyncAndConflictMarks() {
		ContentValues alpha = note("1001", "Alpha", "222", "111");
		// issync 1 shows the sync mark; Beta, with none set, shows neither mark nor thumbnail.
		alpha.put("issync", 1);
		insert("Notes", alpha);
		// The active audio attachment is what makes Alpha's thumbnail visible.
		attachment("7001", "1001", root() + "1001/attachments/7001.3gp", Constants.AUDIO, "active");
		insert("Notes", note("1002", "Beta", "222", "111"));
		ContentValues gamma = note("1003", "Gamma", "222", "111");
		// issync 2 also shows the mark, and tapping this cell opens NoteConflictAcctivity instead
		// of details.
		gamma.put("issync", 2);
		insert("Notes", gamma);
		ContentValues old = note("1004", "Old", "222", "111");
		old.put("status", "inactive");
		insert("Notes", old);

		MainActivity main = startMain();

		assertEquals(View.GONE, main.fgNote.noNote.getVisibility());
		// The inactive Old note is left out of the grid.
		assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), grid(main));
		assertEquals("Beta text", text(cell(main, 1).findViewById(R.id.textViewNotesDescription)));
		assertEquals(View.VISIBLE, cell(main, 0).findViewById(R.id.imageViewPic).getVisibility());
		assertEquals(View.VISIBLE, cell(main, 0).findViewById(R.id.synbtn).getVisibility());
		assertEquals(View.GONE, cell(main, 1).findViewById(R.id.imageViewPic).getVisibility());
		assertEquals(View.GONE, cell(main, 1).findViewById(R.id.synbtn).getVisibility());
		assertEquals(View.VISIBLE, cell(main, 2).findViewById(R.id.synbtn).getVisibility());
		// Expected text is 1003 milliseconds formatted as "MMM dd yyyy" in the default locale and
		// time zone.
		assertEquals(new SimpleDateFormat("MMM dd yyyy").format(new Date(1003)),
				text(cell(main, 2).findViewById(R.id.date)));

		click(cell(main, 1));
		Intent details = shadowOf(main).getNextStartedActivity();
		assertEquals(ShowNoteDetails.class.getName(), details.getComponent().getClassName());
		assertEquals("1002", details.getStringExtra("noteID"));
		click(cell(main, 2));
		Intent conflict = shadowOf(main).getNextStartedActivity();
		assertEquals(NoteConflictAcctivity.class.getName(), conflict.getComponent().getClassName());
		assertEquals("1003", conflict.getStringExtra("noteID"));
	}

	@Test
	public void aSyncReportAfterTheNotesPageIsGoneMarksTheAttachment() {
		insert("Notes", note("1001", "Alpha", "222", "111"));
		attachment("7001", "1001", root() + "1001/attachments/7001.3gp", Constants.AUDIO, "active");
		startMain();
		// A second MainActivity is built, its notes fragment kept, and the activity is then
		// destroyed before the sync report arrives.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		FragmentNotes notes = controller.get().fgNote;
		controller.pause().stop().destroy();

		// The report goes through the static SyncFile.conflictListener. The assertion expects it
		// still to set isSync to 0 on the attachment held by the destroyed activity's fragment.
		SyncFile.conflictListener.setConflict("1001", 0, "7001");
		assertEquals(0, notes.attachmentList.get(0).isSync);
	}

	@Test
	public void searchAndSortTheGridAndKeepTheSortChoice() {
		ContentValues banana = note("1001", "banana", "222", "111");
		// lastModified values 30, 10 and 20 fix the date orders: newest first gives banana,
		// cherry, Apple.
		banana.put("lastModified", 30L);
		insert("Notes", banana);
		ContentValues apple = note("1002", "Apple", "222", "111");
		apple.put("lastModified", 10L);
		insert("Notes", apple);
		ContentValues cherry = note("1003", "cherry", "222", "111");
		cherry.put("lastModified", 20L);
		insert("Notes", cherry);
		MainActivity main = startMain();
		// The default grid order is by title.
		assertEquals(Arrays.asList("Apple", "banana", "cherry"), grid(main));

		click(main, R.id.rltSearchNote);
		EditText search = main.fgNote.edtTextSearch;
		// "AN" matches only banana.
		search.setText("AN");
		settle();
		assertEquals(Arrays.asList("banana"), grid(main));
		search.setText("");
		settle();
		assertEquals(3, grid(main).size());

		click(main, R.id.rltMenuNote);
		click(main.fgNote.textViewOthers);
		Dialog sort = ShadowDialog.getLatestDialog();
		// Row 3 is the newest-first date sort. Choosing it closes the dialog and saves 3 as
		// SortingType.
		tapRow((ListView) sort.findViewById(R.id.listViewSort), 3); // Date Updated <9-0>
		assertFalse(sort.isShowing());
		assertEquals(Arrays.asList("banana", "cherry", "Apple"), grid(main));
		assertEquals(3, main.getSharedPreferences("Settings", 0).getInt("SortingType", -1));

		click(main.fgNote.textViewTitle);
		assertEquals(Arrays.asList("Apple", "banana", "cherry"), grid(main));
		click(main.fgNote.textViewDateUpdated);
		// The quick date item sorts oldest first: Apple 10, cherry 20, banana 30.
		assertEquals(Arrays.asList("Apple", "cherry", "banana"), grid(main));
		click(main.fgNote.textViewSnippets);
		assertEquals(1, main.getSharedPreferences("Settings", 0).getInt("ListType", -1));

		// The chosen order is kept for the next start.
		MainActivity again = startMain();
		// The restart shows the order chosen in the sort dialog, not the oldest-first order from
		// the quick item tapped last.
		assertEquals(Arrays.asList("banana", "cherry", "Apple"), grid(again));
	}

	@Test
	public void detailsShowTitleNotebookTagsReminderDescriptionAndAttachments() throws Exception {
		notebook("501", "Work", 1);
		tag("601", "home");
		tag("602", "office");
		long reminder = 4102488000000L;
		ContentValues dentist = note("1001", "Dentist", "501", "601,602");
		// The stored description begins with the attachment id 7001, and the details screen shows
		// it without that prefix.
		dentist.put("description", "7001Bring card");
		dentist.put("reminder", reminder);
		insert("Notes", dentist);
		attachment("7001", "1001", file("1001/attachments/7001.txt", "x").getPath(), Constants.FILE, "active");
		// The inactive attachment has no file, and only the active one is counted in the details
		// list.
		attachment("7002", "1001", root() + "1001/attachments/7002.txt", Constants.FILE, "inactive");

		ShowNoteDetails details = openFromGrid(startMain(), 0);

		assertEquals("Dentist", text(details, R.id.textViewTitle));
		assertEquals("Work", text(details, R.id.textViewNotebook));
		// Tag names are joined with a comma and a space.
		assertEquals("home, office", text(details, R.id.textViewTags));
		assertEquals(new SimpleDateFormat("EEE, d MMM yyyy HH:mm").format(new Date(reminder)),
				text(details, R.id.textViewReminderTime));
		assertEquals("Bring card", text(details, R.id.textViewDescription));
		assertEquals(1, details.listView.getAdapter().getCount());
	}

	@Test
	public void aNoteListsItsAttachmentOnceAfterAnotherNoteWasSaved() throws Exception {
		insert("Notes", note("1001", "Dentist", "222", "111"));
		attachment("7001", "1001", file("1001/attachments/7001.txt", "x").getPath(), Constants.FILE, "active");
		MainActivity main = startMain();
		click(main, R.id.rltCreateNote);
		ActivityCreateNote editor = follow(main, ActivityCreateNote.class);
		((EditText) editor.findViewById(R.id.editTextTitle)).setText("Clip");
		// Saving a different note first is what this test is about: details for note 1001 must
		// still list its one attachment once.
		click(editor, R.id.textViewSave);

		// Built straight from an intent with the noteID extra, not reached through the grid.
		ShowNoteDetails details = Robolectric.buildActivity(ShowNoteDetails.class,
				new Intent().putExtra("noteID", "1001")).setup().get();
		idle();
		assertEquals(1, details.listView.getAdapter().getCount());
	}

	@Test
	public void deleteMarksInactiveLowersNotebookRemovesFolderAndLeavesGrid() throws Exception {
		notebook("501", "Work", 2);
		insert("Notes", note("1001", "Dentist", "501", "111"));
		insert("Notes", note("1002", "Gym", "501", "111"));
		// folder is the note's own directory, the parent of its attachments folder. The xml file
		// placed there checks that the whole directory goes, not only the attachments.
		File folder = file("1001/attachments/7001.txt", "x").getParentFile().getParentFile();
		file("1001/1001.xml", "<x/>");
		MainActivity main = startMain();

		ShowNoteDetails details = openFromGrid(main, 0);
		click(details, R.id.imageViewDelete);

		// Delete keeps the row and sets status to inactive. The notebook count drops from 2 to 1.
		assertEquals("inactive", column("Notes", "1001", "status"));
		assertEquals("1", column("Notebooks", "501", "numberOfNotes"));
		assertFalse(folder.exists());
		// The attachment's file name, not its path, is added to the DELETELIST string set.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(details)
				.getStringSet("DELETELIST", null).contains("7001.txt"));
		assertTrue(details.isFinishing());
		assertEquals(FragmentNotes.NOTE_RESULT, shadowOf(details).getResultCode());
		// The result is handed to the main activity by hand. The grid reloads on it and, after
		// idle, shows only Gym.
		shadowOf(main).receiveResult(details.getIntent(), FragmentNotes.NOTE_RESULT, null);
		idle();
		assertEquals(Arrays.asList("Gym"), grid(main));
	}

	@Test
	public void changeTagsAndNotebookFromTheDetailsMenu() {
		notebook("501", "Work", 1);
		notebook("502", "Home", 0);
		tag("601", "alpha");
		tag("602", "beta");
		tag("603", "gamma");
		insert("Notes", note("1001", "Dentist", "501", "601"));
		// Marks Work as selected so the notebook dialog shows it as the recent notebook.
		AppDriver.db().execSQL("UPDATE Notebooks SET selected = 1 WHERE _id = '501'");
		ShowNoteDetails details = openFromGrid(startMain(), 0);

		click(details, R.id.imageViewCreateNoteMenu);
		assertEquals(View.VISIBLE, details.lltRightMenu.getVisibility());
		click(details, R.id.textViewMeunTag);
		Dialog tags = ShadowDialog.getLatestDialog();
		ListView tagList = (ListView) tags.findViewById(R.id.listViewTag);
		assertEquals(Arrays.asList("alpha", "beta", "gamma"), rows(tagList, R.id.textViewNotebookName));
		tapRow(tagList, 2);
		// After tapping gamma and OK, tagId holds only 603, so alpha is not kept.
		click(tags.findViewById(R.id.buttonOK));
		assertEquals("Successfully updated", toast());
		assertEquals("603", column("Notes", "1001", "tagId"));
		assertTrue(text(details, R.id.textViewTags).startsWith("gamma"));
		assertFalse(text(details, R.id.textViewTags).contains("alpha"));

		click(details, R.id.imageViewCreateNoteMenu);
		click(details, R.id.textViewMenuNotebook);
		Dialog notebooks = ShadowDialog.getLatestDialog();
		ListView notebookList = (ListView) notebooks.findViewById(R.id.listViewNotebook);
		// The notebook list is ordered by name, while the recent row shows the selected Work.
		assertEquals(Arrays.asList("Home", "Work"), rows(notebookList, R.id.textViewNotebookName));
		assertEquals("Work", text(notebooks.findViewById(R.id.listViewRecentNotebookt)));
		tapRow(notebookList, 0);
		assertFalse(notebooks.isShowing());
		assertEquals("Home", text(details, R.id.textViewNotebook));
		assertEquals("502", column("Notes", "1001", "notebookID"));
		// Moving the note to Home also moves the selected flag from 501 to 502.
		assertEquals("0", column("Notebooks", "501", "selected"));
		assertEquals("1", column("Notebooks", "502", "selected"));
	}
}
