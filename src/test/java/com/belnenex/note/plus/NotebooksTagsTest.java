/*
 * Robolectric tests cover the notebooks page, the tags page and the DialogNotesList screen that
 * lists the notes of one notebook or tag. create drives a page's new-item dialog, and the returned
 * dialog shows whether validation kept it open. Each list test follows a fixed order: seed rows,
 * open the page through the drawer, check rows and counts, create, sort, search, then tap a row
 * and inspect the started intent. A notebook intent carries tagtype 0 and a tag intent carries
 * tagtype 1. A separate test holds the notebook reload's AsyncTask on a captured executor to check
 * the list shown while the reload is in flight.
 */
package com.belnenex.note.plus;

import static com.belnenex.note.plus.AppDriver.click;
import static com.belnenex.note.plus.AppDriver.follow;
import static com.belnenex.note.plus.AppDriver.insert;
import static com.belnenex.note.plus.AppDriver.menuRow;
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
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** Jobs 15 (notebooks), 16 (tags) and 17 (the notes of one notebook or tag). */
@RunWith(RobolectricTestRunner.class)
public class NotebooksTagsTest {

	/** Types a name into the page's create dialog and taps OK; returns the dialog. */
	static Dialog create(View newButton, int nameId, int okId, String name) {
		// The dialog is looked up only after the click, so it must be the last one shown. If the
		// click showed none, an older dialog or null comes back and the findViewById calls fail.
		click(newButton);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(nameId)).setText(name);
		click(dialog.findViewById(okId));
		return dialog;
	}

	static Intent started(MainActivity main) {
		// Takes the intent off the shadow's queue, so each call yields the next launch, or null
		// when none is left.
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void notebooksListCreateRefusingBadNamesSortSearchAndOpen() {
		notebook("501", "Work", 2);
		notebook("502", "Home", 0);
		insert("Notes", note("1001", "Dentist", "501", "111"));
		insert("Notes", note("1002", "Gym", "501", "111"));
		MainActivity main = startMain();
		menuRow(main, 1);
		FragmentNotebooks page = main.fgNotebook;
		ListView list = page.listViewNotebook;
		// Work and Home come back in insertion order, not by name.
		assertEquals(Arrays.asList("Work", "Home"), rows(list, R.id.NotebookName));
		assertEquals(Arrays.asList("2", "0"), rows(list, R.id.TotalNotes));

		View add = page.textViewNotebook;
		// An empty name only shows a toast and leaves the dialog open.
		Dialog dialog = create(add, R.id.editTextNewNotebookName, R.id.buttonNewNotebookOk, "");
		assertEquals("Name can not be null", toast());
		assertTrue(dialog.isShowing());
		create(add, R.id.editTextNewNotebookName, R.id.buttonNewNotebookOk, "My Book");
		// Names containing a space are refused.
		assertEquals("Remove space from name", toast());
		create(add, R.id.editTextNewNotebookName, R.id.buttonNewNotebookOk, "work");
		// "work" is refused against the existing "Work", so the duplicate check ignores case.
		assertEquals("Name already exist", toast());
		dialog = create(add, R.id.editTextNewNotebookName, R.id.buttonNewNotebookOk, "Travel");
		assertEquals("Notebook successfully added", toast());
		assertFalse(dialog.isShowing());
		// The accepted notebook is appended last and the drawer counter rises from 2 to 3.
		assertEquals(Arrays.asList("Work", "Home", "Travel"), rows(list, R.id.NotebookName));
		assertEquals("3", text(main, R.id.textViewNoOfNotebooks));

		click(main, R.id.rltMenuNotebook);
		assertEquals(View.VISIBLE, page.lltAllNotebookMenu.getVisibility());
		click(page.textViewTitle);
		// The title item sorts by name, ascending.
		assertEquals(Arrays.asList("Home", "Travel", "Work"), rows(list, R.id.NotebookName));
		click(main, R.id.rltMenuNotebook);
		click(page.textViewNoteCountDscend);
		// By descending note count, Work (2) comes first. Home and Travel both have 0, so only the
		// first row is checked.
		assertEquals("Work", rows(list, R.id.NotebookName).get(0));

		click(main, R.id.rltSearchNotebook);
		// Opening search hides the notebooks top bar.
		assertEquals(View.GONE, main.rltTopNotebooks.getVisibility());
		page.editTextSearch.setText("TRA");
		// The rows are read only after settle, so the filtering started by the text change has
		// finished.
		settle();
		// "TRA" matches Travel, so the filter ignores case.
		assertEquals(Arrays.asList("Travel"), rows(list, R.id.NotebookName));
		tapRow(list, 0);
		Intent open = started(main);
		assertEquals(DialogNotesList.class.getName(), open.getComponent().getClassName());
		assertEquals("Travel", open.getStringExtra("name"));
		// The default of -1 makes the check fail if the tagtype extra is missing. 0 marks a
		// notebook.
		assertEquals(0, open.getIntExtra("tagtype", -1));
	}

	/** A reload reads on a worker; the list on screen must not change under it until the result is in. */
	@Test
	public void notebookReloadLeavesTheShownListAloneUntilDone() {
		notebook("501", "Work", 0);
		MainActivity main = startMain();
		menuRow(main, 1);
		ListView list = main.fgNotebook.listViewNotebook;
		List<Runnable> worker = new ArrayList<Runnable>();
		// From here on, AsyncTask runnables are added to this list instead of run, so the reload
		// started by setNotebookList waits until the test runs it. Tasks started during startup
		// have already run.
		ShadowPausedAsyncTask.overrideExecutor(worker::add);
		// Home is inserted after the page first loaded, so only the reload can show it.
		notebook("502", "Home", 0);
		main.fgNotebook.setNotebookList();
		// Runs the captured reload on the test thread, before its result is delivered.
		worker.get(0).run();
		// Forces the list to bind rows while the result is still pending. ListView throws if its
		// adapter's data changed without a notification at this point.
		list.layout(0, 0, 480, 800);
		// Delivers the reload's result, after which both notebooks are shown.
		AppDriver.idle();
		assertEquals(Arrays.asList("Work", "Home"), rows(list, R.id.NotebookName));
	}

	@Test
	public void tagsListWithCountsCreateRefusingEmptyNameSortSearchAndOpen() {
		tag("601", "alpha");
		tag("602", "beta");
		// A note's tags are a comma-separated id list, so alpha is used by both notes and beta by
		// one, giving the counts 2 and 1.
		insert("Notes", note("1001", "Dentist", "222", "601,602"));
		insert("Notes", note("1002", "Gym", "222", "601"));
		MainActivity main = startMain();
		menuRow(main, 2);
		FragmentTags page = main.fgTags;
		ListView list = page.listView;
		assertEquals(Arrays.asList("alpha", "beta"), rows(list, R.id.txtTagsTagName));
		assertEquals(Arrays.asList("2", "1"), rows(list, R.id.txtTagsNoNotes));

		create(page.textViewTag, R.id.editTextNewTagName, R.id.buttonNewTagOk, "");
		assertEquals("Name can not be null", toast());
		// The refused empty name leaves the adapter at two rows.
		assertEquals(2, list.getAdapter().getCount());
		create(page.textViewTag, R.id.editTextNewTagName, R.id.buttonNewTagOk, "gamma");
		assertEquals("Tag successfully added", toast());
		// The new tag gamma is appended with a count of 0.
		assertEquals(Arrays.asList("2", "1", "0"), rows(list, R.id.txtTagsNoNotes));
		assertEquals("3", text(main, R.id.textViewNoOfTags));

		click(main, R.id.rltMenuTag);
		assertEquals(View.VISIBLE, page.lltAllTagMenu.getVisibility());
		click(page.textViewTagCount);
		// After the count item, the order is gamma, beta, alpha, whose counts are 0, 1 and 2.
		assertEquals(Arrays.asList("gamma", "beta", "alpha"), rows(list, R.id.txtTagsTagName));

		click(main, R.id.rltSearchTag);
		// "ET" matches only beta.
		page.editTextSearch.setText("ET");
		settle();
		assertEquals(Arrays.asList("beta"), rows(list, R.id.txtTagsTagName));
		tapRow(list, 0);
		Intent open = started(main);
		assertEquals(DialogNotesList.class.getName(), open.getComponent().getClassName());
		assertEquals("beta", open.getStringExtra("name"));
		// For a tag, the tag id goes in notebookkey and tagtype is 1.
		assertEquals("602", open.getStringExtra("notebookkey"));
		assertEquals(1, open.getIntExtra("tagtype", -1));
	}

	@Test
	public void notesOfOneNotebookAndOneTagListSearchOpenAndAdd() {
		notebook("501", "Work", 2);
		tag("601", "home");
		ContentValues banana = note("1001", "banana", "501", "601");
		banana.put("reminder", 4102488000000L);
		insert("Notes", banana);
		insert("Notes", note("1002", "apple", "501", "111"));
		// cherry belongs to notebook 222, so it is missing from Work's list but present in the
		// home tag's list.
		insert("Notes", note("1003", "cherry", "222", "601"));
		MainActivity main = startMain();

		menuRow(main, 1);
		tapRow(main.fgNotebook.listViewNotebook, 0);
		DialogNotesList notebookNotes = follow(main, DialogNotesList.class);
		assertEquals("Work", text(notebookNotes, R.id.NotebookName));
		ListView list = notebookNotes.listView;
		assertEquals(Arrays.asList("banana", "apple"), rows(list, R.id.txtNotesNoteName));
		// Passing null as convertView builds the row afresh, so the reminder bar and date must
		// come from binding, not from a reused view.
		View first = list.getAdapter().getView(0, null, list); // bound again, as on scrolling back
		assertEquals(View.VISIBLE, first.findViewById(R.id.rltTop).getVisibility());
		// The expected text uses the same pattern in the default locale and time zone as the row.
		assertEquals(new SimpleDateFormat("HH:mm EEE, d MMM yyyy").format(new Date(4102488000000L)),
				text(first.findViewById(R.id.textViewNotesDay)));
		notebookNotes.edtSearch.setText("APP");
		settle();
		assertEquals(Arrays.asList("apple"), rows(list, R.id.txtNotesNoteName));
		tapRow(list, 0);
		Intent open = shadowOf(notebookNotes).getNextStartedActivity();
		assertEquals(ShowNoteDetails.class.getName(), open.getComponent().getClassName());
		// Search left only apple, so row 0 maps to note 1002 in the filtered list, not to banana
		// in the full one.
		assertEquals("1002", open.getStringExtra("noteID"));

		menuRow(main, 2);
		tapRow(main.fgTags.listView, 0);
		DialogNotesList tagNotes = follow(main, DialogNotesList.class);
		assertEquals("home", text(tagNotes, R.id.NotebookName));
		assertEquals(Arrays.asList("banana", "cherry"), rows(tagNotes.listView, R.id.txtNotesNoteName));
		click(tagNotes, R.id.addnote);
		Intent add = shadowOf(tagNotes).getNextStartedActivity();
		assertEquals(ActivityCreateNote.class.getName(), add.getComponent().getClassName());
		assertEquals(1, add.getIntExtra("tagtype", -1));
		// Adding from a tag's list passes the tag id under the "name" extra, with tagtype 1.
		assertEquals("601", add.getStringExtra("name"));
	}
}
