/*
 * Resolves a conflict between a note's description in the local Notes table and a copy parsed from
 * newNote/<noteId>.xml on external storage. onCreate reads the note id from the intent and creates
 * the line lists. It then calls setText, which fills the local pane and dbTxtList and calls
 * importDB to fill the drive pane, driveTxt and driveTxtList, so the lists must exist before
 * setText runs. Fetch saves the drive text, override saves the local text, and merge builds a
 * draggable board from both line lists, whose reordered lines the done button saves. Every save
 * goes through saveToDB, which writes the row, dumps it and uploads the XML.
 */
package com.belnenex.note.plus;

import android.animation.ObjectAnimator;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belnenex.note.plus.sync.DatabaseDump;
import com.woxthebox.draglistview.BoardView;
import com.woxthebox.draglistview.DragItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class NoteConflictAcctivity extends AppCompatActivity {
    TextView txtDescription,txtHeading,driveTextDescription,driveHeading;
    /**
     * dbText is the local description; driveTxt starts as dbText and is replaced by each post that
     * importDB reads.
     */
    String noteId,dbText,driveId,driveTxt;
    /**
     * dbTxtList and driveTxtList hold each text split on newlines; orderedList and
     * orderedColorList are parallel, entry n of the second tagging entry n of the first as
     * "conflict" or "notconflict".
     */
    ArrayList<String>driveTxtList,dbTxtList,orderedList,orderedColorList;
    FragmentNotes fragmentNotes;
    ConnectivityManager check;
    /**
     * Snapshot of all network states taken once in onCreate; the fetch, merge and override clicks
     * test this array rather than querying the service again.
     */
    NetworkInfo[] info;
    ProgressBar progressBar;
    ArrayList<DraggableItem>draggabbleArray;
    DraggableItem draggableItem;
    ItemAdapter itemAdapter;
    /**
     * Scratch flag for compareStrings: set when the current local line was matched in
     * driveTxtList, and cleared after each local line.
     */
    boolean isFound=false;
    private BoardView mBoardView;
    /**
     * Static, so one listener is shared by every instance of this activity; it is assigned through
     * setListener.
     */
    static ConflictListenner listenner;
    LinearLayout baseLayout, buttonLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_conflict_acctivity);
        fragmentNotes=new FragmentNotes();
        buttonLayout= (LinearLayout) findViewById(R.id.buttons);
        check = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        info = check.getAllNetworkInfo();
        progressBar= (ProgressBar) findViewById(R.id.progress);
        txtDescription= (TextView)findViewById(R.id.textViewDescription);
        driveTextDescription= (TextView)findViewById(R.id.drivetext);
        driveHeading= (TextView)findViewById(R.id.drivetxtheading);
        baseLayout= (LinearLayout) findViewById(R.id.baselayout);
        txtHeading= (TextView)findViewById(R.id.txtheading);
        txtDescription.setMovementMethod(new ScrollingMovementMethod());
        driveTextDescription.setMovementMethod(new ScrollingMovementMethod());
        doneBtn= (ImageView) findViewById(R.id.done);
        doneBtn.setVisibility(View.GONE);
        doneBtn.setOnClickListener(onClick);
        // getExtras() returns null when the intent carries no extras, so this throws without them;
        // the id is used as the _id of the Notes row and in both XML paths.
        noteId=getIntent().getExtras().getString("noteID");
        driveTxtList=new ArrayList<>();
        dbTxtList=new ArrayList<>();
        orderedList=new ArrayList<>();
        orderedColorList=new ArrayList<>();
        draggabbleArray=new ArrayList<>();
        menu= (ImageButton) findViewById(R.id.menu);
        menu.setOnClickListener(onClick);
        // Must run after the lists are created above, since setText and importDB append to
        // dbTxtList and driveTxtList.
        setText();
        fetch= (ImageButton) findViewById(R.id.fetch);
        merge= (ImageButton) findViewById(R.id.merge);
        override= (ImageButton) findViewById(R.id.override);
        fetch.setOnClickListener(onClick);
        merge.setOnClickListener(onClick);
        override.setOnClickListener(onClick);
        mBoardView = (BoardView) findViewById(R.id.board_view);
        mBoardView.setSnapToColumnsWhenScrolling(true);
        mBoardView.setSnapToColumnWhenDragging(true);
        mBoardView.setSnapDragItemToTouch(true);
        // The drag item uses column_item, the same layout the adapter uses, so the floating card
        // can copy text and elevation from the pressed card.
        mBoardView.setCustomDragItem(new MyDragItem(this, R.layout.column_item));
        mBoardView.setSnapToColumnInLandscape(false);
        mBoardView.setColumnSnapPosition(BoardView.ColumnSnapPosition.CENTER);


        // The listener only shows toasts with drag positions; the new order is read from the
        // adapter when done is clicked.
        mBoardView.setBoardListener(new BoardView.BoardListener() {
            @Override
            public void onItemDragStarted(int column, int row) {
                Toast.makeText(mBoardView.getContext(), "Start - column: " + column + " row: " + row, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onItemChangedPosition(int oldColumn, int oldRow, int newColumn, int newRow) {

            }

            @Override
            public void onItemChangedColumn(int oldColumn, int newColumn) {

            }

            @Override
            public void onItemDragEnded(int fromColumn, int fromRow, int toColumn, int toRow) {
                if (fromColumn != toColumn || fromRow != toRow) {
                    Toast.makeText(mBoardView.getContext(), "End - column: " + toColumn + " row: " + toRow, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Every item may be dragged and dropped anywhere; the board only ever holds the single
        // column that compareStrings adds.
        mBoardView.setBoardCallback(new BoardView.BoardCallback() {

            @Override
            public boolean canDragItemAtPosition(int column, int dragPosition) {
                return true;
            }
            @Override
            public boolean canDropItemAtPosition(int oldColumn, int oldRow, int newColumn, int newRow) {
                return true;
            }
        });

    }
    /**
     * Merges the two line lists into one ordered list in a single forward pass. For each local
     * line it scans driveTxtList from j, the index after the last match. On a match at k, drive
     * lines j..k-1 are added as conflict and line k as notconflict, and j moves to k+1. Example:
     * local [A,B,C] and drive [A,X,C,Y] give A, B, X, C, Y tagged n, n, c, n, c.
     */
    public void compareStrings(){
        int j=0,k;
        // Emptied first, as a merge after Back would otherwise append to the earlier one.
        orderedList.clear();
        orderedColorList.clear();
        draggabbleArray.clear();
        for (int i=0;i<dbTxtList.size();i++){
            // The search restarts at j for each local line, so a drive line already passed is
            // never reused and matches keep drive order.
            k=j;
            while (k<driveTxtList.size()) {
                Log.d("comparing","before calling break   k is.."+"//// "+k+"  "+dbTxtList.get(i)+"     "+driveTxtList.get(k) );
                if (!driveTxtList.get(k).equals(dbTxtList.get(i))){
                    Log.d("comparing", "before text doesnot match   k is " + k );
                    k++;
                }else{
                    for(int m=j;m<=k;m++){
                        orderedList.add(driveTxtList.get(m));
                        if (m<k){
                            orderedColorList.add("conflict");
                        }else{
                            orderedColorList.add("notconflict");
                        }
                        Log.d("comparing", "before calling break   m is is " + m + "  " + driveTxtList.get(m));
                    }
                    j = k + 1;
                    isFound=true;
                    Log.d("comparing", "before calling break   k is " + k);
                    break;
                }
            }
            // An unmatched local line is kept in its place; j is unchanged, so the next local line
            // searches the same drive lines again.
            if (!isFound) {
                orderedList.add(dbTxtList.get(i));
                orderedColorList.add("notconflict");
                Log.d("comparing", "is found    " + isFound+"   "+dbTxtList.get(i));
            }
            // Runs inside the loop on its last pass only; with an empty dbTxtList the loop body
            // never runs and no drive lines are added.
            if (i==dbTxtList.size()-1&&j<driveTxtList.size()){
                Log.d("comparing", "in i adding remaining j is   "+j);
                for (int n=j;n<driveTxtList.size();n++){
                    orderedList.add(driveTxtList.get(n));
                    orderedColorList.add("conflict");
                    Log.d("comparing", "in i adding remaining ");
                }
            }
            Log.d("comparing", "in i loop "+isFound);
            isFound = false;
        }
        Log.d("comparing", "outside all loops "+orderedList.size()+"   "+orderedColorList.size());
        for (int n = 0; n <orderedList.size() ; n++) {
            // item_id is static and only increments, so items from a later merge get ids distinct
            // from earlier ones in the same process.
            draggableItem=new DraggableItem(item_id++,orderedList.get(n), orderedColorList.get(n));
            draggabbleArray.add(draggableItem);
            Log.d("comparing", "orderlist   "+orderedList.get(n));
        }
        itemAdapter = new ItemAdapter(draggabbleArray, R.layout.column_item, R.id.item_layout, true);
        View header = View.inflate(this, R.layout.column_header, null);
        // Adds one column; onBackPressed and the done click call clearBoard, so a later merge
        // starts from an empty board.
        mBoardView.addColumnList(itemAdapter, header, false);
        mBoardView.setVisibility(View.VISIBLE);
        // Swaps the comparison panes for the board; onBackPressed and the done click reverse these
        // visibility changes.
        doneBtn.setVisibility(View.VISIBLE);
        buttonLayout.setVisibility(View.GONE);
        txtDescription.setVisibility(View.GONE);
        baseLayout.setVisibility(View.GONE);
        driveTextDescription.setVisibility(View.GONE);
    }
    /**
     * Opens its own writable connection, has DatabaseDump export the where table, passing noteId,
     * and closes the connection; saveToDB calls it with Notes after committing its update.
     */
    public void exportDb(String where, boolean isCompress, List<Attachments> attachmentsList) {
        SQLiteDatabase db = new MyDatabase(this).getWritableDatabase();
        DatabaseDump databaseDump = new DatabaseDump(db,
                null, false, where,noteId);
        databaseDump.exportData();
        db.close();
    }
    @Override
    public void onBackPressed() {
        // While the merge board is showing, Back returns to the comparison view and discards the
        // arrangement without saving; otherwise it closes the activity as usual.
        if (mBoardView.getVisibility()==View.VISIBLE) {
            doneBtn.setVisibility(View.GONE);
            mBoardView.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.VISIBLE);
            baseLayout.setVisibility(View.VISIBLE);
            txtDescription.setVisibility(View.VISIBLE);
            driveTextDescription.setVisibility(View.VISIBLE);
            mBoardView.clearBoard();
        }else{
            super.onBackPressed();
        }
    }

    /**
     * Static, so a listener can be registered without an instance; it stays set until replaced.
     */
    public static void setListener(ConflictListenner listener){
        listenner =listener ;
        Log.d("lastmodified","in setListener   listener set  "+listenner);
    }

    /**
     * Passes this note's id to the registered listener's removeConflict, and does nothing when no
     * listener is set.
     */
    public  void removingConflict(){
        Log.d("removingconflict","in update in  removing conflict()      "+listenner);
        if(listenner!=null){
            listenner.removeConflict(noteId);
        }
    }
    /**
     * Saves the chosen text locally as a local edit (editstate 1, which the upload resets to 0, so a
     * failed upload leaves it for the next sync to push rather than overwrite). It then exports a
     * dump and uploads the note's XML. The upload runs only if the file already exists under
     * evernote/<noteId>/.
     */
    public void saveToDB(String description){
        Log.d("lastmodified", "in saveRodb   "+description);
        progressBar.setVisibility(View.VISIBLE);
        SQLiteDatabase sqLiteDatabase=new MyDatabase(this).getWritableDatabase();
        ContentValues contentValues=new ContentValues();
        contentValues.put("description", description);
        contentValues.put("editstate", 1);
        sqLiteDatabase.update("Notes",
                contentValues, "_id = ?", new String[]{String.valueOf(noteId)});
        sqLiteDatabase.close();
        // The dump is taken after the update has been written and the connection closed, so it
        // holds the new description.
        exportDb("Notes", false, null);
        SyncFile syncFile=new SyncFile(this);
        // editFolder is the note's XML file and editmediaFolder its folder, both under
        // evernote/<noteId>/ on external storage; the upload receives both.
        String editFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/evernote/" +noteId+"/"+noteId+".xml";
        String editmediaFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/evernote/" +noteId+"/";
        File mediaFile=new File(editmediaFolder);
        File dileToUpdate=new File(editFolder);
        if (dileToUpdate.exists()){
            // Prepares the sync helper with the current account name before each update.
            syncFile.getReadyForUpdate(SyncService.currentAccountName);
            syncFile.updatetoDrive(dileToUpdate,mediaFile , noteId);
        }
        Log.d("lastmodified", "in saveRodb dile updated ondrive  ");
    }

    /**
     * Loads the note row, splits its description into dbTxtList, and fills both panes with the
     * local text and local lastModified date. The drive pane text changes only if importDB parses
     * newNote/<noteId>.xml. If no row matches, the lists stay empty and dbText stays null.
     */
    public void setText(){
        SQLiteDatabase sqLiteDatabase = new MyDatabase(this).getReadableDatabase();
        Cursor cursor=sqLiteDatabase.rawQuery("SELECT * FROM Notes where _id= ?",new String[]{String.valueOf(noteId)});
        if (cursor!=null&&cursor.getCount()>0){
            cursor.moveToNext();
            dbText = cursor.getString(cursor.getColumnIndex("description"));
            // split drops trailing empty strings, so text saved by the done click, which ends with
            // a newline, adds no empty line: A\nB\n splits into [A, B].
            String []dbArray=dbText.split("\n");
            for(int i=0;i<dbArray.length;i++){
                dbTxtList.add(dbArray[i]);
            }
            SimpleDateFormat dateFormat =   new SimpleDateFormat("EEEE, dd/MM/yyyy", Locale.ENGLISH);
            // lastModified is read as epoch milliseconds and formatted as weekday, then
            // day/month/year, in English.
            String formattedDate=dateFormat.format(cursor.getLong(cursor.getColumnIndex("lastModified")));
            Date time=new Date(cursor.getLong(cursor.getColumnIndex("lastModified")));
            Log.d("moditime", "times are    "+time.toString()+"   "+formattedDate);
            txtHeading.setText(formattedDate);
            String timeStr=time.toString().substring(4,10)+time.toString().substring(time.toString().lastIndexOf(" "));
            txtDescription.setText(dbText);
            String newNoteFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/newNote";
            File newNoteFile = new File(newNoteFolder + "/" + noteId + ".xml");
            // The drive heading also shows the local date; importDB changes only the drive text.
            driveHeading.setText(formattedDate);
            driveTextDescription.setText(dbText);
            // Like the drive pane, fetch keeps the local text unless a drive copy is read below.
            driveTxt = dbText;
            if (newNoteFile.exists()) {
                // Passes a null Uri, so importDB reads the path given as its third argument.
                importDB(sqLiteDatabase, null, newNoteFile.getPath());
            }
        }
        cursor.close();
        sqLiteDatabase.close();
    }

    /**
     * Reads the XML at file, or at cloudFile's path when cloudFile is given, and for each parsed
     * post appends its description lines to driveTxtList and puts its text in driveTxt and the
     * drive pane. With several posts, driveTxtList collects the lines of all of them while
     * driveTxt and the pane hold the last one. A missing file or an IOException is only logged,
     * leaving the drive pane and driveTxt on the local text.
     */
    public void importDB(SQLiteDatabase sqLiteDatabase, Uri cloudFile, String file){
        XMLParser parser=new XMLParser();
        try {
            String dbPath=file;
            if (cloudFile==null){

            }else{
                dbPath=cloudFile.getPath();
            }
            File xmlFile=new File(dbPath);
            List<XMLParserObject> list;
            if (xmlFile.exists()) {

                Log.d("conflictactivity","file exist ");
                InputStream stream= new FileInputStream(xmlFile);
                list=parser.parse(stream);
                stream.close();
                // A null parse result is treated as a corrupted file. The drive pane and driveTxt
                // then keep the local text.
                if(list==null) {
                    Log.d("conflictactivity","Corrupted ");
                    return;
                }
                // split each post's description into lines for comparison
                for (XMLParserObject post:list) {
                    String id=null;
                    Log.d("conflictactivity","id: "+id);
                    driveTxt=post.getDescription();
                    String []descArray=driveTxt.split("\n");
                    for(int i=0;i<descArray.length;i++){
                        driveTxtList.add(descArray[i]);
                    }
                    driveTextDescription.setText(driveTxt);
                    Log.i("date", "t save = " + System.currentTimeMillis());
                    Log.d("datainsert", "data before try");
                }//end of for loop
            }
            else{
                Log.d("conflictactivity","XML file not found ");
            }
        } catch (IOException e) {
            Log.d("MainActivtiy","import error "+e);
            e.printStackTrace();
        }
    }

    /**
     * Styles the floating card shown while a line is dragged, copying from the pressed card and
     * animating its elevation.
     */
    private static class MyDragItem extends DragItem {

        MyDragItem(Context context, int layoutId) {
            super(context, layoutId);
        }
        @Override
        public void onBindDragView(View clickedView, View dragView) {
            Log.d("dragView","in onBindDragView");
            CharSequence text = ((TextView) clickedView.findViewById(R.id.text)).getText();
            ((TextView) dragView.findViewById(R.id.text)).setText(text);
            CardView dragCard = ((CardView) dragView.findViewById(R.id.card));
            CardView clickedCard = ((CardView) clickedView.findViewById(R.id.card));
            // Max elevation is set to 40, the value onStartDragAnimation animates to.
            dragCard.setMaxCardElevation(40);
            dragCard.setCardElevation(clickedCard.getCardElevation());
        }
        @Override
        public void onMeasureDragView(View clickedView, View dragView) {
            Log.d("dragView","in onmeasure");
            CardView dragCard = ((CardView) dragView.findViewById(R.id.card));
            CardView clickedCard = ((CardView) clickedView.findViewById(R.id.card));
            // Adds the drag card's extra padding over the pressed card so the content areas match;
            // drag padding 10+10 against pressed 4+4 gives widthDiff 12, so a 300 px pressed view
            // yields a 312 px drag view.
            int widthDiff = dragCard.getPaddingLeft() - clickedCard.getPaddingLeft() + dragCard.getPaddingRight() -
                    clickedCard.getPaddingRight();
            int heightDiff = dragCard.getPaddingTop() - clickedCard.getPaddingTop() + dragCard.getPaddingBottom() -
                    clickedCard.getPaddingBottom();
            int width = clickedView.getMeasuredWidth() + widthDiff;
            int height = clickedView.getMeasuredHeight() + heightDiff;
            dragView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
            // EXACTLY specs force the measured size to the computed width and height.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
            dragView.measure(widthSpec, heightSpec);
        }

        @Override
        public void onStartDragAnimation(View dragView) {
            CardView dragCard = ((CardView) dragView.findViewById(R.id.card));
            // ObjectAnimator drives setCardElevation from the current value up to 40 over 250 ms,
            // decelerating.
            ObjectAnimator anim = ObjectAnimator.ofFloat(dragCard, "CardElevation", dragCard.getCardElevation(), 40);
            anim.setInterpolator(new DecelerateInterpolator());
            anim.setDuration(250);
            anim.start();
        }

        @Override
        public void onEndDragAnimation(View dragView) {
            CardView dragCard = ((CardView) dragView.findViewById(R.id.card));
            // Brings the elevation back down to 6 when the drag ends.
            ObjectAnimator anim = ObjectAnimator.ofFloat(dragCard, "CardElevation", dragCard.getCardElevation(), 6);
            anim.setInterpolator(new DecelerateInterpolator());
            anim.setDuration(250);
            anim.start();
        }
    }
    ImageButton fetch,merge,override;
    ImageButton menu;
    ImageView doneBtn;
    /**
     * Static counter that gives each DraggableItem its id; it is shared across instances and never
     * reset here.
     */
    public static int item_id=0;
    /**
     * Single click handler for the three action buttons, the menu and done, dispatched on the view
     * id.
     */
    View.OnClickListener onClick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.merge:
                    // Merge builds the board if any network in the onCreate snapshot was
                    // connected; the log line after the loop runs in both cases.
                    for(int i = 0; i < info.length; i++) {
                        if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                            compareStrings();
                            break;
                        }
                    }
                    Log.d("lastmodified", "no merge click ");
                    break;
                // Fetch saves the drive text when a network was connected, and does nothing
                // visible otherwise.
                case R.id.fetch:
                    Log.d("lastmodified", "on ofetch click ");
                    for(int i = 0; i < info.length; i++) {
                        if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                            // driveTxt is the local text unless importDB() read at least one post.
                            saveToDB(driveTxt);
                            break;
                        }
                    }
                    break;
                case R.id.override:
                    for(int i = 0; i < info.length; i++) {
                        if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                            // Override writes the local text dbText back through saveToDB, with
                            // editstate 1 and an upload.
                            saveToDB(dbText);
                            // return skips the toast below, so it only shows when no network was
                            // connected.
                            return;
                        }
                    }
                    Toast.makeText(getApplicationContext(), "on internet connection", Toast.LENGTH_SHORT).show();
                    Log.d("lastmodified", "on override click ");
                    break;
                case R.id.menu:
                    // Toggles all three action buttons together, using fetch's visibility as the
                    // state.
                    if (fetch.getVisibility() == View.VISIBLE) {
                        fetch.setVisibility(View.GONE);
                        merge.setVisibility(View.GONE);
                        override.setVisibility(View.GONE);
                    }else{
                        fetch.setVisibility(View.VISIBLE);
                        merge.setVisibility(View.VISIBLE);
                        override.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.done:
                    itemAdapter.getItemList();
                    // The adapter's list holds the lines in the order the user dragged them into.
                    draggabbleArray=(ArrayList<DraggableItem>) itemAdapter.getItemList();
                    Log.d("dragView", "on on done  ....///  "+draggabbleArray.size() );
                    orderedList.clear();
                    if (draggabbleArray!=null&&draggabbleArray.size()>0){
                        for (int i=0;i<draggabbleArray.size();i++){
                            Log.d("dragView", "on on done  ....   "+draggabbleArray.get(i).getText());
                            orderedList.add(draggabbleArray.get(i).getText());
                        }
                    }
                    Log.d("dragView", "on on done  ....orderedlis size   "+orderedList.size() );
                    doneBtn.setVisibility(View.GONE);
                    mBoardView.setVisibility(View.GONE);
                    buttonLayout.setVisibility(View.VISIBLE);
                    txtDescription.setVisibility(View.VISIBLE);
                    baseLayout.setVisibility(View.VISIBLE);
                    driveTextDescription.setVisibility(View.VISIBLE);
                    mBoardView.clearBoard();
                    // Joins lines with a newline after each one, including the last: [A, B, X]
                    // gives A\nB\nX\n. If the list is empty, rearrangedText stays null and null is
                    // passed to saveToDB.
                    String rearrangedText = null;
                    for (int i=0;i<orderedList.size();i++){
                        if (i==0){
                            Log.d("dragView", "on on done  ....i is 0   " );
                            rearrangedText=orderedList.get(i)+"\n";
                        }else{
                            Log.d("dragView", "on on done  ....i is not 0   ");
                            rearrangedText=rearrangedText.concat(orderedList.get(i)+"\n");
                        }
                    }
                    Log.d("dragView", "on  done  ....orderedlist text   "+rearrangedText);
                    saveToDB(rearrangedText);
                    break;

            }
        }
    };
}
