/*
 * Holds one note's fields in memory and offers static comparators for sorting lists of notes. They
 * sort by name, creation time, last change time or notebook name, each ascending or descending.
 * The comparators are single shared instances, and the getter methods at the end return those same
 * objects. Name comparisons uppercase both sides first, so case does not change the order, and
 * time comparisons compare the long values directly. No constructor sets notebookName, so it must
 * be given through its setter before a notebook-name comparator sees the note.
 */
package com.belnenex.note.plus;

import java.util.Comparator;

public class Note implements Comparable<Note>{
	
	String id;
	String name;
	long lastModified;
	long dateCreated;
	String description;
	int alarmId;
	String notebookID;
	String tagId;
	long reminder;
	/**
	 * An integer sync flag, kept apart from the text sync status in isSyncValue; the two are set
	 * and read separately.
	 */
	int isSync;
	public int getIsSync() {
		return isSync;
	}

	public void setIsSync(int isSync) {
		this.isSync = isSync;
	}

	String isSyncValue;

	public void setSyncStatus(String isSync){
		isSyncValue = isSync;
	}

	public String gettSyncStatus(){
		return isSyncValue;
	}

	public String getNotebookName() {
		return notebookName;
	}

	public void setNotebookName(String notebookName) {
		this.notebookName = notebookName;
	}

	String notebookName ;

	/**
	 * Leaves isSync at 0 and notebookName at null; the second constructor differs only by also
	 * taking isSync.
	 */
	public Note(String id, String name, long lastModified , long dateCreated, String description, int alarmId, String notebookId, String TagId, long reminder) {
		this.dateCreated = dateCreated;
		this.id = id;
		this.name = name;
		this.lastModified = lastModified;
		this.description = description;
		this.alarmId = alarmId;
		this.notebookID = notebookId;
		this.tagId = TagId;
		this.reminder = reminder;
	}


	public Note(String id, String name, long lastModified , long dateCreated, String description, int alarmId, String notebookId, String TagId, long reminder, int isSync) {
		this.dateCreated = dateCreated;
		this.id = id;
		this.name = name;
		this.lastModified = lastModified;
		this.description = description;
		this.alarmId = alarmId;
		this.notebookID = notebookId;
		this.tagId = TagId;
		this.reminder = reminder;
		this.isSync = isSync;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getLastModified() {
		return lastModified;
	}

	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getAlarmId() {
		return alarmId;
	}

	public void setAlarmId(int alarmId) {
		this.alarmId = alarmId;
	}

	public String getNotebookID() {
		return notebookID;
	}

	public void setNotebookID(String notebookID) {
		this.notebookID = notebookID;
	}

	public String getTagId() {
		return tagId;
	}

	public void setTagId(String tagId) {
		this.tagId = tagId;
	}

	public long getReminder() {
		return reminder;
	}

	public void setReminder(long reminder) {
		this.reminder = reminder;
	}

	public long getDateCreated() {
		return dateCreated;
	}


	@Override
	public int compareTo(Note another) {
		return 0;
	}


	public static Comparator<Note> NameAscendComparator = new Comparator<Note>() {

		public int compare(Note note1, Note note2) {
			// With both names uppercased, "apple" and "Banana" compare as "APPLE" and "BANANA". So
			// apple sorts first, even though lowercase letters come after uppercase in plain
			// string order.
			String noteName1 = note1.getName().toUpperCase();
			String noteName2 = note2.getName().toUpperCase();
			return noteName1.compareTo(noteName2);
		}
	};

	public static Comparator<Note> NameDescendComparator = new Comparator<Note>() {

		public int compare(Note note1, Note note2) {
			String noteName1 = note1.getName().toUpperCase();
			String noteName2 = note2.getName().toUpperCase();
			// Swapping the operands reverses the ascending order, so "BANANA" comes before
			// "APPLE".
			return noteName2.compareTo(noteName1);
		}
	};

	public static Comparator<Note> DateCreatedAscendComparator = new Comparator<Note>() {

		public int compare(Note note1, Note note2) {
			long noteDateCreated1 = note1.getDateCreated();
			long noteDateCreated2 = note2.getDateCreated();
			// Comparing with == and > rather than subtracting keeps the result right for any long
			// values, since a long difference cast to int could lose its sign; for 5 and 9 this
			// returns -1.
			return noteDateCreated1 == noteDateCreated2 ? 0 : noteDateCreated1 > noteDateCreated2 ? 1 : -1;
		}
	};

	public static Comparator<Note> DateCreatedDescendComparator = new Comparator<Note>() {

		public int compare(Note note1, Note note2) {

			long noteDateCreated1 = note1.getDateCreated();
			long noteDateCreated2 = note2.getDateCreated();
			// The test is flipped against the ascending version: for 5 and 9 it returns 1, so the
			// later note sorts first.
			return noteDateCreated1 == noteDateCreated2 ? 0 : noteDateCreated2 > noteDateCreated1 ? 1 : -1;
		}
	};

	public static Comparator<Note> DateUpdatedAscendComparator = new Comparator<Note>() {

		public int compare(Note note1, Note note2) {

			// ascending order
			long noteDateUpdated1 = note1.getLastModified();
			long noteDateUpdated2 = note2.getLastModified();
			// Uses the same scheme as the creation-time comparators, on lastModified: a note
			// changed at 9 sorts after one changed at 5.
			return noteDateUpdated1 == noteDateUpdated2 ? 0 : noteDateUpdated1 > noteDateUpdated2 ? 1 : -1;
		}
	};

	public static Comparator<Note> DateUpdatedDescendComparator = new Comparator<Note>() {

		public int compare(Note note1, Note note2) {

			// descending order
			long noteDateUpdated1 = note1.getLastModified();
			long noteDateUpdated2 = note2.getLastModified();
			// For 5 and 9 this returns 1, placing the most recently changed note first.
			return noteDateUpdated1 == noteDateUpdated2 ? 0 : noteDateUpdated2 > noteDateUpdated1 ? 1 : -1;
		}
	};

	public static Comparator<Note> NotebookNameAscendComparator = new Comparator<Note>() {

		public int compare(Note note1, Note note2) {

			// Notebook names that differ only by case compare as equal here.
			String notebookName1 = note1.getNotebookName().toUpperCase();
			String notebookName2 = note2.getNotebookName().toUpperCase();

			//ascending order
			return notebookName1.compareTo(notebookName2);

		}
	};

	public static Comparator<Note> NotebookNameDescendComparator = new Comparator<Note>() {

		public int compare(Note note1, Note note2) {

			// descending order
			String notebookName1 = note1.getNotebookName().toUpperCase();
			String notebookName2 = note2.getNotebookName().toUpperCase();

			return notebookName2.compareTo(notebookName1);
		}
	};


	/**
	 * Each getter returns the shared static instance, not a new comparator, so all callers get the
	 * same object.
	 */
	public static Comparator<Note> getNameAscendComparator() {
		return NameAscendComparator;
	}

	public static Comparator<Note> getNameDecendComparator() {
		return NameDescendComparator;
	}

	public static Comparator<Note> getDateCreatedAscendComparator() {
		return DateCreatedAscendComparator;
	}

	public static Comparator<Note> getDateCreatedDecendComparator() {
		return DateCreatedDescendComparator;
	}

	public static Comparator<Note> getDateUpdatedAscendComparator() {
		return DateUpdatedAscendComparator;
	}

	public static Comparator<Note> getDateUpdatedDecendComparator() {
		return DateUpdatedDescendComparator;
	}
	public static Comparator<Note> getNotebookNameAscendComparator(){
		return NotebookNameAscendComparator;
	}
	public static Comparator<Note> getNotebookNameDecendComparator() {
		return NotebookNameDescendComparator;
	}



}
