/*
 * Creates or edits one note and its attachments, and keeps every change in memory until Save.
 * onCreate either loads the note's row and its active attachment rows, or mints a millisecond id
 * and takes the notebook or tag from the intent; the show methods then fill the labels and the
 * list. Pickers and the camera write copies into the note's attachments folder and append them to
 * listAttachment. saveNote writes the note row, inserts only attachments not in savedIds, marks
 * removed ones inactive, exports the row, sets the reminder and finishes; onBackPressed instead
 * deletes the files added here.
 */
package com.belnenex.note.plus;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.belnenex.note.plus.sync.DatabaseDump;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The note editor. NoteType 0 to 3 make a new note (1, 2 and 3 open the camera, the sound recorder
 * or the file picker at once), 4 edits the note named by noteID. DialogNotesList sends no NoteType
 * but tagtype and name, and the new note takes that tag (tagtype 1) or notebook.
 * Picked files are copied into the note's attachments folder at once and reach the database only
 * on Save; back drops them and saves nothing.
 */
public class ActivityCreateNote extends Activity {

	/**
	 * Request codes for startActivityForResult; onActivityResult turns them into attachment types,
	 * so they must stay distinct from each other.
	 */
	static final int ACTION_GAL_IMG = 1; // gallery pick
	static final int ACTION_CAM_IMG = 2;// camera pick
	static final int ACTION_AUDIO = 3;// audio pick
	static final int ACTION_FILE = 4;// file pick
	static final int ACTION_VIDEO = 9;// video pick

	EditText edtTitle, edtDescription;
	TextView txtNotebook, txtTags, txtReminder;
	ListView listView;

	/**
	 * For a new note this is minted by newId before any attachment file is named, because it is
	 * part of the attachments folder path.
	 */
	String noteId;
	/**
	 * Chooses update or insert in saveNote, and whether back also removes the note's folder.
	 */
	boolean isEdit;
	/** "222" is the Default notebook, "111" no tag, as in ShowNoteDetails. */
	String notebookID = "222", oldNotebookID;
	String tagId = "111";
	/**
	 * Epoch millis, 0 for none; oldReminder keeps the loaded value so saveNote can still reach
	 * SetRemainder when the reminder was cleared or moved into the past.
	 */
	long reminder = 0, oldReminder = 0;
	int alarmId;
	/**
	 * The last id handed out by newId, used as the floor for the next one.
	 */
	long lastId;
	/**
	 * The file the camera was told to write to; onActivityResult keeps it only on RESULT_OK with a
	 * non-empty file, and otherwise deletes it.
	 */
	File cameraFile;

	List<Attachments> listAttachment = new ArrayList<Attachments>();
	/** Attachments of an edited note that already have a row, and those of them removed. */
	Set<String> savedIds = new HashSet<String>();
	List<Attachments> removedAttachments = new ArrayList<Attachments>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_note);
		// The preference holds a color resource id, as in the other screens.
		findViewById(R.id.rltTop).setBackgroundColor(getResources().getColor(
				PreferenceManager.getDefaultSharedPreferences(this).getInt(
						"theme_color_preference", R.color.blue_color_theme)));
		edtTitle = (EditText) findViewById(R.id.editTextTitle);
		edtDescription = (EditText) findViewById(R.id.editTextDescription);
		txtNotebook = (TextView) findViewById(R.id.textViewNotebook);
		txtTags = (TextView) findViewById(R.id.textViewTags);
		txtReminder = (TextView) findViewById(R.id.textViewReminder);
		listView = (ListView) findViewById(R.id.listViewAttachments);

		Intent intent = getIntent();
		int noteType = intent.getIntExtra("NoteType", 0);
		noteId = intent.getStringExtra("noteID");
		// Edit mode needs both the edit type and a non-empty noteID; an edit request without an id
		// becomes a new note.
		isEdit = noteType == MainActivity.CREATE_NOTE_EDIT && noteId != null && noteId.length() > 0;
		if (isEdit) {
			loadNote();
		} else {
			// A numeric id: AdapterNoteSnippets compares noteID unquoted.
			noteId = newId();
			// The alarm id must fit an int, so the note id is reduced modulo Integer.MAX_VALUE,
			// e.g. 1700000000000 % 2147483647 = 1340435223.
			alarmId = (int) (Long.parseLong(noteId) % Integer.MAX_VALUE);
			String name = intent.getStringExtra("name");
			if (name != null) {
				// Only tagtype 1 gives a tag; any other value, including a missing one, treats
				// name as a notebook id.
				if (intent.getIntExtra("tagtype", 0) == 1)
					tagId = name;
				else
					notebookID = name;
			}
		}
		// The baselines are taken after loading or defaulting, so saveNote can tell whether the
		// notebook changed and what reminder existed before.
		oldNotebookID = notebookID;
		oldReminder = reminder;
		showNotebook();
		showTags();
		showReminder();
		showAttachments();

		findViewById(R.id.textViewBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		findViewById(R.id.textViewSave).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveNote();
			}
		});
		txtNotebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initializeNotebookDialog();
			}
		});
		txtTags.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initializeTagDialog();
			}
		});
		txtReminder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickReminder();
			}
		});
		findViewById(R.id.textViewAddGallery).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startPicker(getContent("image/*"), ACTION_GAL_IMG);
			}
		});
		findViewById(R.id.textViewAddPhoto).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePhoto();
			}
		});
		findViewById(R.id.textViewAddAudio).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startPicker(new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION), ACTION_AUDIO);
			}
		});
		findViewById(R.id.textViewAddFile).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startPicker(getContent("*/*"), ACTION_FILE);
			}
		});
		findViewById(R.id.textViewAddVideo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startPicker(getContent("video/*"), ACTION_VIDEO);
			}
		});

		// Only on a fresh start, so the picker for NoteType opens once and not again when the
		// activity is re-created from saved state.
		if (savedInstanceState == null) {
			switch (noteType) {
			case MainActivity.CREATE_NOTE_CAMERA:
				takePhoto();
				break;
			case MainActivity.CREATE_NOTE_AUDIO:
				startPicker(new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION), ACTION_AUDIO);
				break;
			case MainActivity.CREATE_NOTE_ATTACHMENT:
				startPicker(getContent("*/*"), ACTION_FILE);
				break;
			}
		}
	}

	/** Ids are the current millis, kept increasing within this editor. */
	String newId() {
		// The current millis, but always at least one past the previous id, so two calls in the
		// same millisecond still differ: 1000 then 1000 again give 1000 and 1001.
		lastId = Math.max(System.currentTimeMillis(), lastId + 1);
		return String.valueOf(lastId);
	}

	/**
	 * Every loaded attachment id goes into savedIds, so saveNote does not insert it again and
	 * removing it marks it inactive instead of deleting its file. If the note row is missing, the
	 * fields keep their defaults and alarmId stays 0.
	 */
	void loadNote() {
		SQLiteDatabase sqlDB = new MyDatabase(this).getReadableDatabase();
		Cursor cursor = sqlDB.query("Notes", null, "_id = ?", new String[] { noteId }, null, null, null);
		if (cursor.moveToNext()) {
			edtTitle.setText(cursor.getString(cursor.getColumnIndex("name")));
			edtDescription.setText(cursor.getString(cursor.getColumnIndex("description")));
			notebookID = cursor.getString(cursor.getColumnIndex("notebookID"));
			String tags = cursor.getString(cursor.getColumnIndex("tagId"));
			// A null or empty tag column means no tag, which is stored as "111".
			tagId = TextUtils.isEmpty(tags) ? "111" : tags;
			reminder = cursor.getLong(cursor.getColumnIndex("reminder"));
			alarmId = cursor.getInt(cursor.getColumnIndex("NoteAlarmId"));
		}
		cursor.close();
		// Only rows with status "active" are loaded; ones marked inactive by an earlier save stay
		// hidden.
		cursor = sqlDB.query("Attachments", null, "noteID = ? AND status = ?",
				new String[] { noteId, "active" }, null, null, null);
		while (cursor.moveToNext()) {
			Attachments attachment = new Attachments(cursor.getString(cursor.getColumnIndex("_id")),
					cursor.getString(cursor.getColumnIndex("attachment")),
					cursor.getInt(cursor.getColumnIndex("attachmentType")), noteId,
					cursor.getInt(cursor.getColumnIndex("issync")));
			listAttachment.add(attachment);
			savedIds.add(attachment.getId());
		}
		cursor.close();
		sqlDB.close();
	}

	void showNotebook() {
		txtNotebook.setText("Notebook: " + getNoteBookName(notebookID));
	}

	/**
	 * "222" is answered without a query; an id with no Notebooks row is shown as the id itself.
	 */
	String getNoteBookName(String id) {
		if (id.equals("222"))
			return "Default";
		String name = id;
		SQLiteDatabase sqlDB = new MyDatabase(this).getReadableDatabase();
		Cursor cursor = sqlDB.query("Notebooks", new String[] { "name" }, "_id = ?", new String[] { id }, null, null, null);
		if (cursor.moveToNext())
			name = cursor.getString(0);
		cursor.close();
		sqlDB.close();
		return name;
	}

	void showTags() {
		List<String> names = new ArrayList<String>();
		SQLiteDatabase sqlDB = new MyDatabase(this).getReadableDatabase();
		// tagId is a comma list such as "5,9", and each id is looked up on its own; ids without a
		// row are skipped, and if none match, the label reads none.
		for (String id : tagId.split(",")) {
			Cursor cursor = sqlDB.query("Tags", new String[] { "name" }, "_id = ?", new String[] { id }, null, null, null);
			if (cursor.moveToNext())
				names.add(cursor.getString(0));
			cursor.close();
		}
		sqlDB.close();
		txtTags.setText("Tags: " + (names.isEmpty() ? "none" : TextUtils.join(", ", names)));
	}

	void showReminder() {
		if (reminder > 0)
			txtReminder.setText("Reminder: " + new SimpleDateFormat("EEE, d MMM yyyy HH:mm").format(new Date(reminder)));
		else
			txtReminder.setText("Reminder not set");
	}

	void showAttachments() {
		// A new adapter is built over the shared listAttachment on each call, so the list reflects
		// every add made through addAttachment.
		listView.setAdapter(new CustomExpandableListAdapter(this, listAttachment, true));
	}

	/** Called by CustomExpandableListAdapter's delete button. */
	public void removeFromList(int position) {
		// An attachment with a database row is only queued, so it is marked inactive on Save and
		// back can still undo the removal; one added in this editor has no row, so its copied file
		// is deleted at once.
		Attachments attachment = listAttachment.remove(position);
		if (savedIds.contains(attachment.getId()))
			removedAttachments.add(attachment);
		else
			new File(attachment.getAttachment()).delete();
	}

	/**
	 * Opens a borderless dialog that is three quarters of the screen width plus 100 px on each
	 * side, e.g. 1080 wide gives 910 by 910. It is shown before it returns, and callers then look
	 * up views in its layout.
	 */
	Dialog newDialog(int layout) {
		Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.setContentView(layout);
		int width = getWindowManager().getDefaultDisplay().getWidth();
		dialog.getWindow().setLayout(width * 3 / 4 + 100, width * 3 / 4 + 100);
		dialog.show();
		return dialog;
	}

	public void initializeNotebookDialog() {
		final List<String> ids = new ArrayList<String>();
		List<String> names = new ArrayList<String>();
		// Position 0 is always Default ("222"), followed by the Notebooks rows sorted by name, so
		// ids and names stay aligned by index for the click handler.
		ids.add("222");
		names.add("Default");
		SQLiteDatabase sqlDB = new MyDatabase(this).getReadableDatabase();
		Cursor cursor = sqlDB.query("Notebooks", new String[] { "_id", "name" }, null, null, null, null, "name ASC");
		while (cursor.moveToNext()) {
			ids.add(cursor.getString(0));
			names.add(cursor.getString(1));
		}
		cursor.close();
		sqlDB.close();
		boolean[] selected = new boolean[ids.size()];
		// An unknown notebookID gives indexOf -1, which is clamped to 0 so Default is marked.
		selected[Math.max(0, ids.indexOf(notebookID))] = true;

		final Dialog dialog = newDialog(R.layout.dialog_choose_note_book);
		((TextView) dialog.findViewById(R.id.listViewRecentNotebookt)).setText(getNoteBookName(notebookID));
		ListView listView = (ListView) dialog.findViewById(R.id.listViewNotebook);
		listView.setAdapter(new ChoiceAdapter(this, names, selected));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The choice applies at once, while oldNotebookID keeps the original for the count
				// update on Save.
				notebookID = ids.get(position);
				showNotebook();
				dialog.dismiss();
			}
		});
	}

	public void initializeTagDialog() {
		final List<String> ids = new ArrayList<String>();
		final List<String> names = new ArrayList<String>();
		SQLiteDatabase sqlDB = new MyDatabase(this).getReadableDatabase();
		Cursor cursor = sqlDB.query("Tags", new String[] { "_id", "name" }, null, null, null, null, "name ASC");
		while (cursor.moveToNext()) {
			ids.add(cursor.getString(0));
			names.add(cursor.getString(1));
		}
		cursor.close();
		sqlDB.close();
		// With no tags the dialog is never shown, and tagId stays as it was.
		if (ids.isEmpty()) {
			ShowMyToast.showToast(this, "Please create at least one tag");
			return;
		}
		List<String> current = Arrays.asList(tagId.split(","));
		// Marks each tag whose id appears in the current comma list.
		final boolean[] selected = new boolean[ids.size()];
		for (int i = 0; i < ids.size(); i++)
			selected[i] = current.contains(ids.get(i));

		final Dialog dialog = newDialog(R.layout.dialog_add_tag);
		final EditText edtTags = (EditText) dialog.findViewById(R.id.edittextTags);
		edtTags.setText(joinSelected(names, selected, ", "));
		final ChoiceAdapter adapter = new ChoiceAdapter(this, names, selected);
		ListView listView = (ListView) dialog.findViewById(R.id.listViewTag);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Toggling changes the selected array that the adapter shares, so
				// notifyDataSetChanged redraws the check marks; tagId changes only on OK, and
				// Cancel drops the toggles.
				selected[position] = !selected[position];
				edtTags.setText(joinSelected(names, selected, ", "));
				adapter.notifyDataSetChanged();
			}
		});
		dialog.findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.buttonOK).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag ids joined with commas, "111" for none.
				String selectedIds = joinSelected(ids, selected, ",");
				tagId = selectedIds.length() > 0 ? selectedIds : "111";
				showTags();
				dialog.dismiss();
			}
		});
	}

	/**
	 * Keeps the items whose flag is set, in list order. For example, a, b, c with flags true,
	 * false, true and "," give "a,c"; with no flag set the result is the empty string. selected
	 * must be at least as long as items.
	 */
	static String joinSelected(List<String> items, boolean[] selected, String separator) {
		List<String> picked = new ArrayList<String>();
		for (int i = 0; i < items.size(); i++)
			if (selected[i])
				picked.add(items.get(i));
		return TextUtils.join(separator, picked);
	}

	/** Rows of the notebook and tag dialogs: a name and a check mark. */
	class ChoiceAdapter extends BaseAdapter {
		Context context;
		List<String> names;
		/**
		 * This array is the caller's array, not a copy, so flips made by the dialog show up on the
		 * next redraw.
		 */
		boolean[] selected;

		ChoiceAdapter(Context context, List<String> names, boolean[] selected) {
			this.context = context;
			this.names = names;
			this.selected = selected;
		}

		@Override
		public int getCount() {
			return names.size();
		}

		@Override
		public Object getItem(int position) {
			return names.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row may carry another name and check state, so both are set on every
			// call.
			if (convertView == null)
				convertView = LayoutInflater.from(context).inflate(R.layout.dialog_notebook_list_layout, null);
			((TextView) convertView.findViewById(R.id.textViewNotebookName)).setText(names.get(position));
			convertView.findViewById(R.id.imageViewNotebookSelected).setVisibility(
					selected[position] ? View.VISIBLE : View.INVISIBLE);
			return convertView;
		}
	}

	void pickReminder() {
		// Starts from the current reminder, or from now if none is set; the date dialog leads on
		// to a time dialog.
		final Calendar calendar = Calendar.getInstance();
		if (reminder > 0)
			calendar.setTimeInMillis(reminder);
		DatePickerDialog dateDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				calendar.set(year, month, day);
				new TimePickerDialog(ActivityCreateNote.this, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hour, int minute) {
						calendar.set(Calendar.HOUR_OF_DAY, hour);
						calendar.set(Calendar.MINUTE, minute);
						// Seconds and milliseconds are zeroed, so the stored time is the exact
						// minute picked.
						calendar.set(Calendar.SECOND, 0);
						calendar.set(Calendar.MILLISECOND, 0);
						// The picked time is rejected when SetRemainder.getTimeInterval of it
						// against now is negative; reminder then keeps its previous value.
						if (new SetRemainder(ActivityCreateNote.this).getTimeInterval(calendar.getTime(), new Date()) < 0) {
							ShowMyToast.showToast(ActivityCreateNote.this, "Please choose a future time");
						} else {
							reminder = calendar.getTimeInMillis();
							showReminder();
						}
					}
				}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		// Clear stores 0, which showReminder and saveNote both treat as no reminder.
		dateDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Clear", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				reminder = 0;
				showReminder();
			}
		});
		dateDialog.show();
	}

	/**
	 * CATEGORY_OPENABLE asks for content that openInputStream can read in onActivityResult.
	 */
	Intent getContent(String type) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType(type);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		return intent;
	}

	/**
	 * When no app handles the intent, a toast is shown and the exception is not passed on.
	 */
	void startPicker(Intent intent, int requestCode) {
		try {
			startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			ShowMyToast.showToast(this, "No app found for this");
		}
	}

	/** The camera writes straight into the note's attachments folder. */
	void takePhoto() {
		// The file is named ahead of time with newId, and the camera writes to it through
		// EXTRA_OUTPUT; the result intent's data is not used for photos.
		cameraFile = newAttachmentFile("jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
		startPicker(intent, ACTION_CAM_IMG);
	}

	/** <external storage>/evernote/<note id>/attachments/<attachment id>.<extension> */
	File newAttachmentFile(String extension) {
		File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/evernote/" + noteId + "/attachments/");
		// Creates any missing folders so the camera or the copy can write into the path.
		dir.mkdirs();
		return new File(dir, newId() + "." + extension);
	}

	void addAttachment(File file, int type) {
		String name = file.getName();
		// The attachment id is the file name before its last dot, e.g. "1700000000001.jpg" gives
		// "1700000000001", which ties the row id to the file; isSync starts at 1 like a new row.
		listAttachment.add(new Attachments(name.substring(0, name.lastIndexOf('.')),
				file.getAbsolutePath(), type, noteId, 1));
		showAttachments();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The camera result is handled first because it does not depend on data; an empty file
		// means no photo was taken.
		if (requestCode == ACTION_CAM_IMG) {
			if (resultCode == RESULT_OK && cameraFile != null && cameraFile.length() > 0)
				addAttachment(cameraFile, Constants.IMAGE);
			else if (cameraFile != null)
				cameraFile.delete();
			return;
		}
		if (resultCode != RESULT_OK || data == null || data.getData() == null)
			return;
		// Gallery maps to IMAGE, audio to AUDIO and video to VIDEO; every other code, including
		// ACTION_FILE, maps to FILE.
		int type = requestCode == ACTION_GAL_IMG ? Constants.IMAGE : requestCode == ACTION_AUDIO
				? Constants.AUDIO : requestCode == ACTION_VIDEO ? Constants.VIDEO : Constants.FILE;
		Uri uri = data.getData();
		String mime = getContentResolver().getType(uri);
		// The extension comes from the MIME type first, then from the URI text, and finally from
		// the fallback list.
		String extension = mime == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);
		if (TextUtils.isEmpty(extension))
			extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
		if (TextUtils.isEmpty(extension))
			extension = new String[] { "", "jpg", "3gp", "dat", "mp4" }[type];
		File file = newAttachmentFile(extension);
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int n;
			// Copies the content in 8 KB chunks until read returns 0 or -1.
			while ((n = in.read(buffer)) > 0)
				out.write(buffer, 0, n);
			in.close();
			out.close();
			addAttachment(file, type);
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
			ShowMyToast.showToast(this, "Operation failed");
		}
	}

	public void saveNote() {
		String title = edtTitle.getText().toString().trim();
		// A blank or whitespace-only title stops the save, and nothing is written.
		if (title.length() == 0) {
			ShowMyToast.showToast(this, "Please enter a title");
			return;
		}
		long now = System.currentTimeMillis();
		SQLiteDatabase sqlDB = new MyDatabase(this).getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("name", title);
		values.put("description", edtDescription.getText().toString());
		values.put("lastModified", now);
		values.put("notebookID", notebookID);
		values.put("tagId", tagId);
		values.put("reminder", reminder);
		values.put("NoteAlarmId", alarmId);
		values.put("status", "active");
		// Not yet on Drive: SyncFile sets issync to 0 after the upload.
		values.put("issync", 1);
		if (isEdit) {
			// SyncFile.checkForXmlVersion pushes an edited note as the next version.
			values.put("editstate", 1);
			sqlDB.update("Notes", values, "_id = ?", new String[] { noteId });
			// Notebook counts move only when the notebook changed: -1 on the old one and +1 on the
			// new one.
			if (!notebookID.equals(oldNotebookID)) {
				addToNotebook(sqlDB, oldNotebookID, -1);
				addToNotebook(sqlDB, notebookID, 1);
			}
		} else {
			// A new note uses the id minted in onCreate, so it matches its attachments folder, and
			// it starts at version 1.
			values.put("_id", noteId);
			values.put("dateCreated", now);
			values.put("version", 1);
			values.put("editstate", 0);
			sqlDB.insert("Notes", null, values);
			addToNotebook(sqlDB, notebookID, 1);
		}
		// Rows that were loaded are skipped, so only attachments added in this editor are
		// inserted.
		for (Attachments attachment : listAttachment) {
			if (savedIds.contains(attachment.getId()))
				continue;
			values.clear();
			values.put("_id", attachment.getId());
			values.put("noteID", noteId);
			values.put("attachment", attachment.getAttachment());
			values.put("attachmentType", attachment.getType());
			values.put("status", "active");
			values.put("issync", 1);
			if (attachment.getType() == Constants.IMAGE) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Reads only the bounds and no pixels; an unreadable file leaves a zero or
				// negative size, which is stored as 0.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(attachment.getAttachment(), options);
				values.put("width", Math.max(0, options.outWidth));
				values.put("height", Math.max(0, options.outHeight));
			}
			sqlDB.insert("Attachments", null, values);
		}
		// Removed attachments are kept as rows with status inactive rather than deleted.
		for (Attachments attachment : removedAttachments) {
			values.clear();
			values.put("status", "inactive");
			sqlDB.update("Attachments", values, "_id = ?", new String[] { attachment.getId() });
			// Off the folder, so that sync neither uploads nor mails it.
			new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/evernote/" + noteId
					+ "/attachments/" + new File(attachment.getAttachment()).getName()).delete();
		}
		// Exports the note's row through DatabaseDump after all writes and before the database is
		// closed.
		new DatabaseDump(sqlDB, null, false, "Notes", noteId).exportData();
		sqlDB.close();

		SetRemainder setRemainder = new SetRemainder(this);
		// A future reminder is set. Otherwise, if the loaded reminder was still ahead,
		// SetRemainder gets the old time with the last flag true. A reminder that has already
		// passed counts as none.
		if (reminder > now)
			setRemainder.setRemainderForNote(reminder, alarmId, noteId, title, false);
		else if (oldReminder > now)
			setRemainder.setRemainderForNote(oldReminder, alarmId, noteId, title, true);

		// Raises the static note_edited flag of ShowNoteDetails before returning RESULT_OK.
		ShowNoteDetails.note_edited = true;
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Adds change to the notebook's numberOfNotes; an id with no Notebooks row is left alone. It
	 * uses the caller's open database and does not close it.
	 */
	void addToNotebook(SQLiteDatabase sqlDB, String id, int change) {
		Cursor cursor = sqlDB.query("Notebooks", new String[] { "numberOfNotes" }, "_id = ?", new String[] { id }, null, null, null);
		if (cursor.moveToNext()) {
			ContentValues values = new ContentValues();
			values.put("numberOfNotes", cursor.getInt(0) + change);
			sqlDB.update("Notebooks", values, "_id = ?", new String[] { id });
		}
		cursor.close();
	}

	/** Leaves without saving: the files picked in this editor are deleted again. */
	@Override
	public void onBackPressed() {
		// Only files added in this editor are deleted; loaded attachments keep their files, since
		// a removal is only queued until Save.
		for (Attachments attachment : listAttachment)
			if (!savedIds.contains(attachment.getId()))
				new File(attachment.getAttachment()).delete();
		// For a new note, the attachments folder and then the note folder are deleted too;
		// File.delete removes only empty directories, so a folder that still holds anything stays.
		if (!isEdit) {
			File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/evernote/" + noteId);
			new File(dir, "attachments").delete();
			dir.delete();
		}
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}
}
