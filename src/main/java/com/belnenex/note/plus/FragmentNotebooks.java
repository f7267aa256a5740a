/*
 * Shows the notebooks stored in the "Notebooks" table as a list, and lets the user create, sort,
 * filter and open them. setNotebookList reads the table on a background task into Notebook
 * objects, swaps them into listNotebook and binds a new MyNotebookListAdapter. The sort entries
 * reorder listNotebook in place and notify that adapter, the search box feeds each edit into the
 * adapter's filter, and a row click opens DialogNotesList for that notebook. Two overlay panels
 * are toggled by searchevent, topSpinnerEvent, mSearchListener and myOnBackPressed, with the sort
 * menu lltAllNotebookMenu and the search bar rltTopSearch closing each other when opened. The
 * create dialog validates the name against existing rows, calls saveNewNotebookToDB, and that
 * method reloads the list.
 */
package com.belnenex.note.plus;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Registered as the listener of animSideLtoRTemp, but its three animation callbacks have empty
 * bodies, so the animation drives no state in this fragment.
 */
public class FragmentNotebooks extends BaseFragment implements Animation.AnimationListener {

    /**
     * Stays null until a load finds at least one row, and a fresh instance is created on each such
     * load; the sort listeners and the text watcher check for null before touching it.
     */
    MyNotebookListAdapter adapter;
    ListView listViewNotebook;
    /**
     * Replaced by a new list on every load in onPostExecute rather than cleared, and sorted in
     * place by the four sort listeners.
     */
    List<Notebook> listNotebook = new ArrayList<>();
    /**
     * Set in onCreateView and again in onAttach; used to push notebook counts to the activity and
     * to hide or show its notebook top bar rltTopNotebooks.
     */
    MainActivity mainActivity;
    RelativeLayout rltTopSearch, textViewNotebook;
    Animation slideup, animSideLtoRTemp;
    EditText editTextSearch;
    ImageView imageViewSearch;
    ImageButton back;
    TextView noNotebook;
    /**
     * Resolved ARGB value of the theme colour, applied to the search box text and hint each time
     * searchevent opens the bar.
     */
    int color;
    TextView textViewNoteCount, textViewNoteCountDscend, textViewTitleDacend, textViewTitle;
    LinearLayout lltAllNotebookMenu;
    SharedPreferences preferences;
    TextView txtViewTotalNoOfNotes;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("LifeCycle", "FragmentNotebook onCreatView");

        // The cast assumes the host is a MainActivity; the result is only logged here and used
        // later by the back handling and the loaders.
        mainActivity = (MainActivity)getActivity();
        if(mainActivity != null)
            Log.i("LifeCycle", "main activity instance in Notebook note null");
        else
            Log.i("LifeCycle", "main activity instance in Notebook null");

        // Inflated without a parent, so the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_notebooks, null);
        listViewNotebook = (ListView) view.findViewById(R.id.listViewNotebook);
        // Clicks read their data from adapter.listLocal, so a click can only happen once a load
        // has bound an adapter.
        listViewNotebook.setOnItemClickListener(mListClickListener);
        preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(getActivity());
        back = (ImageButton) view.findViewById(R.id.searchback);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The on-screen back arrow reuses the same close-menu, close-search, then
                // exit-prompt order as the system back key.
                myOnBackPressed(mainActivity);
            }
        });


        // The preference stores a colour resource id, not a colour; getColor turns it into the
        // value used on screen, falling back to the blue theme colour when the key is absent.
        color = getActivity().getResources().getColor(preferences.getInt("theme_color_preference", R.color.blue_color_theme));
        noNotebook = (TextView)view.findViewById(R.id.nonote);

        // **** search menu initialization***/
        rltTopSearch = (RelativeLayout)view.findViewById(R.id.rltTopSearch);


        slideup = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_visibility);

        editTextSearch = (EditText)view.findViewById(R.id.editTextSearch);
        // Every edit to the search box is forwarded to the adapter's filter by
        // mTextChangeListener.
        editTextSearch.addTextChangedListener(mTextChangeListener);

        imageViewSearch = (ImageView)view.findViewById(R.id.imageViewSearch);
        // The search icon toggles the search bar and always closes the sort menu first.
        imageViewSearch.setOnClickListener(mSearchListener);

        textViewNoteCount = (TextView)view.findViewById(R.id.textViewNoteCount);
        // The four labels below are the sort menu entries: count ascending, count descending,
        // title ascending, title descending.
        textViewNoteCount.setOnClickListener(mNoteAscendCountListener);

        textViewNoteCountDscend = (TextView)view.findViewById(R.id.textViewNoteCountDscend);
        textViewNoteCountDscend.setOnClickListener(mNoteDscendCountListener);

        textViewTitle = (TextView)view.findViewById(R.id.textViewTitle);
        textViewTitle.setOnClickListener(mTitleAscendListener);

        textViewTitleDacend = (TextView)view.findViewById(R.id.textViewTitleDacend);
        textViewTitleDacend.setOnClickListener(mTitleDscendListener);

        lltAllNotebookMenu = (LinearLayout)view.findViewById(R.id.lltAllNotebookMenu);
        // The sort menu starts hidden; topSpinnerEvent opens it.
        lltAllNotebookMenu.setVisibility(View.GONE);
        animSideLtoRTemp = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_left_to_right);
        animSideLtoRTemp.setAnimationListener(this);

        textViewNotebook = (RelativeLayout) view.findViewById(R.id.textViewNewNotebook);
        textViewNotebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each tap, so the name field always starts empty.
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_create_notebook);
                dialog.show();
                final EditText edtNotebookName = (EditText) dialog.findViewById(R.id.editTextNewNotebookName);

                TextView notebookText = (TextView) dialog.findViewById(R.id.textView1);
                // Title and OK button take the same theme colour resource as the rest of the
                // fragment.
                notebookText.setTextColor(getActivity().getResources().getColor(preferences.getInt("theme_color_preference", R.color.blue_color_theme)));
                TextView btnCancle = (TextView) dialog.findViewById(R.id.buttonNewNotebookCancle);
                btnCancle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                TextView btnOK = (TextView) dialog.findViewById(R.id.buttonNewNotebookOk);
                btnOK.setTextColor(getActivity().getResources().getColor(preferences.getInt("theme_color_preference", R.color.blue_color_theme)));
                btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty field takes the else branch below and shows the "can not be
                        // null" toast.
                        String notebookName = edtNotebookName.getText().toString();
                        boolean isName = false;
                        // A name is accepted only when isName ends up true. When rows exist it
                        // starts true and is cleared by the first row that triggers either check;
                        // with no rows only the space check applies. If the cursor is null it
                        // stays false and nothing is saved.
                        if(notebookName !=null&& notebookName.length()>0){
                            // Existing names are read to reject duplicates. Example: entering
                            // "Work" with rows "Home" and "work" passes the first row, then
                            // equalsIgnoreCase matches the second, shows "Name already exist" and
                            // leaves isName false.
                            SQLiteDatabase sqldb = new MyDatabase(getActivity()).getReadableDatabase();
                            Cursor cursor = sqldb.query("Notebooks", new String[]{"*"}, null, null, null, null, null);

                            if(cursor!=null&&cursor.getCount()>0) {
                                isName = true;
                                while (cursor.moveToNext()) {
                                    String existingName = cursor.getString(cursor.getColumnIndex("name"));
                                    // The same space check runs below when no notebook exists.
                                    if(notebookName.contains(" ")){
                                        ShowMyToast.showToast(getActivity(),"Remove space from name");
                                        isName = false;
                                        break;
                                    }else if(notebookName.equalsIgnoreCase(existingName)){
                                        ShowMyToast.showToast(getActivity(),"Name already exist");
                                        isName = false;
                                        break;
                                    }
                                }
                                Log.d("isName","isName in if   "+isName);
                            }else if(cursor!=null&&cursor.getCount()<1){
                                // With an empty table only spaces are rejected: "My Notes" gives
                                // false and a toast, while "Notes" gives true and is saved.
                                isName = !notebookName.contains(" ");
                                if(!isName) ShowMyToast.showToast(getActivity(),"Remove space from name");
                            }
                            // The read handle is closed before saving, and saveNewNotebookToDB
                            // opens its own writable one.
                            cursor.close();
                            sqldb.close();

                            Log.d("isName","isName is   "+isName);

                        // On rejection the dialog stays open so the user can edit the name; it is
                        // dismissed only after a save attempt.
                        if(isName == true){
                            saveNewNotebookToDB(notebookName);
                            dialog.dismiss();
                           }
                        }else{
                            ShowMyToast.showToast(getActivity(), "Name can not be null");
                        }
                    }
                });
            }
        });


        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
        Log.i("LifeCycle", "FragmentNotebook onResume");
        // Reloading on each resume lets note counts changed in other screens, such as
        // DialogNotesList, show up when the user returns.
        setNotebookList();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs before onResume on first display, which also reloads.
        setNotebookList();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // After super.onAttach the fragment is attached, so getActivity returns the activity
        // passed in.
        if(getActivity() != null) {
            mainActivity = (MainActivity) getActivity();
            Log.i("LifeCycle", "getActivity  instance in Notebook not onAttach null");
        }else{
            Log.i("LifeCycle", "getActivity  instance in Notebook onAttach null");
        }
        Log.i("LifeCycle", "FragmentNotebook onAttach");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("LifeCycle", "FragmentNotebook onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i("LifeCycle", "FragmentNotebook onDestroyView");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.i("LifeCycle", "FragmentNotebook onDetach");
    }


    @Override
    public void onPause() {
        super.onPause();
        Log.i("LifeCycle", "FragmentNotebook onConPausereatView");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i("LifeCycle", "FragmentNotebook onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i("LifeCycle", "FragmentNotebook onStop");
    }

    /**
     * Reloads listNotebook from the database on a background task, with a "Loading" dialog shown
     * from onPreExecute until onPostExecute. It runs from both onActivityCreated and onResume, so
     * a first display triggers two loads. The rows are read into a new list, which replaces
     * listNotebook on the UI thread, so the list on screen never changes under the worker.
     */
    public void setNotebookList() {
        AsyncTask<Void,Void,Void> task = new AsyncTask<Void, Void, Void>() {
            // Built when the task object is created, on the calling thread, and shown in
            // onPreExecute before any database work.
            ProgressDialog d = new ProgressDialog(getContext());
            // Filled only by doInBackground and handed to the UI thread in onPostExecute.
            List<Notebook> loaded = new ArrayList<>();
            @Override
            protected Void doInBackground(Void... voids) {

                SQLiteDatabase sqldb = new MyDatabase(getActivity()).getReadableDatabase();
                Cursor cursor = sqldb.query("Notebooks", new String[]{"*"}, null, null, null, null, null);
                // An empty table skips the loop, leaving loaded empty, so onPostExecute shows the
                // "no notebook" text.
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        int noteCount = cursor.getInt(cursor.getColumnIndex("numberOfNotes"));
                        String name = cursor.getString(cursor.getColumnIndex("name"));
                        Log.i("Notebook", "notebook name " + name + " " + noteCount);
                        // Each row becomes a Notebook built from _id read as a string, name,
                        // numberOfNotes, and a selected flag that is true only when the stored
                        // value is 1.
                        loaded.add(new Notebook(cursor.getString(cursor.getColumnIndex("_id")),
                                cursor.getString(cursor.getColumnIndex("name")),
                                cursor.getInt(cursor.getColumnIndex("numberOfNotes")),
                                cursor.getInt(cursor.getColumnIndex("selected")) == 1));
                        Log.d("Notebookcount", cursor.getInt(cursor.getColumnIndex("numberOfNotes")) + " " + cursor.getString(cursor.getColumnIndex("_id")));
                    }
                    showLog("list size = " + loaded.size());

                }
                // The activity's notebook total is the number of rows read, 0 for an empty table.
                mainActivity.setTopTotalCountsNotebook(loaded.size());
                cursor.close();
                sqldb.close();
                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                d.setMessage("Loading");
                d.show();
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // The loading dialog closes before the list is bound, whether or not rows were
                // found.
                d.dismiss();
                listNotebook = loaded;

                if (listNotebook.size() > 0) {
                    noNotebook.setVisibility(View.GONE);
                    // A new adapter is bound on each non-empty load, which also drops any filter
                    // set on the previous adapter.
                    adapter = new MyNotebookListAdapter(getActivity(), listNotebook);
                    listViewNotebook.setAdapter(adapter);
                } else {
                    noNotebook.setVisibility(View.VISIBLE);
                    showLog("No notebook found.");
                }


            }
        };

        task.execute();

    }

    /**
     * save new notebook to db, called when ever a user create a notebook manually.
     *
     * @param notebookName Name of notebook
     */
    public void saveNewNotebookToDB(String notebookName) {
        // Opens a writable handle for the single insert, closed right after it.
        SQLiteDatabase sqlDB = new MyDatabase(getActivity()).getWritableDatabase();
        ContentValues values = new ContentValues();

        Random r = new SecureRandom();
        String id = "" + r.nextLong();

        showLog("Primary key generated for this note" + id);
            // The row key is the current time in milliseconds, so two notebooks created in the
            // same millisecond would produce the same key.
            values.put("_id", System.currentTimeMillis());
        values.put("name", notebookName);
        // New notebooks start with no notes and not selected, the values setNotebookList reads
        // back as count 0 and false.
        values.put("numberOfNotes", 0);
        values.put("selected", 0);

        // SQLiteDatabase.insert returns the new row id, or -1 on failure, so a positive result is
        // reported as success.
        if (sqlDB.insert("Notebooks", null, values) > 0) {
            ShowMyToast.showToast(getActivity(),"Notebook successfully added");
        } else
            ShowMyToast.showToast(getActivity(),"Operation failed");

        sqlDB.close();
        // The activity's totals are refreshed first, then the list is reloaded so the new notebook
        // appears with the other rows.
        mainActivity.setTotalCountTagsNotesNotebook();
        setNotebookList();

    }

    @Override
    public void searchevent() {
        // Closes the sort menu, then toggles the search bar. Opening it hides the activity's
        // notebook top bar and paints the search text and hint with the theme colour; closing it
        // here does not touch rltTopNotebooks, unlike myOnBackPressed.
        super.searchevent();

        Log.d("searchvisibility", "on searchevent   " + rltTopSearch + "  " + rltTopSearch.getVisibility());
        Log.d("searchvisibility", "on search event  //    " + mainActivity.rltTopTags.getVisibility() + "  " + mainActivity.rltTopNote.getVisibility()
                + mainActivity.rltTopNote.getVisibility() + "  " + mainActivity.rltMenuTag.getVisibility());

        if (lltAllNotebookMenu != null)
            lltAllNotebookMenu.setVisibility(View.GONE);

        if (rltTopSearch != null) {
            if (rltTopSearch.getVisibility() == View.VISIBLE) {
                rltTopSearch.setVisibility(View.GONE);
            } else {
                mainActivity.rltTopNotebooks.setVisibility(View.GONE);
                editTextSearch.setTextColor(color);
                editTextSearch.setHintTextColor(color);
                rltTopSearch.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void topSpinnerEvent() {
        // Toggles the sort menu; opening it closes the search bar so the two panels never show
        // together through this path.
        super.topSpinnerEvent();

        if (lltAllNotebookMenu != null) {
            if (lltAllNotebookMenu.getVisibility() == View.VISIBLE) {
                lltAllNotebookMenu.setVisibility(View.GONE);
            } else {
                rltTopSearch.setVisibility(View.GONE);
                lltAllNotebookMenu.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Closes the sort menu if it is open and does nothing otherwise, leaving the search bar as it
     * is.
     */
    public void hideMenu() {
        if (lltAllNotebookMenu != null) {
            if (lltAllNotebookMenu.getVisibility() == View.VISIBLE)
                lltAllNotebookMenu.setVisibility(View.GONE);

        }


    }


    /**
     * Toggles only the search bar, unlike searchevent, which also hides the activity's top bar and
     * recolours the text.
     */
    protected View.OnClickListener mSearchListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showLog("NoteCountListener");
            lltAllNotebookMenu.setVisibility(View.GONE);
            if (rltTopSearch.getVisibility() == View.VISIBLE) {

                rltTopSearch.setVisibility(View.GONE);

            } else {

                rltTopSearch.setVisibility(View.VISIBLE);

            }
        }
    };

    /**
     * Sorts the loaded notebooks by note count, low to high, only in memory; the next reload
     * brings back the database's order.
     */
    protected View.OnClickListener mNoteAscendCountListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showLog("NoteCountListener");
            // Collections.sort is stable, so notebooks with equal counts keep their current
            // relative order.
            Collections.sort(listNotebook, Notebook.TitleCountAscendComparator);
            if(adapter!=null)
            adapter.notifyDataSetChanged();
            // Each sort entry closes the menu after applying its order.
            lltAllNotebookMenu.setVisibility(View.GONE);
        }
    };

    protected View.OnClickListener mNoteDscendCountListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showLog("NoteCountListener");
            Collections.sort(listNotebook, Notebook.TitleCountDescendComparator);
            if(adapter!=null)
            adapter.notifyDataSetChanged();
            lltAllNotebookMenu.setVisibility(View.GONE);
        }
    };
    /**
     * Sorts by notebook name using the comparator from Notebook.
     */
    protected View.OnClickListener mTitleAscendListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showLog("TitleListener");
            Collections.sort(listNotebook, Notebook.NameAscendComparator);
            if(adapter!=null)
            adapter.notifyDataSetChanged();
            lltAllNotebookMenu.setVisibility(View.GONE);
        }
    };

    protected View.OnClickListener mTitleDscendListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showLog("TitleListener");
            // Of the four sorts, only this one checks listNotebook for null.
            if (listNotebook != null)
                Collections.sort(listNotebook, Notebook.NameDescendComparator);
            if(adapter!=null)
            adapter.notifyDataSetChanged();
            lltAllNotebookMenu.setVisibility(View.GONE);
        }
    };

    /**
     * All messages from this fragment go to logcat under the tag "MainActivity".
     */
    public void showLog(String msg) {
        Log.i("MainActivity", msg);
    }


    /**
     * Only onTextChanged does work; the before and after callbacks are left empty.
     */
    protected TextWatcher mTextChangeListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            Log.d("notebookfrag", "notebook fragment  notebook textWatcher called  " + charSequence + "   " + adapter+"   "+editTextSearch);
            Log.d("edittextfiler","filter  "+charSequence + "   " + adapter+"   "+editTextSearch);
            // Filtering needs both a bound adapter and the search field; Filter.filter runs the
            // match off the UI thread and publishes the result to the adapter.
            if (adapter!= null&&editTextSearch!=null) {
                adapter.getFilter().filter(editTextSearch.getText());
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    protected AdapterView.OnItemClickListener mListClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            Log.d("intentextra", "intent extras are   " + listNotebook.get(position).getName());

            Intent dialogActivityIntent = new Intent(getActivity(), DialogNotesList.class);
            // Id and name come from adapter.listLocal, the adapter's own list, so they follow the
            // row the adapter shows at the clicked position; tagtype 0 is passed with them.
            dialogActivityIntent.putExtra("notebookkey", adapter.listLocal.get(position).getId());
            dialogActivityIntent.putExtra("tagtype", 0);
            dialogActivityIntent.putExtra("name", adapter.listLocal.get(position).getName());
            startActivity(dialogActivityIntent);
        }
    };

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Back handling closes one layer per press, in order: the sort menu, then the search bar, then
     * an exit prompt.
     */
    @Override
    public void myOnBackPressed(MainActivity mainActivity) {

        Log.i("FGTag", "notebook back pressed");

        Log.d("searchvisibility", "on onbackpressed   " + lltAllNotebookMenu  + "   " + lltAllNotebookMenu .getVisibility());

        // A null menu falls through to the search bar check instead of being read.
        if (lltAllNotebookMenu != null && lltAllNotebookMenu.getVisibility() == View.VISIBLE) {
            lltAllNotebookMenu.setVisibility(View.GONE);

        } else if (rltTopSearch != null && rltTopSearch.getVisibility() == View.VISIBLE) {
            rltTopSearch.setVisibility(View.GONE);
            // Restores the activity's notebook top bar that searchevent hid when the search bar
            // was opened.
            mainActivity.rltTopNotebooks.setVisibility(View.VISIBLE);
        } else if (mainActivity != null) {
            // Copied to a final local so the anonymous Yes handler can reach the activity.
            final MainActivity finalMainActivity = mainActivity;
            android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(getActivity());
            alertDialogBuilder.setTitle("Exit");

            // set dialog message
            alertDialogBuilder.setMessage("Do you really want to exit?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    // Yes finishes the whole activity, not just this fragment.
                    finalMainActivity.finish();
                }
            }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            // create alert dialog
            android.support.v7.app.AlertDialog alertDialog = alertDialogBuilder.create();
            // show it
            alertDialog.show();
            Log.i("LifeCycle", "mainActivity  instance in Notebook not onBack null");
        } else if (getActivity() != null) {
            final MainActivity finalMainActivity = (MainActivity) getActivity();
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setTitle("Exit");

            // set dialog message
            alertDialogBuilder.setMessage("Do you really want to exit?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    finalMainActivity.finish();
                }
            }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();
            // show it
            alertDialog.show();
            Log.i("LifeCycle", "getActivity  instance in Notebook not onAttach null");
        } else {
            Log.i("LifeCycle", "getActivity  instance in Notebook onAttach null");
        }
    }
}
