/*
 * Checks, under Robolectric, rules the app's screens and jobs depend on, each in isolation.
 * Comparators run over small hand-made lists. SetRemainder and ShowNoteDetails helpers get chosen
 * numbers. NoteConflictAcctivity's line merge is fed two line lists directly, and XMLParser reads
 * an in-memory export. Only the merge test touches the database, through AppDriver, because the
 * conflict screen is opened for a real note.
 */
package com.belnenex.note.plus;

import static com.belnenex.note.plus.AppDriver.insert;
import static com.belnenex.note.plus.AppDriver.note;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/** The rules the jobs rest on: the sort orders, reminder interval, tag ids, sizes, merge and XML import. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	/**
	 * The name is passed twice and every other constructor argument is empty or zero, so the
	 * orders tested can depend only on the name, the two times and the notebook name.
	 */
	static Note aNote(String name, long updated, long created, String notebook) {
		Note note = new Note(name, name, updated, created, "", 0, "", "", 0);
		note.setNotebookName(notebook);
		return note;
	}

	/**
	 * Each sort field gives a different order over the three notes: updates 30, 10, 20; creations
	 * 2, 3, 1; notebooks Work, home, Zoo. So each comparator has exactly one right answer,
	 * returned as the sorted names.
	 */
	static List<String> noteOrder(Comparator<Note> order) {
		List<Note> notes = new ArrayList<Note>(Arrays.asList(aNote("banana", 30, 2, "Work"),
				aNote("Apple", 10, 3, "home"), aNote("cherry", 20, 1, "Zoo")));
		Collections.sort(notes, order);
		List<String> names = new ArrayList<String>();
		for (Note note : notes)
			names.add(note.getName());
		return names;
	}

	/**
	 * Notebooks and tags share the names work, Apple and banana, with 5, 0 and 9 as the third
	 * constructor argument. The count orders follow that argument: ascending gives Apple (0), work
	 * (5), banana (9).
	 */
	static List<String> notebookOrder(Comparator<Notebook> order) {
		List<Notebook> notebooks = new ArrayList<Notebook>(Arrays.asList(new Notebook("1", "work", 5, false),
				new Notebook("2", "Apple", 0, false), new Notebook("3", "banana", 9, false)));
		Collections.sort(notebooks, order);
		List<String> names = new ArrayList<String>();
		for (Notebook notebook : notebooks)
			names.add(notebook.getName());
		return names;
	}

	static List<String> tagOrder(Comparator<Tag> order) {
		List<Tag> tags = new ArrayList<Tag>(Arrays.asList(new Tag("1", "work", 5, false),
				new Tag("2", "Apple", 0, false), new Tag("3", "banana", 9, false)));
		Collections.sort(tags, order);
		List<String> names = new ArrayList<String>();
		for (Tag tag : tags)
			names.add(tag.getTitle());
		return names;
	}

	@Test
	public void noteOrdersIgnoreCaseAndReverse() {
		assertEquals(Arrays.asList("Apple", "banana", "cherry"), noteOrder(Note.getNameAscendComparator()));
		assertEquals(Arrays.asList("cherry", "banana", "Apple"), noteOrder(Note.getNameDecendComparator()));
		// Creation times are cherry 1, banana 2, Apple 3, so ascending starts with cherry; update
		// times are Apple 10, cherry 20, banana 30.
		assertEquals(Arrays.asList("cherry", "banana", "Apple"), noteOrder(Note.getDateCreatedAscendComparator()));
		assertEquals(Arrays.asList("Apple", "banana", "cherry"), noteOrder(Note.getDateCreatedDecendComparator()));
		assertEquals(Arrays.asList("Apple", "cherry", "banana"), noteOrder(Note.getDateUpdatedAscendComparator()));
		assertEquals(Arrays.asList("banana", "cherry", "Apple"), noteOrder(Note.getDateUpdatedDecendComparator()));
		// The notebooks are Work, home and Zoo. A case-sensitive sort would give Work, Zoo, home
		// (banana, cherry, Apple), so Apple first shows the notebook order ignores case.
		assertEquals(Arrays.asList("Apple", "banana", "cherry"), noteOrder(Note.getNotebookNameAscendComparator()));
		assertEquals(Arrays.asList("cherry", "banana", "Apple"), noteOrder(Note.getNotebookNameDecendComparator()));
	}

	@Test
	public void notebookAndTagOrdersByNameIgnoringCaseAndByCount() {
		assertEquals(Arrays.asList("Apple", "banana", "work"), notebookOrder(Notebook.getNameAscendComparator()));
		assertEquals(Arrays.asList("work", "banana", "Apple"), notebookOrder(Notebook.getNameDecendComparator()));
		assertEquals(Arrays.asList("Apple", "work", "banana"), notebookOrder(Notebook.getTitleCountAscendComparator()));
		assertEquals(Arrays.asList("banana", "work", "Apple"), notebookOrder(Notebook.getTitleCountDecendComparator()));
		assertEquals(Arrays.asList("Apple", "banana", "work"), tagOrder(Tag.getTitleAscendComparator()));
		assertEquals(Arrays.asList("work", "banana", "Apple"), tagOrder(Tag.getTitleDecendComparator()));
		assertEquals(Arrays.asList("Apple", "work", "banana"), tagOrder(Tag.getTagCountAscendComparator()));
		assertEquals(Arrays.asList("banana", "work", "Apple"), tagOrder(Tag.getTagCountDecendComparator()));
	}

	@Test
	public void reminderIntervalIsPositiveOnlyForALaterTime() {
		SetRemainder remainder = new SetRemainder(RuntimeEnvironment.getApplication());
		// With now at 1,000,000 ms, a reminder 30,000 ms later yields that gap. The same instant
		// or an earlier one yields -1, so zero never comes back.
		Date now = new Date(1000000L);
		assertEquals(30000L, remainder.getTimeInterval(new Date(1030000L), now));
		assertEquals(-1L, remainder.getTimeInterval(new Date(1000000L), now));
		assertEquals(-1L, remainder.getTimeInterval(new Date(970000L), now));
	}

	@Test
	public void pickedTagNamesGiveTheirIdsOnly() {
		List<Tag> tags = Arrays.asList(new Tag("1", "a", 0, false), new Tag("2", "b", 0, false),
				new Tag("3", "c", 0, false));
		ShowNoteDetails details = new ShowNoteDetails();
		assertEquals("3", details.getAppendedTagIDs(new String[] { "c" }, tags));
		// The picked name "A" still selects tag "a", so matching ignores case. Ids follow the
		// tags' list order, joined by commas with none at the end; no picks give the empty string.
		assertEquals("1,3", details.getAppendedTagIDs(new String[] { "A", "c" }, tags));
		assertEquals("", details.getAppendedTagIDs(new String[0], tags));
	}

	@Test
	public void readableFileSizeUsesBinaryUnits() {
		// Zero gets no unit. 1536 is 1.5 × 1024 and keeps one decimal, while whole values such as
		// 1048576 (1024²) drop it.
		assertEquals("0", ShowNoteDetails.readableFileSize(0));
		assertEquals("512 B", ShowNoteDetails.readableFileSize(512));
		assertEquals("1.5 KB", ShowNoteDetails.readableFileSize(1536));
		assertEquals("1 MB", ShowNoteDetails.readableFileSize(1048576));
		assertEquals("5 GB", ShowNoteDetails.readableFileSize(5L * 1024 * 1024 * 1024));
	}

	/**
	 * Setting up the activity opens the conflict screen for note 1001, so that note must already
	 * be in the database. The two line lists are then put straight into its fields, and
	 * compareStrings fills orderedList and orderedColorList from them.
	 */
	static NoteConflictAcctivity merge(String[] local, String[] drive) {
		NoteConflictAcctivity conflict = Robolectric.buildActivity(NoteConflictAcctivity.class,
				new Intent().putExtra("noteID", "1001")).setup().get();
		conflict.dbTxtList = new ArrayList<String>(Arrays.asList(local));
		conflict.driveTxtList = new ArrayList<String>(Arrays.asList(drive));
		conflict.compareStrings();
		return conflict;
	}

	@Test
	public void mergeKeepsBothSidesInOrderAndMarksDriveOnlyLines() {
		insert("Notes", note("1001", "Dentist", "222", "111"));
		// Lines a and c are in both lists, b is local only, and x and y are Drive only. The merge
		// keeps each list's order and puts b before x. Only the Drive-only lines are marked
		// "conflict".
		NoteConflictAcctivity conflict = merge(new String[] { "a", "b", "c" }, new String[] { "a", "x", "c", "y" });
		assertEquals(Arrays.asList("a", "b", "x", "c", "y"), conflict.orderedList);
		assertEquals(Arrays.asList("notconflict", "notconflict", "conflict", "notconflict", "conflict"),
				conflict.orderedColorList);
		// Both local "a" lines are kept, but the single Drive "a" matches only one of them, so z
		// is the only conflict.
		conflict = merge(new String[] { "a", "a" }, new String[] { "a", "z" });
		assertEquals(Arrays.asList("a", "a", "z"), conflict.orderedList);
		assertEquals(Arrays.asList("notconflict", "notconflict", "conflict"), conflict.orderedColorList);
	}

	/**
	 * The export without its closing tags. The second row has only an id and a name, to show that
	 * rows with missing columns still parse.
	 */
	static final String XML = "<?xml version=\"1.0\" encoding=\"utf-8\"?><export-database><table name=\"Notes\">"
			+ "<row><col name=\"_id\">1001</col><col name=\"name\">Dentist</col>"
			+ "<col name=\"description\">Bring card</col><col name=\"lastModified\">20</col>"
			+ "<col name=\"dateCreated\">10</col><col name=\"notebookID\">501</col>"
			+ "<col name=\"tagId\">601,602</col><col name=\"reminder\">4102488000000</col>"
			+ "<col name=\"NoteAlarmId\">77</col><col name=\"status\">active</col><col name=\"version\">3</col>"
			+ "<col name=\"editstate\">1</col><col name=\"issync\">true</col></row>"
			+ "<row><col name=\"_id\">1002</col><col name=\"name\">Gym</col></row>";

	@Test
	public void xmlRowsBecomeNoteFieldsAndACutFileKeepsTheWholeRows() {
		List<XMLParserObject> rows = new XMLParser()
				.parse(new ByteArrayInputStream((XML + "</table></export-database>").getBytes()));
		assertEquals(2, rows.size());
		XMLParserObject row = rows.get(0);
		assertEquals("1001", row.getId());
		assertEquals("Dentist", row.getName());
		assertEquals("Bring card", row.getDescription());
		assertEquals(Long.valueOf(20L), row.getLastmodified());
		assertEquals(Long.valueOf(10L), row.getDateCreated());
		assertEquals("501", row.getNootebookId());
		assertEquals("601,602", row.getTagId());
		assertEquals(Long.valueOf(4102488000000L), row.getReminder());
		assertEquals(Integer.valueOf(77), row.getNoteAlarmId());
		assertEquals("active", row.getStatus());
		assertEquals(Integer.valueOf(3), row.getVersion());
		assertEquals(Integer.valueOf(1), row.getEditState());
		assertTrue(row.getSyncValue());
		assertEquals("Gym", rows.get(1).getName());

		List<XMLParserObject> cut = new XMLParser()
				.parse(new ByteArrayInputStream((XML.substring(0, XML.lastIndexOf("<row>") + 20)).getBytes()));
		assertEquals(1, cut.size());
	}
}
