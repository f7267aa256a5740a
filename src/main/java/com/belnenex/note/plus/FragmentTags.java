/*
 * Tags screen fragment: it lists every row of the Tags table with the number of notes carrying
 * each tag, and lets the user search, sort and add tags. On each resume setListOfNotes loads all
 * notes into noteList first, then setTagToList reads the tags, counts matching notes from that
 * list, reports the total to MainActivity and installs a fresh AdapterTags. The sort menu entries
 * reorder the shared list in place and hand it back to the adapter, while the search box pushes
 * each keystroke to the adapter's filter. MainActivity toggles the sort menu and search bar
 * through topSpinnerEvent and searchevent, and back presses close whichever is open before
 * offering to exit.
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
import android.os.Bundle;
import android.preference.PreferenceManager;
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

public class FragmentTags extends BaseFragment implements Animation.AnimationListener {

    EditText editTextSearch;
    RelativeLayout rltTopSearch;
    /**
     * Tags read from the database in the current sort order; cleared and refilled by setTagToList
     * and handed to the adapter on each sort.
     */
    List<Tag> list = new ArrayList<Tag>();
    ListView listView;
    TextView txtTotalNoOfTags, noTag;
    AdapterTags adapter;
    MainActivity mainActivity;
    ImageButton back;
    int color;
    SharedPreferences preferences;
    /**
     * Filters on every text change; the null checks cover typing before setTagToList has built an
     * adapter, which it does not do while the Tags table is empty.
     */
    protected TextWatcher mTextChagnedListener = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if (editTextSearch != null && adapter != null) {
                adapter.getFilter().filter(editTextSearch.getText());
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    ImageView imageViewSearch;
    protected View.OnClickListener mOnSearchListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // "search" in tags displays the search bar
            showLog("ImageViewSearch");
            // Toggle: a visible search bar is hidden; otherwise the sort menu and the activity's
            // tag header are hidden so only the search bar shows.
            if (rltTopSearch.getVisibility() == View.VISIBLE) {
                rltTopSearch.setVisibility(View.GONE);
            } else {
                lltAllTagMenu.setVisibility(View.GONE);
                rltTopSearch.setVisibility(View.VISIBLE);
                mainActivity.rltTopTags.setVisibility(View.GONE);
            }
        }
    };

    //----------------------- Dropdown menu ---------------------------
    LinearLayout lltAllTagMenu;
    TextView textViewTagCountDscend, textViewTagCount, textViewTitleDacend, textViewTitle;
    Animation animSideLtoRTemp, slideup;
    protected View.OnClickListener mTagCountDscendListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            showLog("Count Descend");


            lltAllTagMenu.setVisibility(View.GONE);
            // Sorting is in place on the list the adapter was built from, then updateUI redraws
            // the rows in that order.
            Collections.sort(list, Tag.TagCountDescendComparator);
            if (adapter != null && list != null) {
                adapter.updateUI(list);
            }
        }
    };
    protected View.OnClickListener mTagCountListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            showLog("Count Ascend");
            lltAllTagMenu.setVisibility(View.GONE);

            Collections.sort(list, Tag.TagCountAscendComparator);
            if (adapter != null && list != null) {
                adapter.updateUI(list);
            }
        }
    };
    protected View.OnClickListener mTagTitleDscendListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            showLog("Title Dscend");
            lltAllTagMenu.setVisibility(View.GONE);
            Collections.sort(list, Tag.TitleDescendComparator);

            if (adapter != null && list != null) {
                adapter.updateUI(list);
            }
        }
    };
    protected View.OnClickListener mTagTitleListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            showLog("Title Ascend");
            lltAllTagMenu.setVisibility(View.GONE);

            // Unlike the other three sort handlers, this one sorts only when an adapter exists.
            if (adapter != null && list != null)
                Collections.sort(list, Tag.TitleAscendComparator);

            if (adapter != null && list != null) {
                adapter.updateUI(list);
            }
        }
    };
    //--------------------- Dropdown menu end -------------------------
    TextView textViewTag;
    /**
     * All notes, refilled by setListOfNotes and read by setTagToList to count notes per tag.
     */
    List<Note> noteList = new ArrayList<Note>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("LifeCycle", "FragmentTags onCreateView");
        mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            Log.i("LifeCycle", "main activity instance in tag not null");
        } else {
            Log.i("LifeCycle", "main activity instance in tag null");
        }
        View view = inflater.inflate(R.layout.fragment_tags,null);
        editTextSearch = (EditText) view.findViewById(R.id.editTextSearch);
        editTextSearch.addTextChangedListener(mTextChagnedListener);
        rltTopSearch = (RelativeLayout) view.findViewById(R.id.rltTopSearch);
        listView = (ListView) view.findViewById(R.id.listViewTagsTagList);
        // mItemClickListener is set by a field initializer, so it already exists here even though
        // it is declared further down.
        listView.setOnItemClickListener(mItemClickListener);
        noTag = (TextView) view.findViewById(R.id.nonote);
        back = (ImageButton) view.findViewById(R.id.searchback);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow in the search bar runs the same chain as a hardware back press.
                myOnBackPressed(mainActivity);
            }
        });
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        color = getActivity().getResources().getColor(preferences.getInt("theme_color_preference", R.color.blue_color_theme));
        imageViewSearch = (ImageView) view.findViewById(R.id.imageViewSearch);
        imageViewSearch.setOnClickListener(mOnSearchListener);

        //----------------------------------------------------------------
        //Menu
        textViewTagCountDscend = (TextView) view.findViewById(R.id.textViewTagCountDscend);
        textViewTagCountDscend.setOnClickListener(mTagCountDscendListener);
        textViewTagCount = (TextView) view.findViewById(R.id.textViewTagCount);
        textViewTagCount.setOnClickListener(mTagCountListener);
        textViewTitleDacend = (TextView) view.findViewById(R.id.textViewTitleDacend);
        textViewTitleDacend.setOnClickListener(mTagTitleDscendListener);
        textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
        textViewTitle.setOnClickListener(mTagTitleListener);
        animSideLtoRTemp = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_left_to_right);
        animSideLtoRTemp.setAnimationListener(this);
        // slideup is started each time topSpinnerEvent opens the sort menu.
        slideup = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_visibility);

        lltAllTagMenu = (LinearLayout) view.findViewById(R.id.lltAllTagMenu);
        // The sort menu starts hidden; topSpinnerEvent and the back handler switch it.
        lltAllTagMenu.setVisibility(View.GONE);

        textViewTag = (TextView) view.findViewById(R.id.textViewNewTag);
        textViewTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_create_tag);
                dialog.show();
                //--------------------------------------
                final EditText edtTagName = (EditText) dialog.findViewById(R.id.editTextNewTagName);
                TextView tagText = (TextView) dialog.findViewById(R.id.textView1);
                // The title and OK button take the theme color from the same preference as the
                // rest of the screen.
                tagText.setTextColor(getActivity().getResources().getColor(preferences.getInt("theme_color_preference", R.color.blue_color_theme)));
                TextView btnCancle = (TextView) dialog.findViewById(R.id.buttonNewTagCancle);
                btnCancle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                TextView btnOK = (TextView) dialog.findViewById(R.id.buttonNewTagOk);
                btnOK.setTextColor(getActivity().getResources().getColor(preferences.getInt("theme_color_preference", R.color.blue_color_theme)));
                btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String tagName = edtTagName.getText().toString();
                        // An empty name is not saved and shows a toast instead; the dialog is
                        // dismissed in both cases.
                        if (tagName != null && tagName.length() > 0) {
                            saveNewTagToDB(tagName);
                        } else {
                            ShowMyToast.showToast(getActivity(), "Name can not be null");
                        }
                        dialog.dismiss();
                    }
                });
            }
        });

        return view;

    }

    /**
     * Opens DialogNotesList for the tapped tag, passing its id under notebookkey, tagtype 1 and
     * its title under name; id and title come from the adapter's listLocal so they match the row
     * the user tapped.
     */
    protected AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                long arg3) {
            // Position indexes the adapter's rows, which search may have filtered.
            Log.d("intentextra", "intent extras are in tags     " + list.get(position).getTitle());
            showLog("Id = " + list.get(position).getId());
            Intent dialogActivityIntent = new Intent(getActivity(), DialogNotesList.class);
            dialogActivityIntent.putExtra("notebookkey", adapter.listLocal.get(position).getId());
            dialogActivityIntent.putExtra("tagtype", 1);
            dialogActivityIntent.putExtra("name", adapter.listLocal.get(position).getTitle());
            startActivity(dialogActivityIntent);
        }
    };


    /**
     * Replaces noteList with every row of the Notes table, mapping columns by name into Note
     * objects; setTagToList reads this list, so it must run first.
     */
    public void setListOfNotes() {
        if (!noteList.isEmpty()) {
            noteList.clear();
        }
        // Each call opens its own helper and database handle and closes both cursor and database
        // at the end.
        MyDatabase helper = new MyDatabase(getActivity());
        SQLiteDatabase sqldb = helper.getReadableDatabase();
        // All columns, no selection and no ordering, so notes arrive in the table's own order.
        Cursor cursor = sqldb.query("Notes", new String[]{"*"}, null, null, null, null, null);

        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                String title = cursor.getString(cursor.getColumnIndex("name"));
                showLog("title of note " + title);
                Note note = new Note(cursor.getString(cursor.getColumnIndex("_id")), cursor.getString(cursor.getColumnIndex("name")), cursor.getLong(cursor.getColumnIndex("lastModified")), cursor.getLong(cursor.getColumnIndex("dateCreated")), cursor.getString(cursor.getColumnIndex("description")), cursor.getInt(cursor.getColumnIndex("NoteAlarmId")), cursor.getString(cursor.getColumnIndex("notebookID")), cursor.getString(cursor.getColumnIndex("tagId")), cursor.getLong(cursor.getColumnIndex("reminder")), cursor.getInt(cursor.getColumnIndex("issync")));
                noteList.add(note);
            }
            showLog("list size = " + noteList.size());
        }
        cursor.close();
        sqldb.close();
    }

    /**
     * Rebuilds list from the Tags table; the counts are only as current as the last setListOfNotes
     * call.
     */
    public void setTagToList() {
        if (!list.isEmpty()) {
            list.clear();
        }
        MyDatabase helper = new MyDatabase(getActivity());
        SQLiteDatabase sqldb = helper.getReadableDatabase();
        Cursor cursor = sqldb.query("Tags", new String[]{"*"}, null, null, null, null, null);

        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                int count = 0;
                String tagId = cursor.getString(cursor.getColumnIndex("_id"));
                String tagName = cursor.getString(cursor.getColumnIndex("name"));

                // count the notes carrying this tag
                for (Note note : noteList) {
                    // contains is a substring test on the note's tag id string: a note whose tagId
                    // holds the ids of two tags adds one to each of them.
                    if (note.getTagId().contains(tagId)) {
                        count++;
                    }
                }

                // The selected column maps to true only when it is exactly 1.
                Tag tag = new Tag(tagId,tagName,count,(cursor.getInt(cursor.getColumnIndex("selected")) == 1)?true:false);
                list.add(tag);
            }
            showLog("list size = " + list.size());
        }
        // list.size() is the number of tags
        mainActivity.setTopTotalCountsTag(list.size());
        // A new adapter is made on every rebuild; with no tags only the empty-state label changes.
        if (list.size() > 0) {
            noTag.setVisibility(View.GONE);
            adapter = new AdapterTags(getActivity(), list);
            listView.setAdapter(adapter);
        } else {
            noTag.setVisibility(View.VISIBLE);
            showLog("No notebook found.");
        }
        cursor.close();
        sqldb.close();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Notes must load before tags, since the tag counts are computed from noteList.
        setListOfNotes();
        setTagToList();
        Log.i("LifeCycle", "FragmentTags onResume");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.i("LifeCycle", "FragmentTags onAttach");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("LifeCycle", "FragmentTags onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i("LifeCycle", "FragmentTags onDestroyView");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.i("LifeCycle", "FragmentTags onDetach");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("LifeCycle", "FragmentTags onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i("LifeCycle", "FragmentTags onStop");
    }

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
     * Toggle the sort menu; opening it first hides the search bar so only one panel is open, then
     * starts the slideup animation.
     */
    @Override
    public void topSpinnerEvent() {
        super.topSpinnerEvent();
        if (lltAllTagMenu != null) {
            if (lltAllTagMenu.getVisibility() == View.VISIBLE) {
                lltAllTagMenu.setVisibility(View.GONE);
            } else {
                rltTopSearch.setVisibility(View.GONE);
                lltAllTagMenu.setVisibility(View.VISIBLE);
                slideup.start();
            }
        }
    }

    @Override
    public void searchevent() {
        super.searchevent();
        showLog("ImageViewSearch");
        // Same toggle as the search icon, but opening also applies the theme color to the search
        // text and hint, and it leaves the sort menu as it is.
        if (rltTopSearch.getVisibility() == View.VISIBLE) {
            rltTopSearch.setVisibility(View.GONE);
        } else {
            Log.d("searchvisibility", "on search event   " + mainActivity.rltTopTags.getVisibility() + "   " + mainActivity.rltTopTags.getVisibility() + "  " + mainActivity.rltTopNote.getVisibility() + mainActivity.rltTopNote.getVisibility() + "  " + mainActivity.rltMenuTag.getVisibility());

            mainActivity.rltTopTags.setVisibility(View.GONE);
            editTextSearch.setTextColor(color);
            editTextSearch.setHintTextColor(color);
            rltTopSearch.setVisibility(View.VISIBLE);
            Log.d("searchvisibility", "on search event   " + mainActivity.rltTopTags.getVisibility());
        }
    }

    /**
     * Closes the sort menu if open; does nothing before onCreateView has bound it.
     */
    public void hideMenu() {
        if (lltAllTagMenu != null && lltAllTagMenu.getVisibility() == View.VISIBLE) {
            lltAllTagMenu.setVisibility(View.GONE);
        }
    }

    /**
     * Inserts a tag with a random id, a zero note count and selected set to 0, then refreshes
     * MainActivity's totals and reloads the list so the new tag shows.
     */
    public void saveNewTagToDB(String tagName) {

        MyDatabase helper = new MyDatabase(getActivity());
        SQLiteDatabase sqlDB = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        Random r = new SecureRandom();
        byte[] b = new byte[16];
        r.nextBytes(b);

        Random random = new Random();
        // The key is Random.nextLong() in decimal, so it may be negative, with up to 19 digits
        // plus a sign.
        String id = "" + random.nextLong();
        showLog("Primary key generated for this tag" + id);
        values.put("_id", id);
        values.put("name", tagName);
        values.put("numberOfNotes", 0);
        values.put("selected",0);
        long rid = sqlDB.insert("Tags", null, values);
        // insert returns the new row id, or -1 when the insert fails.
        if (rid > 0) {
            ShowMyToast.showToast(getActivity(), "Tag successfully added");
        } else {
            ShowMyToast.showToast(getActivity(), "Operation failed");
        }

        sqlDB.close();
        // The database is closed before the totals and list are reloaded, since both open their
        // own handles.
        mainActivity.setTotalCountTagsNotesNotebook();
        setTagToList();
    }

    public void showLog(String msg) {
        Log.i("MainActivity", msg);
    }

    /**
     * Back handling in order: close an open sort menu, else close the search bar and restore the
     * activity's tag header, else ask to exit. The parameter shadows the field, and the dialog is
     * not cancelable, so only Yes or No closes it.
     */
    @Override
    public void myOnBackPressed(final MainActivity mainActivity) {
        Log.i("FGTag", "tag back pressed");
        if (lltAllTagMenu != null && lltAllTagMenu.getVisibility() == View.VISIBLE) {
            lltAllTagMenu.setVisibility(View.GONE);
        } else if (rltTopSearch != null && rltTopSearch.getVisibility() == View.VISIBLE) {
            rltTopSearch.setVisibility(View.GONE);
            mainActivity.rltTopTags.setVisibility(View.VISIBLE);
        } else if (mainActivity != null) {
            android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(getActivity());
            alertDialogBuilder.setTitle("Exit");
            alertDialogBuilder
                    .setMessage("Do you really want to exit?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            mainActivity.finish();

                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            android.support.v7.app.AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
            Log.i("LifeCycle", "getActivity  instance in Tag not onBack null");
        } else if (getActivity() != null) {
            final MainActivity mainActivity1 = (MainActivity) getActivity();
            android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(getActivity());
            alertDialogBuilder.setTitle("Exit");
            alertDialogBuilder
                    .setMessage("Do you really want to exit?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            mainActivity1.finish();

                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            android.support.v7.app.AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
            Log.i("LifeCycle", "getActivity  instance in Tag not onBack null");
        } else {
            // With no activity at all, back press only logs and does nothing else.
            Log.i("LifeCycle", "getActivity  instance in Tag onBack null");

        }


    }
}
