/*
 * Shows the user's active notes from the local SQLite database in a two-column staggered grid, and
 * lets the user open, create, sort and search them and resolve sync conflicts. setListOfNotes
 * reads notes, their notebook names and their attachments on a background thread. It then swaps
 * them into notesList and attachmentList on the UI thread, applies the stored sort and gives the
 * adapter a copy as its filtered list. Sync callbacks (setConflict) and the conflict screen
 * (conflictListenner) change sync flags and conflict ids in place and redraw the adapter.
 * Returning from the create or details screen triggers a reload. Views and the adapter are built
 * in onCreateView, and the first load starts in onActivityCreated, after the views it touches
 * exist.
 */
package com.belnenex.note.plus;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Serves as the animation listener for animSideLtoRTemp, but all three animation callbacks are
 * empty, so that animation's events change nothing here.
 */
public class FragmentNotes extends BaseFragment implements Animation.AnimationListener {
    LinearLayout lltNoteMenu;
    GridView listview;
    /**
     * Built with notesList and attachmentList. Its listFiltered is what recycler taps index into,
     * so a recycler position refers to the filtered list, not to notesList.
     */
    AdapterNoteSnippets adapterNoteSippetes;
    RecyclerView recyclerView;
    StaggeredGridLayoutManager staggeredGridLayoutManager;
    RelativeLayout addnewNote;
    /**
     * Active notes from the last finished load, in the current sort order. setListOfNotes refills
     * it in place, and sortList and the title and date listeners reorder it in place.
     */
    List<Note> notesList = new ArrayList<>();
    /**
     * Active attachments of active notes, in one flat list across all notes. Each entry carries
     * its note id, which setConflict matches against.
     */
    List<Attachments> attachmentList = new ArrayList<>();
    boolean showList = false;
    /**
     * Maps notebook _id to notebook name, and is filled by getNotebookList. Entries are only put,
     * never cleared, so they carry over from one load to the next.
     */
    HashMap<String, String> hashMapnotebookName = new HashMap<>();

    /**
     * Index into the six orders of sortList: 0 and 1 sort by date created, 2 and 3 by date
     * updated, 4 and 5 by title. onCreateView replaces this 2 with the stored "SortingType", which
     * defaults to 4 (title A to Z).
     */
    int sortingType = 2;
    /**
     * Read from "ListType" in onCreateView and set to 1 by the snippets option; nothing else in
     * this class reads it.
     */
    int listType = 0;

    ImageButton back;
    SharedPreferences shrd;
    TextView txttotalNoOfNotes;
    SharedPreferences.Editor editor;
    TextView noNote;
    ProgressBar progressBar;

    EditText edtTextSearch;
    RelativeLayout rltTopSearch;
    ImageView imgViewRltBottomSearch;

    Animation slideup;
    int color;

    SharedPreferences sharedPreferences;

    TextView textViewTitle;
    TextView textViewDateUpdated;
    TextView textViewList;
    TextView textViewSnippets;
    TextView textViewOthers;
    int height;
    int width;
    Animation animSideLtoRTemp;

    /**
     * Request codes. NOTE_RESULT is used for the create and details screens, and any result for it
     * reloads the list. NOTE_CONFLICT is used for the conflict screen.
     */
    public static int NOTE_RESULT = 2;
    public static int NOTE_CONFLICT = 100;

    SQLiteDatabase sqldb;
    /**
     * Holds the key set of the map given to setConflictList, which is a live view of that map's
     * keys. It starts out null.
     */
    Set<String> conflictListSet;
    /**
     * Maps a note id to the drive id that is sent as "drive_id" to the conflict screen.
     */
    HashMap<String, String> conflictLists;
    FragmentNotes fragmentNotes;
    MainActivity mainActivity;

    int position;
    /**
     * Handles taps on the staggered grid. The position indexes adapterNoteSippetes.listFiltered,
     * so the tapped note is found even while a search has narrowed the list; notesList is checked
     * only for emptiness.
     */
    RecyclerItemClickListener recyclerItemClickListener = new RecyclerItemClickListener() {
        @Override
        public void onRecyclerItemClick(int postion) {
            if(!notesList.isEmpty()) {
                String id   =  adapterNoteSippetes.listFiltered.get(postion).getId();
                Log.d("getSyncstate","syn state of item   "+postion+"     ...     "+adapterNoteSippetes.listFiltered.get(postion).getIsSync()+"   "+adapterNoteSippetes.listFiltered.get(postion).getId());
                // sync state 2 marks a note in conflict
                if (adapterNoteSippetes.getSyncState(postion) == 2){
                    // Started for result with NOTE_CONFLICT. Because that code is not NOTE_RESULT,
                    // onActivityResult reloads afterwards only when the conflict screen returns
                    // resultCode 100.
                    Intent i = new Intent(getActivity(), NoteConflictAcctivity.class);
                    i.putExtra("noteID", id);
                    i.putExtra("drive_id", conflictLists.get(id));
                    i.putExtra("NoteType", MainActivity.CREATE_NOTE_EDIT);
                    startActivityForResult(i, NOTE_CONFLICT);
                }else{
                    Log.d("adapterNoteSnippet", "onRecyclerItemClick  postion and id    " + postion + "    " + id+ "    " + adapterNoteSippetes.listFiltered.get(postion).getId());
                    // Opened with NOTE_RESULT, so any return from the details screen reloads the
                    // list.
                    if(getActivity() != null) {
                        Intent next = new Intent(getActivity(), ShowNoteDetails.class);
                        next.putExtra("noteID", id);
                        next.putExtra("NoteType", MainActivity.CREATE_NOTE_EDIT);
                        startActivityForResult(next, NOTE_RESULT);
                    }
                }
            }
        }
    };

    /**
     * Returns the live notesList, not a copy, so the caller sees later reloads and sorts, and any
     * change the caller makes shows up here too.
     */
    public List<Note> returnList() {
        return notesList;
    }

    @Nullable
    @Override

    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_notes, null);
        Log.i("LifeCycle", "FragmentNotes onCreatView");

        // mainActivity is also set in onAttach. The back handler and searchevent use it.
        mainActivity = ((MainActivity) getActivity());
        if (mainActivity != null) {
            Log.i("LifeCycle", "main activity instance in Notes note null");
        }else{
            Log.i("LifeCycle", "main activity instance in Notes null");
        }
        // Registers conflictListenner so that resolving a note in the conflict screen removes its
        // id from this fragment's conflict data.
        NoteConflictAcctivity.setListener(conflictListenner);
        progressBar=(ProgressBar)view.findViewById(R.id.progress);

        // Screen size in pixels, read once here and passed to every adapter this fragment builds.
        width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        height = getActivity().getWindowManager().getDefaultDisplay().getHeight();

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // Two vertical columns in which items may differ in height.
        staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setClipChildren(false);
        staggeredGridLayoutManager.setMeasurementCacheEnabled(false);

        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        // The adapter gets the fragment's own list objects. It also gets conflictListSet, which is
        // still null here unless setConflictList ran first.
        adapterNoteSippetes = new AdapterNoteSnippets(getActivity(), notesList,width,height,conflictListSet,attachmentList);

        back=(ImageButton)view.findViewById(R.id.searchback);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myOnBackPressed(mainActivity);
            }
        });

        // Each new view starts with an empty note-to-drive-id map until setConflictList supplies
        // one.
        conflictLists = new HashMap<>();

        noNote=(TextView)view.findViewById(R.id.nonote);
        // Two preference stores are used. "Settings" holds SortingType and ListType and is written
        // through editor, while the default preferences hold the theme color.
        shrd = getActivity().getSharedPreferences("Settings", 0);
        editor = shrd.edit();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // theme_color_preference stores a color resource id rather than a color, so it is resolved
        // through getColor. The default is the blue theme.
        color = getActivity().getResources().getColor(sharedPreferences.getInt("theme_color_preference", R.color.blue_color_theme));
        // The stored sort is applied only after each load, in onPostExecute through sortList.
        sortingType = shrd.getInt("SortingType", 4);
        listType = shrd.getInt("ListType", 0);

        edtTextSearch = (EditText)view.findViewById(R.id.editTextSearch);
        // Each text change re-runs the adapter's filter; see mTextChangeListener.
        edtTextSearch.addTextChangedListener(mTextChangeListener);
        rltTopSearch = (RelativeLayout)view.findViewById(R.id.rltTopSearch);
        imgViewRltBottomSearch = (ImageView)view.findViewById(R.id.imageViewRltBottomSearch);

        listview = (GridView) view.findViewById(R.id.listViewNotesNotesList);

        recyclerView.setAdapter(adapterNoteSippetes);

        // Recycler taps reach recyclerItemClickListener through AdapterNoteSnippets' static
        // setter. GridView taps go to mItemClickListner.
        AdapterNoteSnippets.setRecyclerItemClickListener(recyclerItemClickListener);
        listview.setOnItemClickListener(mItemClickListner);
        animSideLtoRTemp = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_left_to_right);
        animSideLtoRTemp.setAnimationListener(this);

        slideup = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_visibility);
        lltNoteMenu = (LinearLayout) view.findViewById(R.id.lltAllNoteMenu);

        // The sort menu starts hidden; topSpinnerEvent and the back handler open and close it.
        lltNoteMenu.setVisibility(View.GONE);

        addnewNote = (RelativeLayout) view.findViewById(R.id.rltaddnewnote);
        // SyncFile reports per-note and per-attachment sync results, full reloads and permission
        // requests through setConflict.
        SyncFile.setConflictListListener(setConflict);
        textViewOthers = (TextView)view.findViewById(R.id.textViewOthers);
        textViewOthers.setOnClickListener(mOthersListener);

        textViewTitle = (TextView)view.findViewById(R.id.textViewTitle);
        textViewTitle.setOnClickListener(mTitleListener);

        textViewDateUpdated = (TextView)view.findViewById(R.id.textViewDateUpdated);
        textViewDateUpdated.setOnClickListener(mDateUpdatedListener);

        textViewSnippets = (TextView)view.findViewById(R.id.textViewSnippets);
        textViewSnippets.setOnClickListener(mSnippetsListener);

        textViewList = (TextView)view.findViewById(R.id.textViewList);

        // The search icon toggles the search bar. Opening the bar also closes the menu, so at most
        // one of the two panels is shown.
        view.findViewById(R.id.imageViewSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rltTopSearch.getVisibility() == View.VISIBLE) {
                    rltTopSearch.setVisibility(View.GONE);
                } else {
                    lltNoteMenu.setVisibility(View.GONE);
                    rltTopSearch.setVisibility(View.VISIBLE);
                }
            }
        });

        addnewNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CREATE_NOTE with an empty noteID asks for a new note. NOTE_RESULT makes the list
                // reload when that screen returns.
                Intent intent = new Intent(getActivity(), ActivityCreateNote.class);
                intent.putExtra("NoteType", MainActivity.CREATE_NOTE);
                intent.putExtra("noteID","");
                startActivityForResult(intent, NOTE_RESULT);
            }
        });
        return view;

    }
    /**
     * Returns this fragment itself.
     */
    public FragmentNotes getInstance(){

        return this;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("LifeCycle", "FragmentNotes on attachactivity");
        setListOfNotes();

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("LifeCycle", "FragmentNotes onResume");
    }


    /**
     * Keeps the map and its key view. Since keySet is backed by the map, removing a key through
     * either one changes both. The adapter is not touched here; the next load's onPostExecute
     * hands it conflictListSet when an adapter already exists.
     */
    public void setConflictList(HashMap<String, String> list) {
        conflictLists = list;
        conflictListSet = list.keySet();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if(getActivity() != null) {
            mainActivity = (MainActivity) getActivity();
            Log.i("LifeCycle", "getActivity  instance in Notebook not onAttach null");
        }else{
            Log.i("LifeCycle", "getActivity  instance in Notebook onAttach null");
        }
        Log.i("LifeCycle", "FragmentNotes onAttach");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("LifeCycle", "FragmentNotes onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i("LifeCycle", "FragmentNotes onDestroyView");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.i("LifeCycle", "FragmentNotes onDetach");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("LifeCycle", "FragmentNotes onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i("LifeCycle", "FragmentNotes onStop");

    }

    /**
     * A plain lookup in the map the caller passes in, returning null for an id that has no entry.
     */
    public  String getNotebookName(String notebookId , HashMap<String ,String> hashMapNotebook) {
        return hashMapNotebook.get(notebookId);

    }

    /**
     * Reads every Notebooks row into hashMapnotebookName and returns that same field, not a new
     * map. It opens and closes its own connection. setListOfNotes calls it from doInBackground, so
     * it runs off the UI thread. If the table is empty, the map comes back unchanged from earlier
     * calls.
     */
    public HashMap<String, String> getNotebookList() {
        SQLiteDatabase sqldb = new MyDatabase(getActivity()).getReadableDatabase();
        Cursor cursor = sqldb.query("Notebooks", new String[]{"*"}, null, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0 ) {
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex("_id"));
                String notebookName = cursor.getString(cursor.getColumnIndex("name"));
                hashMapnotebookName.put(id, notebookName);
            }
            showLog("list size = " + hashMapnotebookName.size());
        }
        cursor.close();
        sqldb.close();
        return hashMapnotebookName;
    }

    SetConflict setConflict = new SetConflict() {

        @Override
        public void setConflict(String file_title ,int syncStatus,String attach_id) {
            Log.d("getSyncstate", "conflic status in setconflict method   " + syncStatus + "   " + file_title);
            if (attach_id == null) {
                for (Note note : notesList) {
                    if (note.getId().equals(file_title)) {

                        if (syncStatus == 2) {
                            note.setIsSync(syncStatus);
                        } else {
                            note.setIsSync(0);
                        }
                        if(getActivity() != null) {
                            // runOnUiThread makes the redraw happen on the UI thread whatever
                            // thread calls setConflict. When the fragment is detached, the flag is
                            // still changed but no redraw is posted.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (adapterNoteSippetes != null)
                                        adapterNoteSippetes.notifyDataSetChanged();
                                }
                            });
                        }

                        Log.d("getSyncstate", "in setConflict() noteid matched");

                    }


                }
            } else {
                if (attachmentList != null && attachmentList.size() > 0) {
                    for (Attachments attachments : attachmentList) {
                        if (attachments.getNoteId().equals(file_title)) {
                            attachments.setIsSync(0);
                            if(getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapterNoteSippetes.notifyDataSetChanged();
                                    }
                                });
                            }

                        }
                    }
                }
            }
        }

        @Override
        public void updateAllNotes() {
            setListOfNotes();
        }
        @Override
        public void getAuthPermission(Intent intent){
            Log.d("foldercallback","in getAuthpermission  ");
            // Started on the activity with REQUEST_PERMISSION, so the result arrives in the
            // activity's onActivityResult, not in this fragment's.
            if(getActivity() != null)
                getActivity().startActivityForResult(intent, SyncService.REQUEST_PERMISSION);

        }
    };

    ConflictListenner conflictListenner = new ConflictListenner() {
        @Override
        public void removeConflict(String id) {
            // Acts only when id is a key of conflictLists. It removes the id from the map, its key
            // set and the adapter's own conflict set, then redraws. An unknown id is only logged.
            if (conflictLists.containsKey(id)) {
                conflictLists.remove(id);
                conflictListSet.remove(id);

                adapterNoteSippetes.conflictList.remove(id);
                adapterNoteSippetes.notifyDataSetChanged();

                Log.d("removingconflict", "in frag notes removed from list   ");
            } else {
                Log.d("removingconflict", "in frag note didnot found in list   ");
            }
        }
    };

    /**
     * Opens the sort dialog. With no notes, a toast is shown instead and nothing is sorted.
     */
    protected View.OnClickListener mOthersListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showLog("Others");
            if (!notesList.isEmpty()){
                lltNoteMenu.setVisibility(View.GONE);
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_sort);
                dialog.show();

                ListView listView = (ListView)dialog.findViewById(R.id.listViewSort);
                TextView textView = (TextView)dialog.findViewById(R.id.textView1);
                // The dialog heading takes the current theme color.
                textView.setTextColor(getActivity().getResources().getColor(sharedPreferences.getInt("theme_color_preference",R.color.blue_color_theme)));
                // The labels are listed in the same order as the cases of sortList, so the tapped
                // index is passed on unchanged. For example, "Date Updated <9-0>" is index 3,
                // which sorts by date updated with the newest first and stores 3.
                final String[] sortType = {"Date Created <0-9>", "Date Created <9-0>", "Date Updated <0-9>", "Date Updated <9-0>", "Title <A-Z>", "Title <Z-A>"};
                ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.layout_arrayadapter, sortType);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id ) {

                        showLog("seleted sorting type = " + sortType[position]);
                        sortList(position);
                        dialog.dismiss();
                    }
                });
            }
            else {
                showToast("Create notes first");
            }

        }
    };

    protected TextWatcher mTextChangeListener = new TextWatcher() {
        // Each change re-runs the adapter's filter on the whole current text of edtTextSearch
        // rather than on s; the before and after hooks do nothing.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (adapterNoteSippetes != null) {
                adapterNoteSippetes.getFilter().filter(edtTextSearch.getText());
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Stores ListType 1 with a synchronous commit. It replaces the adapter's filtered list with a
     * full copy of notesList in its current order, even while search text remains in the box.
     */
    protected View.OnClickListener mSnippetsListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showLog("Snipptes");
            if (!notesList.isEmpty()) {
                adapterNoteSippetes.setSortingType(sortingType);
                listType = 1;
                editor.putInt("ListType", 1);
                editor.commit();
                ArrayList<Note> arr=new ArrayList<>();
                arr.addAll(notesList);
                adapterNoteSippetes.setListFiltered(arr);
                adapterNoteSippetes.notifyDataSetChanged();
                lltNoteMenu.setVisibility(View.GONE);
            }
            else {
                showToast("Create notes first");
            }
        }
    };

    /**
     * Sorts notesList by title, A to Z, in place, but leaves sortingType and the stored
     * SortingType as they were, so the next reload goes back to the stored order. The adapter gets
     * a new copy, so later in-place sorts of notesList don't reorder what it shows until another
     * copy is handed over.
     */
    protected View.OnClickListener mTitleListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showLog("Title");
            if (!notesList.isEmpty()) {
                Collections.sort(notesList, Note.getNameAscendComparator());
                adapterNoteSippetes.setSortingType(sortingType);
                ArrayList<Note> arr=new ArrayList<>();
                arr.addAll(notesList);
                adapterNoteSippetes.setListFiltered(arr);
                adapterNoteSippetes.notifyDataSetChanged();
                adapterNoteSippetes.notifyDataSetChanged();
                lltNoteMenu.setVisibility(View.GONE);
            }
            else {
                showToast("Create notes first");
            }
        }
    };

    /**
     * Same order as sort index 2 (date updated, oldest first), but it is not stored, so a reload
     * restores the saved order.
     */
    protected View.OnClickListener mDateUpdatedListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showLog("DateUpdated");
            if (!notesList.isEmpty()) {
                Collections.sort(notesList, Note.getDateUpdatedAscendComparator());
                adapterNoteSippetes.setSortingType(sortingType);
                ArrayList<Note> arr=new ArrayList<>();
                arr.addAll(notesList);
                adapterNoteSippetes.setListFiltered(arr);
                adapterNoteSippetes.notifyDataSetChanged();
                lltNoteMenu.setVisibility(View.GONE);
            }
            else {
                showToast("Create notes first");
            }
        }
    };

    /**
     * Handles GridView taps. Here the position indexes notesList directly, and the conflict check
     * reads the note's own isSync. Both screens start without a result, so returning from them
     * does not reload the list through onActivityResult.
     */
    protected AdapterView.OnItemClickListener mItemClickListner = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.e("LifeCycle","next activity");
            Log.d("conflictactivity", "on grid item   ...  click   " + conflictListSet + "   ");
            if (!notesList.isEmpty()) {
                String note_id = notesList.get(position).getId();
                if (notesList.get(position).getIsSync() == 2) {
                    Intent i = new Intent(getActivity(), NoteConflictAcctivity.class);
                    i.putExtra("noteID", note_id);
                    i.putExtra("drive_id", conflictLists.get(note_id));
                    i.putExtra("NoteType", MainActivity.CREATE_NOTE_EDIT);
                    startActivity(i);
                } else {
                    Intent next = new Intent(getActivity(), ShowNoteDetails.class);
                    next.putExtra("noteID", note_id);
                    next.putExtra("NoteType", MainActivity.CREATE_NOTE_EDIT);
                    startActivity(next);
                }

            }
        }
    };


    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Writes msg to the log under the tag "NotesList".
     */
    public void showLog(String msg) {
        Log.i("NotesList", msg);
    }

    /**
     * Shows msg through ShowMyToast, using getContext().
     */
    public void showToast(String msg) {
        new ShowMyToast(getContext(), msg);
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }
    public static void refreshNotes(){


    }
    public void removeConflict(String noteid) {

    }
    @Override
    public void myOnBackPressed(MainActivity activity) {
        Log.i("FGNote", "note back pressed");

        if (lltNoteMenu != null && lltNoteMenu.getVisibility() == View.VISIBLE) {
            lltNoteMenu.setVisibility(View.GONE);

        } else if (rltTopSearch != null && rltTopSearch.getVisibility() == View.VISIBLE) {
            rltTopSearch.setVisibility(View.GONE);
            activity.rltTopNote.setVisibility(View.VISIBLE);
        } else {
            if(activity != null) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                alertDialogBuilder.setTitle("Exit");
                final MainActivity finalMainActivity = activity;
                alertDialogBuilder.setMessage("Do you really want to exit?")
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                finalMainActivity.finish();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
                Log.i("LifeCycle", "getActivity  instance in Note not onBack null");
            }else if(getActivity() != null){
                final MainActivity finalMainActivity = (MainActivity)getActivity();
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                alertDialogBuilder.setTitle("Exit");
                alertDialogBuilder.setMessage("Do you really want to exit?")
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                finalMainActivity.finish();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
                Log.i("LifeCycle", "getActivity  instance in Note not onBack null");
            }else{
                Log.i("LifeCycle", "getActivity  instance in Note onBack null");
            }

        }

    }

    /**
     * Sorts notesList in place by typ, stores typ, and gives the adapter a copy of the result. A
     * value outside 0 to 5 matches no case, so the order stays as it is, but typ is still stored
     * and becomes sortingType. For example, typ 1 puts the newest created note first.
     */
    public void sortList(int typ) {
        Log.d("noteparams", "sortlist called   .. ");
        switch (typ) {
            case 0:
                Collections.sort(notesList, Note.getDateCreatedAscendComparator());
                break;
            case 1:
                Collections.sort(notesList, Note.getDateCreatedDecendComparator());
                break;
            case 2:
                Collections.sort(notesList, Note.getDateUpdatedAscendComparator());
                break;
            case 3:
                Collections.sort(notesList, Note.getDateUpdatedDecendComparator());
                break;
            case 4:
                Collections.sort(notesList, Note.getNameAscendComparator());
                break;
            case 5:
                Collections.sort(notesList, Note.getNameDecendComparator());
                break;
        }
        sortingType = typ;
        // commit writes synchronously, so the chosen order is already stored when onPostExecute
        // reapplies it on the next load.
        editor.putInt("SortingType", typ);
        editor.commit();
        // The adapter gets its own copy, so its filtered list stays separate from notesList.
        ArrayList<Note> arr=new ArrayList<>();
        arr.addAll(notesList);
        adapterNoteSippetes.setListFiltered(arr);
        adapterNoteSippetes.notifyDataSetChanged();
        adapterNoteSippetes.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("adapterNoteSnippet", " request code is in frag   .. " + " " + requestCode + "   " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // A reload follows the editor or details screen whatever its result. If both conditions
        // hold, the list loads twice.
        if (requestCode == NOTE_RESULT) {
            setListOfNotes();
        }
        if (resultCode == 100) {
            setListOfNotes();
        }
    }

    /**
     * Rebuilds notesList and attachmentList from the database: read on a background thread, swapped
     * in on the UI thread. Only rows whose status is "active" are kept, for notes and for
     * attachments alike. Each load keeps its own sqldb open until its onPostExecute, which uses it
     * and then closes it, so loads that overlap (the first one and a sync's) don't close each
     * other's.
     */
    public void setListOfNotes() {
        // Each call builds and runs a new task, so a reload started during another load runs
        // alongside it.
        AsyncTask<Void,Void,Void> task=new AsyncTask<Void, Void, Void>() {
            SQLiteDatabase sqldb;
            // Filled here off the UI thread, and handed to the lists the screen reads in onPostExecute.
            List<Note> loadedNotes = new ArrayList<>();
            List<Attachments> loadedAttachments = new ArrayList<>();
            @Override
            protected Void doInBackground(Void... voids) {
                Log.d("datainsert","do in back");

                // Notebook names are read first so that the per-note lookups below can find them.
                getNotebookList();
                // This task's own connection; it stays open until onPostExecute, which inserts
                // through it and then closes it.
                sqldb = new MyDatabase(getActivity()).getReadableDatabase();
                Cursor cursor = sqldb.query("Notes", new String[]{"*"}, null, null, null, null, null);
                Log.d("datainsert","do in back  "+cursor.getCount());
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        String title = cursor.getString(cursor.getColumnIndex("name"));
                        showLog("title of note " + title);
                        String status = cursor.getString(cursor.getColumnIndex("status"));
                        // A row whose status is anything other than "active" is skipped together
                        // with its attachments, because attachments are read only inside this
                        // branch.
                        if (status.equals("active")) {
                            Log.d("gettingid","id is  "+cursor.getString(cursor.getColumnIndex("_id")));
                            Note note_data = new Note(cursor.getString(cursor.getColumnIndex("_id")),
                                    cursor.getString(cursor.getColumnIndex("name")),
                                    cursor.getLong(cursor.getColumnIndex("lastModified")),
                                    cursor.getLong(cursor.getColumnIndex("dateCreated")),
                                    cursor.getString(cursor.getColumnIndex("description")),
                                    cursor.getInt(cursor.getColumnIndex("NoteAlarmId")),
                                    cursor.getString(cursor.getColumnIndex("notebookID")),
                                    cursor.getString(cursor.getColumnIndex("tagId")),
                                    cursor.getLong(cursor.getColumnIndex("reminder")),
                                    cursor.getInt(cursor.getColumnIndex("issync")));
                            String notebookName=null;
                            String notebookId = cursor.getString(cursor.getColumnIndex("notebookID"));

                            // notebook id "222" stands for the default notebook
                            if (!notebookId.equalsIgnoreCase("222")) {
                                // Returns null when no Notebooks row has this id. onPostExecute
                                // then adds such a row, named by the id, so the next load finds a
                                // name for it.
                                notebookName = hashMapnotebookName.get(notebookId);


                            } else {
                                notebookName = "Default";
                            }

                            note_data.setNotebookName(notebookName);

                            // Attachments are queried per note, with the note id bound as a
                            // parameter.
                            Cursor attachCursor = sqldb.rawQuery("SELECT * FROM Attachments where noteID= ?", new String[]{note_data.getId()});

                            if (attachCursor != null && attachCursor.getCount() > 0) {
                                while (attachCursor.moveToNext()) {
                                    String attach_status = attachCursor.getString(attachCursor.getColumnIndex("status"));
                                    if (attach_status.equals("active")) {
                                        Attachments attach_data = new Attachments(attachCursor.getString(attachCursor.getColumnIndex("_id")),
                                                attachCursor.getString(attachCursor.getColumnIndex("attachment")),
                                                attachCursor.getInt(attachCursor.getColumnIndex("attachmentType")),
                                                note_data.getId(),
                                                attachCursor.getInt(attachCursor.getColumnIndex("issync")));
                                        loadedAttachments.add(attach_data);
                                    }
                                }
                            }
                            attachCursor.close();

                            loadedNotes.add(note_data);
                        }
                    }
                    showLog("list size = " + loadedNotes.size());
                }
                cursor.close();
                // The count sent to the main activity is the number of active notes in this load.
                mainActivity.setTopTotalCountsNotes(loadedNotes.size());

                if (loadedNotes.size() > 0) {
                    // Sorted by title here; onPostExecute then applies the stored sortingType.
                    Collections.sort(loadedNotes, Note.getNameAscendComparator());

                } else {
                    showLog("No notebook found.");

                }
                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The two lists keep their identity and only their contents are replaced. This
                // happens on the UI thread, so UI code never sees a half-filled list.
                notesList.clear();
                notesList.addAll(loadedNotes);
                attachmentList.clear();
                attachmentList.addAll(loadedAttachments);
                Log.d("datainsert","data start post");
                progressBar.setVisibility(View.GONE);
                // The first branch builds an adapter if none exists. Otherwise the existing
                // adapter is pointed at the fragment's lists and at the current conflictListSet,
                // then redrawn.
                if (adapterNoteSippetes==null){
                    Log.d("noteparams","in post execute    adapter is null");
                    adapterNoteSippetes = new AdapterNoteSnippets(getActivity(), notesList, width, height, conflictListSet, attachmentList);

                    recyclerView.setAdapter(adapterNoteSippetes);
                }else{
                    Log.d("noteparams","in post execute    adapter is not null ...notify called");
                    adapterNoteSippetes.listFiltered = notesList;
                    adapterNoteSippetes.conflictList = conflictListSet;
                    adapterNoteSippetes.listAttachment = attachmentList;
                    adapterNoteSippetes.notifyDataSetChanged();
                }
                // The "no note" message shows exactly when the load found no active notes.
                if (notesList.size() == 0) {
                    noNote.setVisibility(View.VISIBLE);
                } else {
                    noNote.setVisibility(View.GONE);
                }
                // sortList reorders notesList by the stored type and saves it. The adapter then
                // gets that type and a fresh copy of the sorted list.
                sortList(sortingType);
                adapterNoteSippetes.setSortingType(sortingType);
                ArrayList<Note> arr=new ArrayList<>();
                arr.addAll(notesList);
                adapterNoteSippetes.setListFiltered(arr);
                adapterNoteSippetes.notifyDataSetChanged();
                // For each note whose notebookID is not the default "222" and not found as a
                // notebook _id, a Notebooks row with that _id is added, named by the id (as
                // SyncFile.importDB does). Once that row exists, later notes find it, so each
                // missing id is added once.
                for (Note note : notesList) {
                    ContentValues values = new ContentValues();
                    if (!note.getNotebookID().equals("222") && !dbHasData(sqldb,"Notebooks","_id",note.getNotebookID())) {
                        Log.d("isnotebook","notebook doesnot exist    ");
                        values.put("_id", note.getNotebookID());
                        values.put("name", note.getNotebookID());
                        values.put("numberOfNotes", 0);
                        values.put("selected", 0);
                        sqldb.insert("Notebooks", null, values);
                    }
                    else {
                        Log.d("isnotebook","notebook already exist    ");
                    }
                }
                // Closes only the connection this task opened, after the inserts above.
                sqldb.close();
                Log.d("adapterNoteSnippet", "adapter set in recyclerview  " + adapterNoteSippetes.listFiltered.size() + "   " + notesList.size());


            }
        };
        task.execute();

    }

    /**
     * Returns true when at least one row of tableName has tableColumn equal to search. The value
     * is bound as a parameter, but the table and column are written into the SQL text, so they
     * must name an existing table and column. For example, ("Notebooks", "_id", "abc") runs Select
     * * from Notebooks where _id = ? with "abc". The cursor is closed in finally, even if
     * moveToFirst throws.
     */
    public boolean dbHasData(SQLiteDatabase db, String tableName, String tableColumn, String search) {
        String Query = "Select * from " + tableName + " where " + tableColumn + " = ?";
        Cursor cursor = db.rawQuery(Query, new String[]{search});
        boolean hasObject = false;
        try {
            if (cursor.moveToFirst()) { hasObject = true;
            }

        } finally {
            if (cursor != null) cursor.close();
        }

        return hasObject;
    }

    @Override
    public void topSpinnerEvent(){
        super.topSpinnerEvent();
        Log.d("spinner","spinner animation ...called  ");
        if(lltNoteMenu != null) {
            if (lltNoteMenu.getVisibility() == View.VISIBLE) {
                lltNoteMenu.setVisibility(View.GONE);
            } else {
                rltTopSearch.setVisibility(View.GONE);
                lltNoteMenu.setVisibility(View.VISIBLE);
                slideup.start();
            }
        }
    }

    @Override
    public void searchevent(){
        super.searchevent();
        if(rltTopSearch != null) {
            if (rltTopSearch.getVisibility() == View.VISIBLE) {
                rltTopSearch.setVisibility(View.GONE);

            } else {
                mainActivity.rltTopNote.setVisibility(View.GONE);
                edtTextSearch.setTextColor(color);
                edtTextSearch.setHintTextColor(color);
                rltTopSearch.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Closes the menu if it is open; before the views exist, it does nothing.
     */
    public void hideMenu(){
        if(lltNoteMenu != null) {
            if (lltNoteMenu.getVisibility() == View.VISIBLE) {
                lltNoteMenu.setVisibility(View.GONE);
            }
        }
    }


}
