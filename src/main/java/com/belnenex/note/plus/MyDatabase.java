/*
 * Defines the app's SQLite schema of five tables and hands it to the platform helper. The helper
 * calls onCreate the first time the database file is opened, and onUpgrade when the stored version
 * is lower than DATABASE_VERSION. Notes refer to a notebook by notebookID, while attachments and
 * attached tags refer to a note by noteID. These links are plain text columns, with no foreign
 * keys declared.
 */
package com.belnenex.note.plus;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyDatabase extends SQLiteOpenHelper {
	static final String DATABASE_NAME = "Note Plus";
	public static final String TABLE_NOTES = "Notes";
	static final String TABLE_NOTEBOOK = "Notebooks";
	public static final String TABLE_ATTACHMENT = "Attachments";
	static final String TABLE_TAGS = "Tags";
	static final String TABLE_ATTACHED_TAGS = "AttachedTags";
	/**
	 * Raising this number makes the next open run onUpgrade, which wipes every table.
	 */
	static final int DATABASE_VERSION = 4;
	
	
	public MyDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		
	}

	/**
	 * In the notebook and tag tables the name, not _id, is the primary key, so two notebooks or
	 * two tags with the same name cannot both be stored.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		//creating notes table
		db.execSQL("CREATE TABLE " + TABLE_NOTES + "(_id TEXT PRIMARY KEY NOT NULL, " +
				"name TEXT NOT NULL," +
				"description TEXT," +
				"lastModified Integer," +
				"dateCreated Integer NOT NULL," +
				"notebookID TEXT NOT NULL," +
				"tagId TEXT, " +
				"reminder INTEGER, " +
				"NoteAlarmId Integer," +
                "status TEXT, " +
                "version INTEGER, " +
                "editstate INTEGER, " +
                "issync INTEGER" + " )");

		//creating notebook table
		db.execSQL("CREATE TABLE " + TABLE_NOTEBOOK + "(_id TEXT NOT NULL," +
				" name TEXT PRIMARY KEY NOT NULL," +
				" numberOfNotes INTEGER NOT NULL, " +
				"selected INTEGER NOT NULL" + ")");

		//creating tags table
		db.execSQL("CREATE TABLE " + TABLE_TAGS + "(_id TEXT NOT NULL, " +
				"name TEXT PRIMARY KEY NOT NULL," +
				" numberOfNotes INTEGER," +
				"selected INTEGER NOT NULL)");

		// creating attachment table
		db.execSQL("CREATE TABLE " + TABLE_ATTACHMENT + "(_id TEXT PRIMARY KEY NOT NULL, " +
				"noteID TEXT NOT NULL," +
				" attachment TEXT NOT NULL," +
				"attachmentType INTEGER NOT NULL," +
                "status TEXT," +
                "issync INTEGER, " +
				"width INTEGER, " +
				"height INTEGER" + ")");

		// creating attached tags table
		db.execSQL("CREATE TABLE " + TABLE_ATTACHED_TAGS + "(_id TEXT PRIMARY KEY NOT NULL, " +
				"noteID TEXT NOT NULL," +
				" tagID TEXT NOT NULL" + ")");

		
	}

	/**
	 * All five tables are dropped and created again; their rows are discarded, not carried over.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// As no table declares foreign keys, the order of these drops does not matter; onCreate
		// must run last to restore the schema.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTES);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTEBOOK);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_ATTACHMENT);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_TAGS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_ATTACHED_TAGS);
		onCreate(db);
	}
	
}
