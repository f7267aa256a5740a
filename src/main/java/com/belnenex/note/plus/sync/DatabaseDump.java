package com.belnenex.note.plus.sync;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the row of one table with a given _id to <id>.xml in the form XMLParser reads back:
 * database, table, then one row holding a col element named after each column. Null columns are
 * left out, and so is issync: it is this device's own sync state, and a note imported from the
 * file counts as synced.
 */
public class DatabaseDump {
    private final SQLiteDatabase db;
    private final String folder;
    private final boolean hideTags;
    private final String table;
    private final String id;

    /**
     * @param folder   the folder the file goes to; null for <external storage>/evernote/<id>/
     * @param hideTags true leaves the tagId column out of the file
     */
    public DatabaseDump(SQLiteDatabase db, String folder, boolean hideTags, String table, String id) {
        this.db = db;
        this.folder = folder;
        this.hideTags = hideTags;
        this.table = table;
        this.id = id;
    }

    public void exportData() {
        File dir = folder != null ? new File(folder)
                : new File(Environment.getExternalStorageDirectory(), "evernote/" + id);
        dir.mkdirs();
        Cursor cursor = db.query(table, null, "_id = ?", new String[]{id}, null, null, null);
        try {
            FileOutputStream out = new FileOutputStream(new File(dir, id + ".xml"));
            try {
                XmlSerializer xml = Xml.newSerializer();
                xml.setOutput(out, "UTF-8");
                xml.startDocument("UTF-8", true);
                xml.startTag(null, "database").startTag(null, "table").attribute(null, "name", table);
                while (cursor.moveToNext()) {
                    xml.startTag(null, "row");
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        String column = cursor.getColumnName(i);
                        if (cursor.isNull(i) || column.equalsIgnoreCase("issync")
                                || (hideTags && column.equalsIgnoreCase("tagId"))) {
                            continue;
                        }
                        xml.startTag(null, "col").attribute(null, "name", column).text(cursor.getString(i)).endTag(null, "col");
                    }
                    xml.endTag(null, "row");
                }
                xml.endTag(null, "table").endTag(null, "database");
                xml.endDocument();
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.d("DatabaseDump", "export of " + table + " " + id + " failed: " + e);
        } finally {
            cursor.close();
        }
    }
}
