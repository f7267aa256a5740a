/*
 * Shows the notes of one notebook, or of one tag when the "tagtype" extra is 1, in a searchable
 * list with letter headers and reminder status. onCreate reads the extras and themes the header,
 * then loads the rows into the shared cursor field, and MyAdapter binds them. The adapter's
 * selectedLines list maps each visible row to a cursor position, so the search filter, getView and
 * the click listener all read through it. Tapping a row opens its details and closes this screen.
 * Adding a note reloads the list when that activity returns.
 */
package com.belnenex.note.plus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DialogNotesList extends Activity{

	Intent intent;
	ImageView back;
	RelativeLayout addNote,headingLayout;
	SharedPreferences preferences;
	int color;
	ListView listView;
	TextView notebookName,txtEmpty;
	String name;
	List<Note> list;
	String notebookID;
	int eventFromTag;
	MyAdapter adapter;
	Context context;
	EditText edtSearch;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialob_note_list);
       
        /** To get intent that will supply that notebook id or tag id **/
        intent = getIntent();
        // Without extras, notebookID stays null and eventFromTag stays 0, so the notebook query
        // runs.
        if (intent!=null && intent.getExtras()!=null) {
			notebookID = intent.getStringExtra("notebookkey");
			/** To check if its notebook or tag **/
			eventFromTag = intent.getIntExtra("tagtype", 0);
			name = intent.getStringExtra("name");
			Log.d("intentextra", "intent extras are   "+notebookID+"   "+eventFromTag+"    "+name);
		}
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The preference holds a color resource id, not a color, so it is resolved here; the blue
		// theme color is the default.
		color = getResources().getColor(preferences.getInt("theme_color_preference", R.color.blue_color_theme));
		headingLayout = (RelativeLayout) findViewById(R.id.heading);
		headingLayout.setBackgroundColor(color);
        notebookName = (TextView) findViewById(R.id.NotebookName);
        if (name!=null) {
        	notebookName.setText(name);
		}
        listView = (ListView) findViewById(R.id.listViewDialogNotesList);
        txtEmpty = (TextView)findViewById(R.id.textViewEmpty);
        edtSearch = (EditText) findViewById(R.id.editTextSearch);
        edtSearch.addTextChangedListener(mTextChangeListener);
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
				
			}
		});
        addNote = (RelativeLayout)findViewById(R.id.addnote);
        // tag option when eventFromTag == 1
        if (eventFromTag == 1) {
			getListOfNotesForTag(notebookID);
		}else {
			getListOfNotesForNotebook(notebookID);
		}
     
        // when clicked on note till the details of notes
		listView.setOnItemClickListener(mItemClickListener);

		addNote.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The notebook or tag id is passed under the "name" key, and "new" set to 1; the
				// result comes back to onActivityResult under NOTE_RESULT.
				Intent intent = new Intent(DialogNotesList.this,ActivityCreateNote.class);
				intent.putExtra("tagtype", eventFromTag);
				intent.putExtra("name", notebookID);
				intent.putExtra("new", 1);
				startActivityForResult(intent, FragmentNotes.NOTE_RESULT);
			}
		});
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		// This reloads for any result code. The old cursor is closed before the reload assigns a
		// new one, and the empty text is hidden so that the new query's count decides whether it
		// shows.
		if (requestCode == FragmentNotes.NOTE_RESULT ) {
			txtEmpty.setVisibility(View.GONE);
			cursor.close();
			// tag option when eventFromTag == 1
			 if (eventFromTag == 1) {
				getListOfNotesForTag(notebookID);
			}else {
				getListOfNotesForNotebook(notebookID);
			}
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Assumes a load in onCreate has already set the cursor.
		cursor.close();
	}

	public void getListOfNotesForTag(String tagId){
		MyDatabase myDatabase = new MyDatabase(this);
		SQLiteDatabase sqldb = myDatabase.getReadableDatabase();
		// The pattern is built from the notebookID field rather than tagId; onCreate passes that
		// same field in. LIKE with % on both sides matches any row whose tagId contains the id
		// anywhere.
		cursor = sqldb.query("Notes", new String[]{"*"}, " tagId like ?", new String[]{"%"+notebookID+"%"}, null, null, null);

		if(cursor!=null&& cursor.getCount()>0){
			listView.setVisibility(View.VISIBLE);
		}else{
			txtEmpty.setVisibility(View.VISIBLE);
		}
		sqldb.close();
		// A new adapter is built on every load, so any search text typed earlier is no longer
		// applied until the text changes again.
		adapter = new MyAdapter(this);
		listView.setAdapter(adapter);
	}
	public void getListOfNotesForNotebook(String notebookID){
		MyDatabase myDatabase = new MyDatabase(this);
		SQLiteDatabase sqldb = myDatabase.getReadableDatabase();
		// An exact match on notebookID, unlike the substring match used for tags.
		cursor = sqldb.query("Notes", new String[]{"*"}, " notebookID = ?", new String[]{String.valueOf(notebookID)}, null, null, null);

		if(cursor!=null&& cursor.getCount()>0){
			listView.setVisibility(View.VISIBLE);
		}else{
			txtEmpty.setVisibility(View.VISIBLE);
		}
		sqldb.close();
		adapter = new MyAdapter(this);
		listView.setAdapter(adapter);
	}

	/**
	 * Shared by the adapter, its filter and the click listener. It is replaced on each load, so
	 * they always read the latest query.
	 */
	Cursor cursor;


	/**
	 * Rows are not copied out of the cursor. Each list position is looked up in selectedLines to
	 * get a cursor position, and the cursor is moved there on demand.
	 */
	class MyAdapter extends BaseAdapter implements Filterable{

		Context context;
		 /**
		  * Cursor positions currently shown, in list order; the filter rewrites it.
		  */
		 ArrayList<Integer> selectedLines = new ArrayList<Integer>();

		public MyAdapter(Context context) {
			this.context =context;
			// Starts with every row shown, for example [0, 1, 2] for a three-row cursor. The
			// cursor must be set before construction.
			for (int i = 0; cursor.getCount()> i; i++) {
				selectedLines.add(i);
			}
		}

		@Override
		public int getCount() {
			return selectedLines.size();
		}

		@Override
		public Object getItem(int position) {
			// The list position itself is returned, not a note. Callers use selectedLines to reach
			// the row.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView ==null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(R.layout.list_layout_notes, null);
				holder = new ViewHolder();
				holder.txtNoteName = (TextView)convertView.findViewById(R.id.txtNotesNoteName);
				holder.txtNoteDateTime = (TextView)convertView.findViewById(R.id.textViewNotesDay);
				holder.imgReminder = (ImageView)convertView.findViewById(R.id.imageViewReminder);
				holder.rltTop = (RelativeLayout)convertView.findViewById(R.id.rltTop);
				holder.txtStartWith = (TextView)convertView.findViewById(R.id.txtStartWith);
				holder.txtTotal = (TextView)convertView.findViewById(R.id.textTotal);
				holder.txtTotal.setVisibility(View.GONE);
				holder.imgTriangle = (ImageView) convertView.findViewById(R.id.imageViewTriangle);
				holder.imgTriangle.setVisibility(View.GONE);
				convertView.setTag(holder);
			}else {
				holder =(ViewHolder)convertView.getTag();
			}
			 // A list position is mapped to its cursor row, which differs from the position once a
			 // filter has run.
			 int selected = selectedLines.get(position);
			 Log.i("Dialog", "selected = " + selected);
			
			  if (cursor.moveToPosition(selected)) {
			  
					String firstLetter = cursor.getString(cursor.getColumnIndex("name")).toUpperCase().toCharArray()[0] + "";
						// A letter header is shown only for the first listed row with that letter,
						// whatever order rows are bound in.
						boolean firstWithLetter = true;
						// Each earlier listed row is checked, stopping at the first one whose name
						// starts with the same letter. This makes each bind cost grow with the
						// position.
						for (int i = 0; i < position && firstWithLetter; i++) {
							cursor.moveToPosition(selectedLines.get(i));
							firstWithLetter = !cursor.getString(cursor.getColumnIndex("name")).toUpperCase().startsWith(firstLetter);
						}
						// The scan moved the cursor, so it is moved back before this row's columns
						// are read.
						cursor.moveToPosition(selected);
						if (firstWithLetter) {
							holder.txtStartWith.setText("" + firstLetter);
							holder.rltTop.setVisibility(View.VISIBLE);
						} else {
							holder.rltTop.setVisibility(View.GONE);
						}
				
				String name = cursor.getString(cursor.getColumnIndex("name"));
				Log.i("Dialog", "name = " + name);
				holder.txtNoteName.setText(name);
				long t = cursor.getLong(cursor.getColumnIndex("reminder"));
				
				// This gives the time, then the weekday, day, month and year, as in
				// "14:05 Mon, 3 Aug 2026".
				holder.txtNoteDateTime.setText(getTimeInString(t) + " " + getDateInString(t));
				// The time text is set for every row. A value of 0 or -1 then replaces it with a
				// status label, while other negative values keep the formatted text in the default
				// color.
				if (t > 0) {
					holder.imgReminder.setImageResource(R.drawable.remider_dialog);
					holder.txtNoteDateTime.setVisibility(View.VISIBLE);
					holder.txtNoteDateTime.setTextColor(context.getResources().getColor(R.color.blue_color_theme));
				} else if (t == 0) {
					holder.imgReminder.setImageResource(R.drawable.remider_dialog);
					holder.txtNoteDateTime.setVisibility(View.VISIBLE);
					holder.txtNoteDateTime.setText("Reminder Clear");
				} else if (t == -1) {
					holder.imgReminder.setImageResource(R.drawable.remider_dialog);
					holder.txtNoteDateTime.setVisibility(View.VISIBLE);
					holder.txtNoteDateTime.setText("Reminder done");
				}
				
			}
			return convertView;
		}

		public String getDateInString(long x) {
			
			
			Date d = new Date(x);
			// A new formatter is made per call, in the device's default locale and time zone.
			SimpleDateFormat sdfDate = new SimpleDateFormat("EEE, d MMM yyyy");
			return sdfDate.format(d);
		}

		public String getTimeInString(long x) {
			
			
			Date d = new Date(x);
			SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");
			return sdfTime.format(d);
		}
		 @Override
	        public Filter getFilter() {
	         // One NameFilter is made lazily and reused for every search.
	         if (filter ==null) {
	      filter = new NameFilter();
	     }
	        return filter;
	        }
		 private class NameFilter extends Filter{
			 @Override
			    protected FilterResults performFiltering(CharSequence constraint) {
			    	
			    	Log.i("Dialog","Filter result constraint = "+constraint);
			         
					// No results are produced here; the matching is done in publishResults.
					return null;
			   	}

			    @Override
			    protected void publishResults(CharSequence constraint, FilterResults results) {
			    	
			    	Log.i("Dialog","publish result");
			    	
			     // The shown rows are rebuilt from scratch. A null constraint leaves the list
			     // empty, while empty text matches every title, since any string contains "".
			     selectedLines.clear();
			     if (constraint !=null && cursor!=null && cursor.getCount()>0) {
				        String cons = constraint.toString().toLowerCase();
				        int size = cursor.getCount();
						for (int i = 0 ; i < size; i++) {
							cursor.moveToPosition(i);
							String title = cursor.getString(cursor.getColumnIndex("name")).toLowerCase();
							
							// This is a case-insensitive substring match. For example, "ab" keeps
							// "Lab notes" because its lowercased title "lab notes" contains "ab".
							if (title.contains(cons)) {
								Log.i("Dialog", "title = "+title);
								selectedLines.add(i);	
							}
						}
					}
			     // The list then redraws through getView with the new position mapping.
			     notifyDataSetChanged();
			     Log.i("Dialog","Notify");
			    }
		 }
		 class ViewHolder{
				TextView txtNoteName,txtNoteDateTime,txtTotal;
				ImageView imgReminder,imgTriangle;
				TextView txtStartWith;
				RelativeLayout rltTop;
			}
		 NameFilter filter;
	}
	protected TextWatcher mTextChangeListener = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if(adapter!=null && edtSearch!=null){
				Log.i("Dialog", "edSearch = "+edtSearch);
				// The whole current text is refiltered on each change, not just the part that
				// changed.
				adapter.getFilter().filter(edtSearch.getText());
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	protected OnItemClickListener mItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			Log.i("Dialog", "position = "+position);
			Intent intent = new Intent(DialogNotesList.this,ShowNoteDetails.class);
			// The tapped position is mapped through selectedLines, so the right note is opened
			// even while a filter is active.
			cursor.moveToPosition(adapter.selectedLines.get(position));
            intent.putExtra("noteID", cursor.getString(cursor.getColumnIndex("_id")));
            intent.putExtra("NoteType",MainActivity.CREATE_NOTE_EDIT);
			startActivity(intent);
			// This list closes once the details screen starts, so going back from the details does
			// not return here.
			finish();
		}
	};
}
