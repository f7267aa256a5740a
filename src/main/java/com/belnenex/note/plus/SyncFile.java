package com.belnenex.note.plus;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;

import com.belnenex.note.plus.sync.DatabaseDump;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.DriveResource;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.metadata.CustomPropertyKey;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * FileListTask, getFilesData, the upload callbacks and the update task all read and write the same
 * instance fields, so two passes run on one instance would share their maps and flags. The Context
 * given must be a SyncService for the listing pass and the Play Services uploads, and a
 * NoteConflictAcctivity for UpdatingFileToDrive, because each of these casts it.
 */
public class SyncFile {
    static final  int COMPLETE_AUTHORIZATION_REQUEST_CODE=302;
    Drive driveService;
    /**
     * Properties of the Drive file being handled; FileListTask and UpdatingFileToDrive both
     * overwrite it for each file they visit, so after a loop it holds only the last file's map.
     */
    Map<String,String>folderMap;
    DriveFileProperties driveFileProperties;
    Set<String>deleteList;
    /**
     * Set together with drive_id from the metadata of the most recently created Drive file; being
     * static, both are shared by every SyncFile instance.
     */
    public static DriveId driveID;
    GoogleAccountCredential credential;
    HttpTransport transport;
    JsonFactory jsonFactory ;
    final String[] SCOPES = new String[]{"https://www.googleapis.com/auth/drive.appdata"};
    /**
     * Compared in updateFile as its decimal string with the Drive modifiedTime property, so a
     * value of 1500 matches only the exact string "1500".
     */
    long dateUpdated;
    /**
     * Last timestamp that updateData wrote into a note's dateUpdated column.
     */
    long updatedDate;
    int fileIndex=0;
    /**
     * REST Drive client built by getReadyForUpdate or getFieList; every listing, download and REST
     * update goes through it, so one of those two methods must have run with a non-null account
     * before any of them.
     */
    Drive service;
    /**
     * Drive file name to its modifiedTime property, rebuilt from scratch on each listing pass.
     */
    TreeMap<String,String>modifiedMap;
    /**
     * Note xml name to its version property as a string; it is not cleared between passes, and an
     * entry is replaced whenever the same name is listed again.
     */
    TreeMap<String,String>versionMap;
    List<String>updateFileList;
    Context context;
    String syncFolder;
    public static String drive_id;
    String checkNoteFolder;
    String appName;
    String fileID;
    File directory;
    File[]paths;
    /**
     * Drive file name to its folderName property, which is the id of the note the file belongs to;
     * getFilesData uses it to pick the local folder and checkForXmlVersion to find the Notes row.
     */
    HashMap<String,String>folderHashMap;
    ContentValues contentValues;
    /**
     * Names of Drive files this pass downloads or keeps in step, mapped to their Drive ids; a
     * local file whose name is a key here counts as already on Drive and is not uploaded.
     */
    TreeMap<String,String>driveFileIds;
    /**
     * The one writable connection opened in the constructor and shared by every method and task;
     * UpdatingFileToDrive closes it after a successful conflict upload, so no database work can
     * follow on this instance after that.
     */
    SQLiteDatabase sqlDB;
    Cursor noteCursor;
    FileList fileList;
    HashMap<String,String>conflictList;
    DriveId folderID=null;
    SharedPreferences mSharedPrefs;
    SharedPreferences.Editor editor;
    String TAG = "Sync.MainFile";
    File file;
    /**
     * Static, so the listener set once through setConflictListListener is seen by every instance;
     * each notification checks it for null first.
     */
    static SetConflict conflictListener;
    /**
     * Attachment file name to the fields parsed from its Drive properties; getFilesData builds the
     * Attachments rows from these entries.
     */
    HashMap<String,DriveFileProperties>attachmentFileHashMap;
    List<Attachments>listAttachment=new ArrayList<>();
    List<Note>notesList=new ArrayList<>();
    /**
     * Drives the closing toast: getFilesData sets it true at the start of its downloads, the
     * upload callbacks set it true or false as they finish, and any failure sets it false.
     */
    Boolean synced=false;
    /**
     * Number of regular files found under the sync folder by countFiles, compared with the size of
     * driveFileIds after the uploads are started.
     */
    int nooffiles=0;
    /**
     * Kept as fields so the upload callback in saveFileToDrive can assign them; only image
     * attachments carry real values, other types are sent as 0.
     */
    int attachmentHeight,attachmentWidth;
    /**
     * On success keeps the new folder's DriveId in folderID; on failure folderID keeps its
     * previous value.
     */
    public ResultCallback<DriveFolder.DriveFolderResult> folderCreatedCallback = new ResultCallback<DriveFolder.DriveFolderResult>() {
        @Override
        public void onResult(DriveFolder.DriveFolderResult result) {
            if (!result.getStatus().isSuccess()) {

            } else {
                folderID = result.getDriveFolder().getDriveId();

            }
        }
    };


    public SyncFile(Context context){
            this.context=context;
            contentValues=new ContentValues();
            driveFileIds=new TreeMap<>();
            modifiedMap=new TreeMap<>();
            versionMap=new TreeMap<>();
            updateFileList=new ArrayList<>();
            folderHashMap=new HashMap<>();
       attachmentFileHashMap=new HashMap<>();
            conflictList=new HashMap<>();
            // Opened once per instance; checkForXmlVersion, updateData and exportDb open further
            // short-lived MyDatabase connections of their own.
            sqlDB=new MyDatabase(context).getWritableDatabase();
        syncFolder= Environment.getExternalStorageDirectory().getAbsolutePath();
        checkNoteFolder=Environment.getExternalStorageDirectory().getAbsolutePath()+"/checkNote/";

            appName=context.getResources().getString(R.string.app_name);
            // syncFolder ends with a slash, so later code appends a folderName straight after it:
            // with folderName "12" the note folder is syncFolder + "12".
            syncFolder+="/evernote/";
             directory=new File(syncFolder);
            //creating sync folder if not exists
        file=new File(syncFolder);
        // mkdirs also creates missing parents; its false result is only logged, and a folder that
        // still does not exist later makes listFiles return null.
        if (!file.exists()){
            if (file.mkdirs()){
                Log.d(TAG,"folder created");
            }else {
                Log.d(TAG,"folder not created");
            }
        }
        // The checkNote folder is created here with no result check; nothing else in this class
        // reads it.
        File noteFile=new File(checkNoteFolder);
        if (!noteFile.exists()){
            noteFile.mkdirs();
        }

    }
    /**
     * Keeps a reference to the caller's list, so later changes the caller makes to that list are
     * visible here.
     */
    public void setList(List<Attachments> listAttach){

        listAttachment=listAttach;

    }
    /**
     * Like setList, stores the caller's list itself rather than a copy.
     */
    public void setLis(List<Note> notesList){

        this.notesList=notesList;
        Log.d("setlist","setLis in syncfile    "+ notesList.size());
    }
    /**
     * The ShowMyToast instance is not kept, so whatever it displays must happen in its
     * constructor.
     */
    public void showMessage(String msg){
        ShowMyToast showToast=new ShowMyToast(context,msg);
    }

    /**
     * Builds the REST Drive client for account with the full drive scope but starts no pass; a
     * null account is reported to the SyncService instead, and service then keeps whatever value
     * it had.
     */
    public
    void getReadyForUpdate(String account){
        // The credential is local, so the credential field is left untouched and each call builds
        // a fresh one.
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(
                context, Collections.singleton("https://www.googleapis.com/auth/drive"));
        Log.d("foldercallback","currentAccountName..in getFileList "+account);
        if (account==null){
            ((SyncService)context).connectedToDrive(false);
        }else {
            credential.setSelectedAccountName(account);
            service = new com.google.api.services.drive.Drive.Builder(
                    AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential)
                    .setRootUrl(driveRootUrl())
                    .build();
            Log.d(TAG, "service.../// " + service);
        }
    }
    /**
     * Same client setup as getReadyForUpdate, followed by a listing pass; with a null account no
     * pass starts and the SyncService is told the connection failed.
     */
    public void getFieList(String account){
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(
                context, Collections.singleton("https://www.googleapis.com/auth/drive"));
        Log.d("foldercallback","currentAccountName..in getFileList "+account);
       if (account==null){
           ((SyncService)context).connectedToDrive(false);
       }else {
           credential.setSelectedAccountName(account);
           service = new com.google.api.services.drive.Drive.Builder(
                   AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential)
                   .setRootUrl(driveRootUrl())
                   .build();
           Log.d(TAG, "service " + service);

           // The thread pool executor lets this pass run alongside other AsyncTasks instead of
           // waiting on the default serial queue.
           new FileListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
       }
    }
    /** Drive's root URL: the Java system property noteplus.drive.url when set, else Drive's own. */
    static String driveRootUrl(){
        return System.getProperty("noteplus.drive.url", Drive.DEFAULT_ROOT_URL);
    }
    /** All files of appDataFolder, read in pages of 20 by following nextPageToken. */
    FileList listAppDataFolder() throws IOException {
        // Only id, name, properties and modifiedTime are requested; the properties carry the
        // folderName, version, action and attachment values FileListTask reads.
        Drive.Files.List request=service.files().list().setSpaces("appDataFolder").setFields("nextPageToken, files(id, name,properties,modifiedTime)").setPageSize(20);
        FileList list=request.execute();
        // Later pages are appended to the first page's list and its token advanced: 45 files come
        // back as pages of 20, 20 and 5, and the loop stops when the third page carries no token,
        // leaving one list of 45.
        while (list.getNextPageToken()!=null){
            FileList page=request.setPageToken(list.getNextPageToken()).execute();
            list.getFiles().addAll(page.getFiles());
            list.setNextPageToken(page.getNextPageToken());
        }
        return list;
    }
    /**
     * Static, so the listener is shared by all instances and survives the creation of new ones.
     */
    public static void setConflictListListener(SetConflict setConflict){
        conflictListener=setConflict;
    }
    /**
     * One sync pass run off the main thread: list Drive, apply remote and local deletions,
     * download and import, then upload or version-check the local tree; onPostExecute reports the
     * outcome on the main thread.
     */
    class FileListTask extends AsyncTask<Void, Void, FileList> {

        @Override
        protected FileList doInBackground(Void... params) {

            // A positive value is below the default priority of 0, so this worker yields to the UI
            // thread.
            android.os.Process.setThreadPriority(9);

            Log.d("foldercallback","doInBackground ");

            // Names from an earlier pass must not count as present on Drive in this one, or their
            // local files would never be uploaded.
            if (driveFileIds != null && !driveFileIds.isEmpty()) {
                driveFileIds.clear();
            }

            if (modifiedMap != null && !modifiedMap.isEmpty()) {
                modifiedMap.clear();
            }


            try {

                Log.d("foldercallback","fileList.getFiles(): befor getting files /////");
                 fileList=listAppDataFolder();
                Log.d("foldercallback"," sync file after getting filelist // ..... "+fileList.getFiles().size());
                for (com.google.api.services.drive.model.File file: fileList.getFiles()) {

                    Log.d("foldercallback","fileList.getFiles(): "+fileList.getFiles().size());
                    Log.d("foldercallback","Found file: " + file.getName() + " " + file.getId());

                    // The Drive name without its extension is the database _id: "12.xml" gives
                    // rowId "12" and "5.jpg" gives "5"; a name with no dot is kept whole.
                    String rowId=file.getName();
                    Log.d(TAG,"deleteList:    "+rowId);
                    if (rowId.length()>0 && rowId.contains(".")) {
                        rowId = file.getName().substring(0, file.getName().lastIndexOf("."));
                    }
                     folderMap=file.getProperties();

                    // Files without custom properties never reach driveFileIds, so they are not
                    // downloaded, and a local file of the same name counts as absent from Drive
                    // and gets uploaded again.
                    if (folderMap==null||folderMap.isEmpty()){
                        Log.d("foldercallback","folder map is null..  ");
                    }else {
                        // Recorded for every file that has properties, including ones marked
                        // deleted, so later lookups by name find the owning note.
                        folderHashMap.put(file.getName(),folderMap.get("folderName"));

                        Log.d("gettingid","file foldermap is not... null");
                        // Mark the note, or this one attachment, inactive if the file was deleted on another device
                        if (folderMap.get("action") != null && folderMap.get("action").equals("delete")) {

                            try {
                                ContentValues value=new ContentValues();
                                value.put("status","inactive");
                                Log.d("datainsert","status is inactive   ");

                                // The substring from the last dot keeps the extension with its
                                // dot, here ".xml"; a name with no dot throws, which the catch
                                // below logs before the loop moves on.
                                if (file.getName().substring(file.getName().lastIndexOf(".")).equals(".xml")){

                                    // A count(*) query yields exactly one row, so this branch runs
                                    // whenever the query succeeds, even when Notes is empty.
                                    Cursor mcursor = sqlDB.rawQuery("SELECT count(*) FROM Notes", null);
                                    mcursor.moveToFirst();
                                    if (mcursor.getCount()>0){

                                      // Zero matching rows is not an error; update simply changes
                                      // nothing and the local file is still removed.
                                      sqlDB. update("Notes", value," _id = ?",new String[]{rowId});
                                        // deleting file from internal storage
                                      File  localFile = new File(syncFolder + "/" + folderMap.get("folderName") + "/" + file.getName());
                                        if (localFile.exists()) {
                                            localFile.delete();
                                        }

                                    }

                                }else {
                                    Cursor mcursor = sqlDB.rawQuery("SELECT count(*) FROM Notes", null);
                                    mcursor.moveToFirst();

                                    if (mcursor.getCount()>0){

                                          // The attachment row is matched by its own id taken from
                                          // the file name, while the folder comes from folderName,
                                          // so "5.jpg" of note "12" is removed from syncFolder +
                                          // "/12/attachments/5.jpg".
                                          sqlDB. update("Attachments", value," _id = ?",new String[]{rowId});
                                         // deleting file from internal storage
                                      File  localFile = new File(syncFolder + "/" + folderMap.get("folderName") + "/attachments/"+file.getName());
                                        Log.d("getDir","dltfiledir is   "+localFile.getAbsolutePath());
                                        if (localFile.exists()) {
                                            localFile.delete();
                                        }
                                    }
                                }

                            }catch (Exception e)
                            {
                                // Any failure while applying a deletion is logged and the loop
                                // goes on with the next Drive file.
                                Log.d(TAG, "Exception: " + e);
                            }
                        }else {
                            Log.d("gettingid","file status is active");
                            // A note active on Drive but inactive locally gets action=delete
                            // pushed to Drive so other devices drop it. That file is then left out
                            // of driveFileIds, so it is neither downloaded nor counted. Attachments
                            // carry the note id in folderName, so they follow their note; one
                            // removed on its own (its row inactive here) goes the same way.
                            Cursor mcursor = sqlDB.rawQuery("SELECT * FROM Notes where _id= ?",
                                    new String[]{String.valueOf(folderMap.get("folderName"))});
                           // Here folderName, the owning note's id, selects the Notes row for both
                           // xml and attachment files.
                           Log.d("dltstatus"," ...// getting mcursr   /// ");
                            // No local Notes row means the note is new to this device, so the file
                            // is queued for download.
                            if (mcursor!=null&& mcursor.getCount()>0) {
                                mcursor.moveToNext();

                                Log.d("dltstatus"," ...//      "+mcursor.getString(mcursor.getColumnIndex("status")));
                                // The second test uses rowId, so for "5.jpg" it looks for an
                                // inactive Attachments row with _id "5"; for an xml name it looks
                                // for an attachment whose id equals the note id.
                                if (mcursor.getString(mcursor.getColumnIndex("status")).equals("inactive")
                                        || DatabaseUtils.queryNumEntries(sqlDB, "Attachments", "_id = ? AND status = ?",
                                                new String[]{rowId, "inactive"}) > 0){
                                    // A metadata-only update: the File carries just properties,
                                    // and Drive changes only the keys named, so action becomes
                                    // "delete" and the other properties stay.
                                    com.google.api.services.drive.model.File newContent = new com.google.api.services.drive.model.File();
                                    Map<String, String> map = new HashMap<>();
                                    map.put("action", "delete");
                                    newContent.setProperties(map);

                                    com.google.api.services.drive.model.File updatedFile = service.files().update(file.getId(), newContent).execute();

                                }else {
                                    driveFileIds.put(file.getName(), file.getId());
                                    Log.d("adapterNoteSnippet", " ...//  action dlt set ");
                                }
                            }else {
                                driveFileIds.put(file.getName(), file.getId());
                            }

                        // Recorded even for files just marked for deletion, so modifiedMap can
                        // hold names that are not in driveFileIds.
                        modifiedMap.put(file.getName(), folderMap.get("modifiedTime"));
                            if (file.getName().substring(file.getName().lastIndexOf(".")).equals(".xml")) {
                                versionMap.put(file.getName(), folderMap.get("version"));
                            }
                            else {
                               // A missing or non-numeric attachmenttype, height or width makes
                               // parseInt throw; that is not caught inside the loop, so the whole
                               // pass ends in the outer catch with synced false.
                               int attachmentType=Integer.parseInt(folderMap.get("attachmenttype"));
                               int height=Integer.parseInt(folderMap.get("height"));
                               int width=Integer.parseInt(folderMap.get("width"));
                               // Stored under the Drive file name so getFilesData can build the
                               // Attachments row for the same key.
                               driveFileProperties=new DriveFileProperties(folderMap.get("attachmentkey"),folderMap.get("folderName"),attachmentType,folderMap.get("attachmentpath"),folderMap.get("status"),width,height);
                               attachmentFileHashMap.put(file.getName(),driveFileProperties);
                            }
                            Log.d(TAG, "modifiedMap: " + file.getName() + " " + folderMap.get("modifiedTime"));
                        }

                        Log.d("foldercallback","folder map   getting folder name  " + folderMap.get("folderName")+"    "+file.getName());

                    }

                    Log.d("foldercallback","cursor callback filenme.  " + rowId);
                    Log.d("cursorcallback","folder  cursor callback.....  "+ rowId);
                    if (file.getName().substring(file.getName().lastIndexOf(".")).equals(".xml")){
                        sqlDB.rawQuery("SELECT * FROM Notes where _id= ?", new String[]{rowId});
                    }else {
                        sqlDB.rawQuery("SELECT * FROM Attachments where _id= ?", new String[]{rowId});
                    }
                }

                // deleteList is emptied on each pass when it is set.
                if (deleteList!=null && !deleteList.isEmpty()){
                    Log.d(TAG,"deleteList cleared ");
                    deleteList.clear();
                }
                Log.d(TAG,"internalFile if treemap is empty   "+driveFileIds.isEmpty());
                // Drive holds files to sync, so they are downloaded first and the local tree is
                // then compared against them; the else branch handles an appDataFolder with
                // nothing to sync.
                if (!driveFileIds.isEmpty()) {

                    Log.d("datainsert","tree map is not empty ");
                    if (!directory.exists()) {

                        Log.d(TAG,"internalFiles created");
                        if (directory.mkdirs()) {
                            Log.d(TAG,"directory created");
                        }

                    }
                    // countFiles only adds to nooffiles, so it is reset before counting.
                    nooffiles=0;

                        // Downloads run before the upload scan, so files just fetched are on disk
                        // and, being keys of driveFileIds, are not sent back up.
                        getFilesData(syncFolder);



                        // Top-level entries are note folders; a loose file at this level is passed
                        // over by the isDirectory check.
                        paths=directory.listFiles();
                        for (File path:paths){
                            if (path.isDirectory()){
                                 updateFileOnDrive(path);
                            }
                        }
                        // Counts every regular file below the sync folder, attachments included:
                        // note 12 with 12.xml plus two attachment files adds 3.
                        countFiles(directory);

                    Log.d("foldercallback"," beforecheckin no of files in internal and on drive are     "+nooffiles+"    "+driveFileIds.size());

                    // list() is null when the folder is missing or unreadable. With 7 local files
                    // against 5 names in driveFileIds this branch is taken; it only sets synced
                    // when a top-level name is absent from driveFileIds, as the uploads themselves
                    // were started by updateFileOnDrive.
                    if (directory.list()==null || nooffiles>driveFileIds.size()) {
                        Log.d(TAG,"internalFile if gefilesdata not...  called   ");
                        Log.d("foldercallback","tree map is not empty  and tree map is smaller");
                        File[] paths = directory.listFiles();
                        for (File path : paths) {
                            if (path.isDirectory()) {

                            }
                            if (!driveFileIds.containsKey(path.getName())) {
                                Log.d(TAG,"saveFileToDrive");
                                synced=true;
                            }
                        }
                    }else {
                        Log.d(TAG,"internalFile if gefilesdata called   ");
                        Log.d("foldercallback","tree map is not empty  and tree map is greator");
                    }
                }else {
                    // Nothing on Drive to sync: every note folder is uploaded by createFiles, and
                    // the Play Services callbacks set synced as each upload finishes.
                    Log.d("foldercallback","tree is empty "+syncFolder+"    "+directory.isDirectory());
                    // listFiles is null for a missing folder, which skips the uploads entirely.
                    if (directory.listFiles()!=null && directory.listFiles().length>0){
                           Log.d("datainsert","tree map is empty  and directory is not null");
                        paths=directory.listFiles();
                        for (File path:paths){
                                 createFiles(path);

                        }

                    }
                }

            } catch (UserRecoverableAuthIOException e) {
                // Caught ahead of IOException because it is a subclass of it; the listener gets
                // the intent that lets the user grant Drive access, and the pass counts as not
                // synced.
                Log.d("foldercallback","UserRecoverableAuthIOException    "+e.toString());

                if (conflictListener!=null){
                    conflictListener.getAuthPermission(e.getIntent());
                }
                synced=false;
                e.printStackTrace();

            }catch (IOException e) {
                // Any network or Drive error ends the pass with whatever was already downloaded or
                // uploaded kept.
                Log.d("foldercallback","IOException "+e.toString());
                synced=false;
                e.printStackTrace();
            }catch (Exception e){
                Log.d("foldercallback","exception  ..."+e.toString());
                synced = false;
                e.printStackTrace();
            }
            return fileList;
        }


        /**
         * Runs on the main thread after the pass: the listener redraws its notes, the SyncService
         * stops its animation, and the toast reflects synced as it stands at this moment.
         */
        @Override
        protected void onPostExecute(FileList files) {
            DateFormat format=DateFormat.getDateTimeInstance();
            String upDate=format.format(new Date());

            Log.d("foldercallback","in post execute ");

            // The listener refreshes its notes whether the pass succeeded or not.
            if (conflictListener!=null){
                Log.d("gettingid","in post execute   update all notes callled");
                conflictListener.updateAllNotes();
            }
            ((SyncService)context).stopAnimation();

            if (synced){
                showMessage("Notes synced successfully");

            }
            else {
                showMessage("All files are not synced");
            }
        }
    }


    /**
     * On success the new folder is only logged; no state of this class changes in either branch.
     */
    private final ResultCallback<DriveFolder.DriveFolderResult> folderCallback=
            new ResultCallback<DriveFolder.DriveFolderResult>() {
                @Override
                public void onResult(@NonNull DriveFolder.DriveFolderResult driveFolderResult) {
                    if (!driveFolderResult.getStatus().isSuccess()) {
                        Log.d("foldercallback","folder is not created  in callback ");

                    } else {

                        DriveFolder driveFolder= driveFolderResult.getDriveFolder().getDriveId().asDriveFolder();
                        Log.d("foldercallback","foldercreated ..in callback "+driveFolder.getDriveId()+"    "+driveFolderResult.getDriveFolder()+"   "+driveFolder.getMetadata(getGoogleApiClient()));


                        if (fileIndex<=paths.length){
                        }

                    }
                }


            };
    /**
     * Downloads every file named in driveFileIds that is missing locally and imports it: note xml
     * into Notes through importDB, attachments into Attachments with the properties from
     * attachmentFileHashMap. The folderPah argument is not read; paths are built from syncFolder
     * and folderHashMap.
     */
    public
    void getFilesData(String folderPah){
        File checkDir;
        // A failed file sets synced to false, and no later file sets it back.
        synced=true;
        for(String key : driveFileIds.keySet()) {
            Log.d("foldercallback", "new internal file creating.... //  " + key+"   "+key.substring(key.lastIndexOf(".")).equals(".xml")+"   ////"+folderHashMap.get(key));
            // With syncFolder ending in a slash, key "5.jpg" whose folderName is "12" resolves to
            // syncFolder + "12", and the attachment then lands in its attachments subfolder.
            checkDir = new File(syncFolder+folderHashMap.get(key));
            if (!checkDir.exists()){
                Log.d("foldercallback", "new internal file creating.... // sync dir not exist");
                checkDir.mkdirs();
            }

            try {
                // Files are split by extension: only ".xml" names are notes, everything else is
                // handled as an attachment.
                if (key.substring(key.lastIndexOf(".")).equals(".xml")) {

                    File writefile = new File(checkDir.getPath() + "/" + key);

                    // Checking for existing file in internal storage
                    if (!writefile.exists()) {
                        Log.d(TAG, "new internal file creating");
                        Log.d(TAG, "new internal file list updated  ./// ");
                        Log.d(TAG, "new internal file list updated   ");
                        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                        Log.d(TAG, "new internal file list updated  ... ");
                        // The whole file is buffered in memory before it is written to disk. The
                        // file is created only after the download, so a failed one leaves no empty
                        // file behind and is tried again on the next pass.
                        service.files().get(driveFileIds.get(key)).executeMediaAndDownloadTo(buffer);
                        writefile.createNewFile();
                        Log.d(TAG, "new internal file created after download to outstream");
                        java.io.FileOutputStream outputStream = new FileOutputStream(writefile);
                        buffer.writeTo(outputStream);
                        outputStream.close();

                        // The new xml is imported right away so its note row exists before any
                        // attachment rows that point at it.
                        importDB(sqlDB, null, writefile.getPath(), folderHashMap.get(key));
                        Log.d(TAG, "new internal file created");
                        Log.d("foldercallback", "new internal file creating.... // xml created ");
                    } else {

                        if (!dbHasData(sqlDB, "Attachments", "noteID", folderHashMap.get(key))){

                        }

                        // An xml already on disk is imported again, so its Notes row is
                        // re-upserted from the local copy on every pass.
                        importDB(sqlDB, null, writefile.getPath(), folderHashMap.get(key));
                        Log.d("foldercallback", "new internal file creating.... // xml already exist ");
                    }

                } else {
                    File writefile;
                    // Attachments sit one level below the note folder, which is how
                    // updateFileOnDrive and createFiles tell them apart from note xml.
                    File attachDir=new File(checkDir+"/attachments/");
                    if (!attachDir.exists()){
                        Log.d("foldercallback", "new internal file creating..attach dir not exist");
                        attachDir.mkdirs();
                    }
                    // Creating file inside directory
                    writefile = new File(attachDir.getPath() + "/" + key);

                    // Checking for existing file in internal storage
                    if (!writefile.exists()) {
                        Log.d(TAG, "new internal file creating");
                        Log.d(TAG, "new internal file list updated  ./// ");
                        Log.d(TAG, "new internal file list updated   ");
                        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                        Log.d(TAG, "new internal file list updated  ... ");
                        service.files().get(driveFileIds.get(key)).executeMediaAndDownloadTo(buffer);
                        writefile.createNewFile();
                        Log.d(TAG, "new internal file created after download to outstream");
                        java.io.FileOutputStream outputStream = new FileOutputStream(writefile);
                        buffer.writeTo(outputStream);
                        outputStream.close();

                        ContentValues contentValues=new ContentValues();
                        // Every non-xml key in driveFileIds got its attachmentFileHashMap entry in
                        // the same listing pass, so get(key) is non-null here.
                        contentValues.put("_id",attachmentFileHashMap.get(key).getId());
                        contentValues.put("noteID",attachmentFileHashMap.get(key).getNoteId());
                        // The attachment column gets this device's local path, not the
                        // attachmentpath value carried in the Drive properties.
                        contentValues.put("attachment",writefile.getPath());
                        contentValues.put("attachmentType",attachmentFileHashMap.get(key).getAttachmentType());
                        contentValues.put("status","active");
                        contentValues.put("height",attachmentFileHashMap.get(key).getHeight());
                        contentValues.put("width",attachmentFileHashMap.get(key).getWidth());
                        Log.d("adapterNoteSnippet", "while dowloading   "+attachmentFileHashMap.get(key).getHeight()+"   "+attachmentFileHashMap.get(key).getWidth());
                        // The check is by the attachment's _id: a new attachment row is inserted,
                        // an existing one updated.
                        if (!dbHasData(sqlDB, "Attachments", "_id", attachmentFileHashMap.get(key).getId())) {

                            long value = sqlDB.insert("Attachments",null, contentValues);
                        }else{
                            int count = sqlDB.update("Attachments", contentValues, "_id = ?", new String[]{String.valueOf(attachmentFileHashMap.get(key).getId())});

                        }
                        Log.d(TAG, "new internal file created");
                        Log.d("foldercallback", "new internal file creating attachment created ");
                    } else {
                        // An attachment already on disk still has its row written from the Drive
                        // properties, so a row removed locally but still on Drive comes back as
                        // active.
                        ContentValues contentValues=new ContentValues();
                        contentValues.put("_id",attachmentFileHashMap.get(key).getId());
                        contentValues.put("noteID",attachmentFileHashMap.get(key).getNoteId());
                        contentValues.put("attachment",writefile.getPath());
                        contentValues.put("attachmentType",attachmentFileHashMap.get(key).getAttachmentType());
                        contentValues.put("status","active");
                        contentValues.put("height",attachmentFileHashMap.get(key).getHeight());
                        contentValues.put("width",attachmentFileHashMap.get(key).getWidth());

                        if (!dbHasData(sqlDB, "Attachments", "_id", attachmentFileHashMap.get(key).getId())) {

                            long value = sqlDB.insert("Attachments",null, contentValues);
                        }else{
                            int count = sqlDB.update("Attachments", contentValues, "_id = ?", new String[]{String.valueOf(attachmentFileHashMap.get(key).getId())});

                        }
                        Log.d("foldercallback", "new internal file creating.... // attachment already exist  ");
                    }


                }
            }catch (UserRecoverableAuthIOException e) {
                // Each key has its own try, so a failure on one file marks synced false and the
                // loop continues with the next key.
                Log.d(TAG,"UserRecoverableAuthIOException ");
                synced=false;
            } catch (IOException e) {
                synced=false;
                Log.d(TAG,"IOException... "+ e);
                e.printStackTrace();
            }

        }
    }
    /**
     * Downloads the Drive file whose name matches writefile into memory; returns null, with synced
     * set false, after an auth or IO failure. A name absent from driveFileIds passes a null id to
     * the request.
     */
    public ByteArrayOutputStream getOutputSteam(File writefile) {
        ByteArrayOutputStream buffer=null;
        try {
          buffer=new ByteArrayOutputStream();
            service.files().get(driveFileIds.get(writefile.getName())).executeMediaAndDownloadTo(buffer);

           return buffer;

        }catch (UserRecoverableAuthIOException e) {
            Log.d(TAG,"UserRecoverableAuthIOException ");
            synced=false;
        } catch (IOException e) {
            synced=false;
            Log.d(TAG,"IOException "+e);
            e.printStackTrace();
        }


        return null;
    }

    /**
     * Compares the note's dateUpdated with the modifiedTime recorded for this name on Drive.
     * isSync returns false, so the second branch runs: differing times save the Drive copy as a
     * new file and record its name, equal times stamp the note through updateData.
     */
    public
    void updateFile(File file){
        Log.d(TAG, "updateFile: " + file.getName());
        String modified=modifiedMap.get(file.getName());
        Log.d(TAG, "modified "+modified);
        if (isSync(file)){
            if (!String.valueOf(dateUpdated).equals(modified)){
                try {
                    ByteArrayOutputStream outputData=getOutputSteam(file);
                    Log.d(TAG, "outputData "+outputData);
                    if (outputData!=null){
                        java.io.FileOutputStream writeStream=new java.io.FileOutputStream(file.getPath());
                        outputData.writeTo(writeStream);
                        updateFileList.add(file.getName());

                    }

                } catch (IOException e) {
                    Log.d(TAG, "IOException: " + e);
                    e.printStackTrace();
                }
            }else {
                Log.d(TAG, "token equal");
            }
        }else {
            Log.d(TAG, "not synced "+ dateUpdated);
            Log.d(TAG, "modified "+modified);
            if (!String.valueOf(dateUpdated).equals(modified)){
                Log.d(TAG, "Conflict");
                // The copy is named only by the current milliseconds, with no extension, directly
                // in syncFolder beside the note folders.
                File newFile=new File(syncFolder+System.currentTimeMillis());
                try
                {
                    if (!newFile.exists()){
                        Log.d(TAG, "create new file ");
                        newFile.createNewFile();
                        ByteArrayOutputStream outputData=getOutputSteam(file);
                        if (outputData!=null){
                            java.io.FileOutputStream writeStream=new java.io.FileOutputStream(newFile);
                            outputData.writeTo(writeStream);
                            updateFileList.add(newFile.getName());

                        }

                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }else {
                // updateData derives the note id from the file name, so "12.xml" stamps note 12.
                if (updateData(file.getName())){
                }
            }
        }

    }
    /**
     * Returns false for every file, so updateFile never takes its first branch.
     */
    Boolean isSync(File syncFile)
    {

        return false;
    }
    /**
     * Recurses into each subfolder and adds to nooffiles, which callers must reset first;
     * listFiles on a missing folder returns null and the loop then throws.
     */
    public void countFiles(File directory){
        File[] fList=directory.listFiles();
        for (File file:fList){
            if (file.isFile()){
                nooffiles++;
            }else if (file.isDirectory()){
                countFiles(file);
            }
        }
    }
    /**
     * For one note folder, named by the note id: loose files are note xml, uploaded when Drive
     * lacks them or version-checked when present; files inside subfolders are attachments,
     * uploaded when Drive lacks them. Attachments already on Drive are left as they are.
     */
    void updateFileOnDrive(File directory){
        if (directory.isDirectory()) {
            File[] paths = directory.listFiles();

            for (File f : paths) {
                if (f.isDirectory()){
                    File[]attachpaths=f.listFiles();
                    for (File attachFile:attachpaths){
                        if (!driveFileIds.containsKey(attachFile.getName())) {
                            Log.d("foldercallback", "in updateFileOnDrive    .in attachmentd  " + f.getName() + "   " + f.isDirectory());
                            // The folder name, the note id, becomes the folderName property, which
                            // is how other devices file the attachment under its note.
                            saveFileToDrive(attachFile, getMimeType(attachFile.getName()),directory.getName(),false);
                        }else {
                            Log.d("folderfcallback", "in updateFileOnDrive  .in attachment  " + f.getName() + "   " + f.isDirectory());
                        }
                    }
                }else
                if (!driveFileIds.containsKey(f.getName())) {
                    Log.d("foldercallback", "in updatefile ondrive   " + f.getName() + "   " + f.isDirectory());
                    saveFileToDrive(f, getMimeType(f.getName()),directory.getName(),true);
                }else {
                    // Non-xml files at this level that Drive already has are left alone; only xml
                    // goes through the version check.
                    if (f.getName().substring(f.getName().lastIndexOf(".")).equals(".xml")) {
                        Log.d("lastmodified", "xml exist");
                        checkForXmlVersion(directory, f);
                    }
                    Log.d("lastmodified", "xml ezxist check...  tree has child in xml  " + f.getName()+"    "+  f.getName().substring(f.getName().lastIndexOf(".")));
                }
            }
        }else {
            Log.d("foldercallback","in child directory  .... .????creating file    ");
        }
    }


    /**
     * Chooses between three outcomes by version. With Drive at 4 and the database at 3, a locally
     * edited note (editstate 1) is a conflict and the Drive copy is set aside; an unedited note is
     * overwritten from Drive and re-imported. With Drive at 3 and the database at 3 or higher, a
     * locally edited note is uploaded with the version raised.
     */
    public void checkForXmlVersion(File directory, File child) {

        Log.d("lastmodified","last modified times are");


        // The note id comes from the Drive folderName property, while the conflict and upload
        // calls use the folder name on disk; both are the note id.
        String child_id=folderHashMap.get(child.getName());

        // A separate connection used only for this lookup and closed before returning.
        SQLiteDatabase sqLiteDatabase=new MyDatabase(context).getWritableDatabase();
        Cursor cursor=sqLiteDatabase.rawQuery("SELECT * FROM Notes where _id= ?", new String[]{String.valueOf(child_id)});

        if (cursor!=null && cursor.getCount()>0){
            Log.d("datainsert","in check for xml count   "+cursor.getCount());
            cursor.moveToNext();

            Log.d("lastmodified","last modified times are   "+modifiedMap.get(child.getName())+"    "+cursor.getString(cursor.getColumnIndex("lastModified")));

            int dbVersion=cursor.getInt(cursor.getColumnIndex("version"));
            // A missing version property throws here; the exception reaches the caller's try,
            // which in FileListTask ends the whole pass.
            int driveVersion=Integer.parseInt(versionMap.get(child.getName()));
            Log.d("lastmodified","ldriverVersion and db version are "+driveVersion+"   "+dbVersion+"      "+Integer.parseInt(versionMap.get(child.getName())));

            Log.d("lastmodified","ldriverVersion if not edited   "+cursor.getInt(cursor.getColumnIndex("editstate"))+"  "+child_id+"   "+child.getName());

            if (driveVersion>dbVersion){

                // Note was edited locally and on Drive: keep the Drive copy aside for conflict resolution
                if (cursor.getInt(cursor.getColumnIndex("editstate"))==1){
                       // The shared contentValues field may still hold keys from an earlier use,
                       // so it is cleared before issync is set.
                       contentValues.clear();
                       contentValues.put("issync",2);
                       sqlDB.update("Notes",contentValues,"_id = ?",new String[]{String.valueOf(child_id)});
                       // Status 2 tells the listener the note has a Drive copy waiting for the
                       // user to choose.
                       if (conflictListener!=null){
                           conflictListener.setConflict(directory.getName(),2,null);
                       }
                    // The Drive copy is kept in the newNote folder under the same file name,
                    // replacing any copy left from an earlier conflict on that note.
                    String newNoteFolder= Environment.getExternalStorageDirectory().getAbsolutePath()+"/newNote/";

                    File syndir=new File(newNoteFolder);
                    File newFile=new File(newNoteFolder+"/"+child.getName());
                    if (!syndir.exists()){
                        syndir.mkdirs();
                    }else {
                        if (newFile.exists()){
                            newFile.delete();
                        }

                    }

                    // After the delete above, or a freshly created folder, the file is absent, so
                    // this download runs every time a conflict is found.
                    if (!newFile.exists()) {
                        Log.d("lastmodified", "new internal file creating");
                        try {
                            newFile.createNewFile();

                            Log.d("lastmodified", "new internal file list updated  ./// ");


                            Log.d("lastmodified", "new internal file list updated   ");

                            java.io.ByteArrayOutputStream outputStream = new java.io.ByteArrayOutputStream();
                            Log.d("lastmodified", "new internal file list updated  ... ");
                            service.files().get(driveFileIds.get(child.getName())).executeMediaAndDownloadTo(outputStream);
                            Log.d("lastmodified", "new internal file created after download to outstream");

                            java.io.FileOutputStream fos = new java.io.FileOutputStream(newFile);
                            outputStream.writeTo(fos);
                            fos.close();

                        } catch (IOException e) {
                            Log.d("lastmodified","conflict occered exception io     "+e.toString());
                        }


                    }
                    Log.d("lastmodified","conflict occered   "+conflictList.size());
                }else {
                    try {
                        Log.d("lastmodified","conflict not occered ...updating internal xml ");
                        java.io.ByteArrayOutputStream outputStream = new java.io.ByteArrayOutputStream();
                        Log.d(TAG, "new internal file list updated  ... ");
                        service.files().get(driveFileIds.get(child.getName())).executeMediaAndDownloadTo(outputStream);
                        Log.d(TAG, "new internal file created after download to outstream");

                        // Overwrites the local xml with the Drive copy; importDB then upserts the
                        // row, which brings the Drive version into the database.
                        java.io.FileOutputStream fos = new java.io.FileOutputStream(child);

                        outputStream.writeTo(fos);
                        fos.close();

                        importDB(sqlDB, null, child.getPath(), directory.getName());

                        Log.d("lastmodified","conflict not occered else  ");

                    } catch (IOException e) {
                        Log.d("lastmodified","conflict not occerd io exceptio    "+e.toString());

                    }
                }
            }else {
                // Drive is not newer; an unedited note needs nothing, an edited one is pushed up
                // with the version raised.
                if (cursor.getInt(cursor.getColumnIndex("editstate"))==1){
                    Log.d("lastmodified","conflict else versions are equal   "+driveVersion+"   "+dbVersion);

                    updatetoDrive(child,directory,null);

                }
            }
        }
        sqLiteDatabase.close();
    }
    //Method check in DB if any element exists before inserting to prevent duplicate entires
    public boolean dbHasData(SQLiteDatabase sqlDB, String searchTable, String searchColumn, String searchKey){
        // Table and column are concatenated into the SQL and only the key is bound, so callers
        // pass fixed names; any matching row returns true, and an empty result makes moveToFirst
        // false.
        String query = "Select * from " + searchTable + " where " + searchColumn + " = ?";
        Cursor cursor = sqlDB.rawQuery(query, new String[]{searchKey});
        boolean hasData = cursor.moveToFirst(); //If it has data then cursor moves to first item
        cursor.close();
        return hasData;
    }
    /**
     * Parses a note xml and upserts each entry into Notes by _id. notebookID holds a Notebooks
     * _id ("222" is the default notebook); an id with no Notebooks row gets a row with that _id,
     * named by the id, as the xml carries no notebook name.
     */
    public void importDB(SQLiteDatabase db,Uri filechooser,String fileName,String name){
        Log.d("datainsert", "in importdp   "+fileName+"         "+name);
        XMLParser xmlParser=new XMLParser();
        try{
            File file = new File(fileName);
            // A missing file is only logged; the caller gets no signal that nothing was imported.
            if (file.exists()){
                Log.d(TAG,"file exist ");
                FileInputStream fileInputStream = new FileInputStream(file);
                List<XMLParserObject> rows = xmlParser.parse(fileInputStream );
                // A null result from the parser means the xml could not be read; nothing is
                // imported from it.
                if (rows==null)
                {
                    Log.d(TAG,"Corrupted ");
                }
                else {
                    Log.d("datainsert","in importdp posts size   "+rows);
                    for (XMLParserObject row : rows) {
                        Log.d("datainsert","in importdp posts size   "+rows.size());
                        String id=null;
                        Log.d(TAG,"id: "+id);
                        ContentValues values = new ContentValues();
                        values.put("_id", row.getId());
                        values.put("name", row.getName());
                        values.put("description", row.getDescription());
                        values.put("lastModified", row.getLastmodified());
                        values.put("dateCreated", row.getDateCreated());
                        values.put("notebookID", row.getNootebookId());
                        values.put("tagId", row.getTagId());
                        values.put("reminder", row.getReminder());
                        values.put("NoteAlarmId", row.getNoteAlarmId());
                        values.put("status", row.getStatus());
                        values.put("version", row.getVersion());
                        values.put("editstate", row.getEditState());
                        values.put("issync", row.getSyncValue());
                        Log.d("lastmodified","editstate of downloaded xml    "+row.getEditState());
                         long t=System.currentTimeMillis();
                        Log.i("date", "t save = "+t);

                        Log.d("datainsert", "data before try!!!   " + row.getId());
                        try {
                            // Upsert by _id: a new note row is inserted, an existing one has every
                            // column overwritten with the values from the xml.
                            if (!dbHasData(db, "Notes", "_id", row.getId())) {
                                long value = db.insert("Notes", null, values);

                                if (value > 0) {
                                    Log.d("datainsert", "data in in db......//");
                                }

                                Log.d("datainsert", "data inserted in db//");


                            } else {
                                long x = db.update("Notes", values, " _id = ?", new String[]{String.valueOf(row.getId())});

                                if (x > 0) {
                                    Log.d("datainsert", "data updated...in/// db");
                                }
                                Log.d("datainsert", "data up in db///!!");
                            }

                            Log.d("isnotebook", "notebook name      "+row.getNootebookId());

                            // equalsIgnoreCase is called on the notebook id, so an entry without
                            // one throws; the catch below only covers constraint errors, so that
                            // ends the import.
                            if (row.getNootebookId().equalsIgnoreCase("222")){

                            }else {
                                if (!dbHasData(db, "Notebooks", "_id", row.getNootebookId())) {
                                    Log.d("isnotebook", "notebook doesnot exist    ");
                                    values.clear();
                                    values.put("_id", row.getNootebookId());
                                    values.put("name", row.getNootebookId());
                                    values.put("numberOfNotes", 0);
                                    values.put("selected", 0);
                                    db.insert("Notebooks", null, values);
                                }else {
                                    Log.d("isnotebook","notebook already exist    ");
                                }
                            }

                        } catch(SQLiteConstraintException sql){
                            // A constraint failure skips just this entry; the remaining entries
                            // are still imported.
                            Log.d("datainsert","data updated...in db  "+sql.toString());
                            sql.printStackTrace();
                        }
                    }

                }
            }else
            {
                Log.d("datainsert","XML file not found ");
            }

        }catch (IOException e){
            Log.d("MainActivtiy","import error "+e);
            e.printStackTrace();

        }
    }
    /**
     * Sets dateUpdated to now on the note whose id is the file name without extension, using its
     * own connection; returns true only when a row changed.
     */
    public boolean updateData(String updateFile) {
        Log.d(TAG,"updateData: "+updateFile);
        // "12.xml" gives "12"; a name with no dot makes substring throw here, outside the try.
        String noteId=updateFile.substring(0,updateFile.lastIndexOf("."));
        SQLiteDatabase sqLiteDatabase = new MyDatabase(context).getWritableDatabase();
        int x = 0;
        try {
            ContentValues values = new ContentValues();
            values.clear();

            updatedDate=System.currentTimeMillis();
            values.put("dateUpdated", updatedDate);
            x = sqLiteDatabase.update("Notes", values, "_id = ?", new String[]{noteId});
        } catch (Exception e) {
            Log.d(TAG,"Exception: "+ e);
        }
        sqLiteDatabase.close();
        // Any exception leaves x at 0, so a failed update and a missing note both return false.
        if (x > 0) {
            return true;
        } else {
            return false;
        }

    }
    /**
     * For a note xml returns its Notes.lastModified as text; for an attachment, or a note with no
     * row, it returns the current milliseconds. This value becomes the modifiedTime property on
     * upload.
     */
    public String getUpdatedDate(File file,String folderName) {
        if (file.getName().substring(file.getName().lastIndexOf(".")).equals(".xml")){

            // The cursor is kept in the noteCursor field and is moved before the count check,
            // which is harmless because an empty cursor just fails the check.
            noteCursor = sqlDB.rawQuery("SELECT * FROM Notes where _id= ?", new String[]{String.valueOf(folderName)});
            noteCursor.moveToNext();

            if (noteCursor!=null&&noteCursor.getCount()>0){
                return noteCursor.getString(noteCursor.getColumnIndex("lastModified"));
            }
        }

        return System.currentTimeMillis()+"";

    }
    /**
     * Pushes a locally edited note xml back over its Drive file. With a file_id the work goes to
     * UpdatingFileToDrive, which needs a NoteConflictAcctivity context; without one it runs here
     * on the calling thread, raising the version, resetting editstate, uploading, and reporting
     * the status to the listener.
     */
    public void updatetoDrive(File updateFile,File directory,String file_id){

        Log.d("lastmodified","in updateTodrive  "+updateFile+"  "+directory+"   "+file_id);
        Log.d("lastmodified","in updateTodrive paths are  "+updateFile.getAbsolutePath()+"  "+directory.getAbsolutePath());
        Log.d(TAG,"updatetoDrive: "+ updateFile.getName());

        try {
            // FileContent reads the file when the request executes, so the upload carries what is
            // on disk after exportDb has run.
            FileContent mediaContent = new FileContent("text/xml", new File(updateFile.getPath()));


            com.google.api.services.drive.model.File newContent = new com.google.api.services.drive.model.File();


            newContent.setTrashed(true);

            Map<String, String> map = new HashMap<>();

            long lastModified = System.currentTimeMillis();

            if (file_id!=null){
                new UpdatingFileToDrive(newContent,mediaContent,file_id,updateFile).execute();

            }else {

                // The Drive version plus one: a versionMap entry of "3" gives 4, written both to
                // the Notes row and to the Drive properties, so both sides match after the upload.
                int version = Integer.parseInt(versionMap.get(updateFile.getName())) + 1;

               map.put("modifiedTime", "" + lastModified);
                map.put("version", Integer.toString(version));
                newContent.setProperties(map);

                ContentValues values1 = new ContentValues();
                values1.clear();
                values1.put("editstate",0);
                values1.put("version",version);
                values1.put("lastModified",lastModified);
                // The folder name is the note id, so it selects the Notes row directly.
                sqlDB.update("Notes",values1,"_id = ?",new String[]{directory.getName()});

                exportDb("Notes",false,directory.getName());

                Log.d("lastmodified","in update to drive//..// ");
                // The Drive id is found by file name in driveFileIds, so this path needs the
                // listing pass to have run for this name.
                com.google.api.services.drive.model.File updatedFile = service.files().update(driveFileIds.get(updateFile.getName()), newContent, mediaContent).execute();
                Log.d("lastmodified","in update to drive//..updatedfile is...    "+updatedFile);
                if (updatedFile!=null){

                    ContentValues value=new ContentValues();
                    value.clear();
                    value.put("issync",0);
                    sqlDB.update("Notes",value," _id = ?",new String[]{directory.getName()});
                    // issync was just set to 0, so this check passes for the note itself unless
                    // that update failed; what remains decides between status 1 and 0 through the
                    // attachments.
                    Cursor cursor=sqlDB.rawQuery("SELECT * FROM Notes where _id= ?",new String[]{directory.getName()});
                    if (cursor!=null && cursor.getCount()>0){
                        cursor.moveToNext();
                        if (cursor.getInt(cursor.getColumnIndex("issync"))!=0){
                            Log.d("conflictstatus","conflic status return in utd in in notestable   ");
                            if (conflictListener!=null){
                                conflictListener.setConflict(directory.getName(),1,null);
                            }
                            return;

                        }
                    }
                    // Any attachment of the note with a nonzero issync keeps the note at status 1,
                    // the not-fully-synced state.
                    cursor=sqlDB.rawQuery("SELECT * FROM Attachments where noteID= ?",new String[]{directory.getName()});

                    if (cursor!=null && cursor.getCount()>0){
                        while (cursor.moveToNext()){
                            if (cursor.getInt(cursor.getColumnIndex("issync"))!=0){
                                Log.d("conflictstatus","conflic status return in utd in count   ");
                                if (conflictListener!=null){
                                    conflictListener.setConflict(directory.getName(),1,null);
                                }
                                return;
                            }
                        }
                    }
                    Log.d("conflictstatus","conflic status syn called in updateto drive  ");
                    // Status 0 is sent only when the note and all its attachments have issync 0.
                    if (conflictListener!=null){
                        conflictListener.setConflict(directory.getName(),0,null);

                    }

                }
                Log.d("lastmodified","in update to drive//..updated to drive...   "+updatedFile);
            }
            // On the file_id path this is set as soon as the task is started, before its upload
            // has finished.
            synced=true;

        } catch (IOException e) {
            Log.d(TAG, "error1 "+ e);
            Log.d("lastmodified","in updaate file to drive exception caught      "+e.toString());
            synced=false;
        }

    }
    // saving a file to google drive
        public void saveFileToDrive(final File newDrivefile, final String mimeType, final String foldername, final boolean isXMl){
           // Uploads one new file through Play Services: new contents are requested, the file's
           // bytes copied in, custom properties attached, and the file created in the app folder.
           // The work runs in the result callback, after this method has returned.
           Log.d(TAG,"saveFileToDrive "+newDrivefile.getName());
        com.google.android.gms.drive.Drive.DriveApi.newDriveContents(getGoogleApiClient())
                .setResultCallback(new ResultCallback<DriveApi.DriveContentsResult>() {
                    @Override
                    public void onResult(DriveApi.DriveContentsResult result) {
                        if (result==null || result.getDriveContents() == null) {
                            synced=false;
                            Log.d(TAG,"in savetodrive result is null ");
                            return;
                        }
                        ContentValues values=new ContentValues();

                        // For a note the row is reset to version 1 and editstate 0 and exported
                        // before the contents status is checked, so this happens even when the
                        // contents request failed.
                        if (isXMl){
                            values.put("editstate",0);
                            values.put("version",1);
                            sqlDB.update("Notes",values,"_id = ?",new String[]{String.valueOf(foldername)});
                            Log.d("foldercallback","version and status beforr......");
                            exportDb("Notes",false,foldername);
                            Cursor cursor=sqlDB.rawQuery("SELECT * FROM Notes where _id= ?",new String[]{String.valueOf(foldername)});

                            Log.d("foldercallback","version and status updated in save file to drive");
                        }else {
                            values.put("issync","true");
                        }



                        if(!result.getStatus().isSuccess()) {
                            synced=false;
                            Log.i(TAG, "Failed to create new contents.");
                            return;
                        }
                        else{

                            if (newDrivefile.isDirectory()){
                                newDrivefile.listFiles();
                            }
                            OutputStream outputStream = result.getDriveContents().getOutputStream();
                            // The whole file is read into memory and then written to the Drive
                            // contents in one piece; the input stream is closed by the
                            // try-with-resources.
                            try (FileInputStream fis = new FileInputStream(newDrivefile.getPath())) {
                                Log.d(TAG,"in savetodrive writing file.... ");
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                byte[] buf = new byte[1024];
                                int n;
                                while (-1 != (n = fis.read(buf)))
                                    baos.write(buf, 0, n);
                                outputStream.write(baos.toByteArray());
                                outputStream.close();
                                Log.d(TAG,"in savetodrive written to drive ");
                            } catch (FileNotFoundException e) {
                                synced=false;
                            } catch (IOException e) {
                                synced=false;
                            }

                            // Public custom properties are what the REST listing in FileListTask
                            // reads back through getProperties(), so the keys written here and
                            // the names read there must stay identical.
                            final CustomPropertyKey actionProperty = new CustomPropertyKey("action", CustomPropertyKey.PUBLIC);
                            final CustomPropertyKey updateProperty = new CustomPropertyKey("modifiedTime", CustomPropertyKey.PUBLIC);
                            final CustomPropertyKey createProperty = new CustomPropertyKey("createTime", CustomPropertyKey.PUBLIC);
                            final CustomPropertyKey syncedProperty = new CustomPropertyKey("synced", CustomPropertyKey.PUBLIC);
                            final CustomPropertyKey folderName = new CustomPropertyKey("folderName", CustomPropertyKey.PUBLIC);
                            final CustomPropertyKey version = new CustomPropertyKey("version", CustomPropertyKey.PUBLIC);
                            final CustomPropertyKey editstate = new CustomPropertyKey("editstate", CustomPropertyKey.PUBLIC);
                            final CustomPropertyKey attachheight = new CustomPropertyKey("height", CustomPropertyKey.PUBLIC);
                            final CustomPropertyKey attachwidth = new CustomPropertyKey("width", CustomPropertyKey.PUBLIC);
                            final CustomPropertyKey attachmentidKey = new CustomPropertyKey("attachmentkey", CustomPropertyKey.PUBLIC);
                            final CustomPropertyKey attachmentpathKey = new CustomPropertyKey("attachmentpath", CustomPropertyKey.PUBLIC);
                            final CustomPropertyKey statusKey = new CustomPropertyKey("status", CustomPropertyKey.PUBLIC);
                            final CustomPropertyKey attachmenttypeKey = new CustomPropertyKey("attachmenttype", CustomPropertyKey.PUBLIC);

                            MetadataChangeSet metaData = null;

                            // Notes use their lastModified value; attachments send the current
                            // time.
                            String updateDate = getUpdatedDate(newDrivefile,foldername)+"";

                            if (isXMl){
                                Log.d("datainsert","foldername in savefile to drive "+foldername);
                                metaData = new MetadataChangeSet.Builder()
                                        .setCustomProperty(actionProperty, "alive")
                                        .setCustomProperty(updateProperty, updateDate)
                                        .setCustomProperty(createProperty, System.currentTimeMillis()+"")
                                        .setCustomProperty(syncedProperty, "1")
                                        .setCustomProperty(version,"1")
                                        .setCustomProperty(statusKey,"0")
                                        .setCustomProperty(editstate,"0")
                                        .setCustomProperty(folderName,foldername)
                                        .setTitle(newDrivefile.getName())
                                        .setMimeType(mimeType)
                                        .build();
                            }else {

                                    // The attachment id is the file name without extension, so
                                    // "5.jpg" looks up the Attachments row with _id "5".
                                    String attach_id = newDrivefile.getName().substring(0, newDrivefile.getName().lastIndexOf("."));
                                    Log.d("foldercallback","file  attach_id is    "+attach_id);
                                    Cursor cursor = sqlDB.rawQuery("SELECT * FROM Attachments where _id= ?", new String[]{attach_id});
                                // With no matching Attachments row metaData stays null, and the
                                // file is then not created on Drive.
                                if (cursor!=null&& cursor.getCount()>0){
                                    cursor.moveToNext();
                                    int attachmentType=cursor.getInt(cursor.getColumnIndex("attachmentType"));
                                    // Only images send real dimensions; other types send 0 and 0,
                                    // which FileListTask parses back.
                                    if (attachmentType==Constants.IMAGE) {
                                        attachmentHeight = cursor.getInt(cursor.getColumnIndex("height"));
                                        attachmentWidth = cursor.getInt(cursor.getColumnIndex("width"));
                                    }else {
                                        attachmentHeight=0;
                                        attachmentWidth=0;
                                    }
                                    Log.d("adapterNoteSnippet","on bind view ..  attachment height while uploading   "+attachmentHeight+"   "+attachmentWidth);
                                    metaData = new MetadataChangeSet.Builder()
                                            .setCustomProperty(actionProperty, "alive")
                                            .setCustomProperty(updateProperty, updateDate)
                                            .setCustomProperty(createProperty, System.currentTimeMillis()+"")
                                            .setCustomProperty(syncedProperty, "1")
                                            .setCustomProperty(editstate,"0")
                                            .setCustomProperty(attachmentidKey,cursor.getString(cursor.getColumnIndex("_id")))
                                            .setCustomProperty(attachmentpathKey,cursor.getString(cursor.getColumnIndex("attachment")))
                                            .setCustomProperty(attachmenttypeKey,attachmentType+"")
                                            .setCustomProperty(statusKey,"0")
                                            .setCustomProperty(attachheight,attachmentHeight+"")
                                            .setCustomProperty(attachwidth,attachmentWidth+"")
                                            .setCustomProperty(folderName,foldername)
                                            .setTitle(newDrivefile.getName())
                                            .setMimeType(mimeType)
                                            .build();
                                }
                                Log.d("conflictstatus","status...cursor..... "+cursor);

                                }
                            Log.d(TAG,"result: "+result);
                            Log.d(TAG,"result.getDriveContents(): "+result.getDriveContents());
                            Log.d(TAG,"result.getDriveContents().getDriveId(): "+result.getDriveContents().getDriveId());

                            Log.d("foldercallback","file....   in savetodrivefile ....  " + newDrivefile.getName() + "   " + mimeType+"   "+isXMl+"   "+foldername);
                            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                                Log.d("foldercallback","creating file    code on main thread");

                            }else {
                                Log.d("foldercallback","creating file    code not on  main thread");
                            }
                            // Contents that already carry a DriveId are created in that resource
                            // as a folder; otherwise the file goes into the app folder, and only
                            // when metadata was built.
                            if (result.getDriveContents().getDriveId() !=null){
                                Log.d("foldercallback","creating file result is not null  ");
                                result.getDriveContents().getDriveId().asDriveFolder().createFile(getGoogleApiClient(),metaData,result.getDriveContents()).setResultCallback(fileCallback);

                            }else {
                                Log.d("foldercallback","creating file result is null  ");
                                if (metaData!=null){
                                    com.google.android.gms.drive.Drive.DriveApi.getAppFolder(getGoogleApiClient()).createFile(getGoogleApiClient(),metaData,result.getDriveContents()).setResultCallback(fileCallback);
                                }

                            }
                        }

                    }
                });

    }
        /**
         * Uploads a note chosen on the conflict screen: lists Drive, finds the file by name,
         * raises the version from the Drive property, rewrites the Notes row, uploads, then
         * reports status and closes the screen. noteId stays null unless the upload succeeded,
         * which drives onPostExecute.
         */
        class UpdatingFileToDrive extends AsyncTask<String,Void,Void>{
            FileList fileList;
            com.google.api.services.drive.model.File newContent;
            FileContent mediaContent;
            String file_id;
            File updateFile;
            NoteConflictAcctivity noteConflictAcctivity;
            Map<String,String>map;
            long lastModified;
            int version;
            String noteId;
            UpdatingFileToDrive(com.google.api.services.drive.model.File newContent,FileContent mediaContent,String file_id,File updateFile){
                this.file_id=file_id;
                this.newContent=newContent;
                this.mediaContent=mediaContent;
                this.updateFile=updateFile;
                map=new HashMap<>();
                lastModified=System.currentTimeMillis();
                Log.d("lastmodified","in update asyng  constructor  ");
            }
            @Override
            protected void onPreExecute() {
                // The cast requires the context to be the conflict activity; any other context
                // makes this throw before the task starts.
                noteConflictAcctivity=(NoteConflictAcctivity)context;
                noteConflictAcctivity.progressBar.setVisibility(View.VISIBLE);
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(String... params) {
                try {
                    Log.d("lastmodified","in update async doinback   in start ");
                    fileList=listAppDataFolder();

                    for (com.google.api.services.drive.model.File file: fileList.getFiles()){
                        Log.d("lastmodified","in update async doinback   in for     "+file.getName()+"    "+updateFile.getName());
                        // The Drive file is matched by name; file_id only selects this path and
                        // is not used for the lookup.
                        if (file.getName().equals(updateFile.getName())) {
                            folderMap = file.getProperties();
                            // Taken from the Drive property, not from versionMap: a Drive version
                            // of "5" makes the note 6 locally and on Drive.
                            version = Integer.parseInt(folderMap.get("version")) + 1;

                            ContentValues values1 = new ContentValues();

                            values1.put("editstate",0);
                            values1.put("version",version);
                            values1.put("lastModified",lastModified);
                            values1.put("issync","true");
                            sqlDB.update("Notes",values1,"_id = ?",new String[]{String.valueOf(folderMap.get("folderName"))});
                            exportDb("Notes",false,folderMap.get("folderName"));

                            map.put("modifiedTime", "" + lastModified);

                            map.put("version", Integer.toString(version));
                            newContent.setProperties(map);

                            com.google.api.services.drive.model.File updatedFile2 = service.files().update(file.getId(), newContent, mediaContent).execute();

                            // issync goes to 0 only after the upload returns, so a failed upload
                            // leaves the row marked as not synced.
                            values1.clear();
                            values1.put("issync",0);
                            sqlDB.update("Notes",values1,"_id = ?",new String[]{String.valueOf(folderMap.get("folderName"))});
                            noteId=folderMap.get("folderName");

                            Cursor cursor=sqlDB.rawQuery("SELECT * FROM Notes where _id= ?",new String[]{String.valueOf(folderMap.get("folderName"))});
                            if (cursor!=null && cursor.getCount()>0){
                                cursor.moveToNext();
                                if (cursor.getInt(cursor.getColumnIndex("issync"))!=0){
                                    Log.d("conflictstatus","conflic status return in doin nt  ");
                                    if (conflictListener!=null){
                                        conflictListener.setConflict(noteId,1,null);
                                    }
                                    return null;

                                }
                            }
                            cursor=sqlDB.rawQuery("SELECT * FROM Attachments where noteID= ?",new String[]{String.valueOf(folderMap.get("folderName"))});

                            if (cursor!=null && cursor.getCount()>0){
                                while (cursor.moveToNext()){
                                    if (cursor.getInt(cursor.getColumnIndex("issync"))!=0){
                                        Log.d("conflictstatus","conflic status return in at  .doin ");
                                        if (conflictListener!=null){
                                            conflictListener.setConflict(noteId,1,null);
                                        }
                                        return null;
                                    }
                                }
                            }
                            Log.d("conflictstatus","conflic status return in doin...   0   ");
                            if (conflictListener!=null){
                                conflictListener.setConflict(noteId,0,null);

                            }

                            Log.d("lastmodified","in update async doinback     "+folderMap.get("folderName")+"   "+version);
                        }
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            /**
             * Runs on the main thread, so the activity can be touched here.
             */
            @Override
            protected void onPostExecute(Void aVoid) {
                Log.d("lastmodified","in updateasync  post execute      "+noteId);
                if (noteId!=null){
                    Log.d("removingconflict","in update in post removing conflict      ");
                    noteConflictAcctivity.progressBar.setVisibility(View.GONE);
                    // Result code 100 tells the opener of the conflict screen that the note was
                    // uploaded.
                    noteConflictAcctivity.setResult(100);
                    noteConflictAcctivity.finish();
                    // Closes the shared connection, so this SyncFile cannot run database work
                    // after a successful conflict upload.
                    sqlDB.close();

                }else {
                    // The note was not uploaded (a network error, or no such file on Drive); the
                    // screen stays open so the user can try again.
                    noteConflictAcctivity.progressBar.setVisibility(View.GONE);
                    showMessage("Note not synced");
                }

                super.onPostExecute(aVoid);
            }
        }
    /**
     * Uploads a whole note folder without checking Drive: each loose file goes as a note xml and
     * each file in a subfolder as an attachment, all tagged with the folder name as the note id.
     * Used when Drive has nothing to sync.
     */
    public void createFiles(File directory){
        if (directory.isDirectory()) {
            File[] paths = directory.listFiles();

            for (File child : paths) {
                if (child.isDirectory()) {
                    // Only one level of subfolders is read; a subfolder inside attachments would
                    // be passed to saveFileToDrive as if it were a file.
                    for (File attachmentFiles : child.listFiles()) {
                        saveFileToDrive(attachmentFiles, getMimeType(attachmentFiles.getName()),directory.getName(),false);
                    }
                    Log.d("foldercallback","in child directory  .creating file isdirectory is true   " + child.getName() + "   " + child.isDirectory());
                }else {
                    Log.d("foldercallback","in child directory  .... creating file    " + child.getName() + "   " + child.isDirectory());
                    saveFileToDrive(child, getMimeType(child.getName()),directory.getName(),true);
                }
            }
        }
        else {
            Log.d("foldercallback","in child directory  .... .????creating file    ");
        }

    }
    /**
     * Each call opens its own connection and hands the table and identity, here a note id, to
     * DatabaseDump.
     */
    public void exportDb(String table,boolean hideTags,String identity){

        SQLiteDatabase db=new MyDatabase(context).getWritableDatabase();

        new DatabaseDump(db,null,false,table,identity).exportData();
    }

    /**
     * Takes the extension and maps it through Android's table: "3.jpg" gives "jpg" and then
     * "image/jpeg"; an unknown or missing extension gives null.
     */
    public    String  getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        Log.d("foldercallback","in getMimeType()   mimetype is   "+type);
        return type;
    }
    /**
     * The Play Services client lives in the SyncService, so every Play Services call here needs
     * that context.
     */
    private GoogleApiClient getGoogleApiClient(){
        Log.d(TAG,"getGoogleApiClient ");
        return ((SyncService)context).getGoogleApiClient();
    }
    /**
     * Copies fetched Drive contents into drive_backup.xml under external storage; each failure is
     * logged and nothing is reported back.
     */
    private ResultCallback<DriveApi.DriveContentsResult>driveContentsCallback=new ResultCallback<DriveApi.DriveContentsResult>() {
        @Override
        public void onResult(DriveApi.DriveContentsResult result) {
            if (result.getStatus().isSuccess()) {
                DriveContents driveContents=result.getDriveContents();
                String storagePath=Environment.getExternalStorageDirectory().toString();
                File dfile=new File(storagePath+"/drive/drive_backup.xml");

                if(!dfile.exists()){
                    dfile.mkdir();
                }
                FileInputStream fis = (FileInputStream) driveContents.getInputStream();
                FileOutputStream fos = null;
                try {
                    fos= new FileOutputStream(dfile);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    byte[] buf = new byte[1024];
                    int n;
                    while (-1 != (n = fis.read(buf)))
                        baos.write(buf, 0, n);
                    fos.write(baos.toByteArray());
                    fos.close();
                    fis.close();
                }
                catch (FileNotFoundException e) {
                    Log.w("SyncFile", "FileNotFoundException: " + e.getMessage());
                } catch (IOException e1) {
                    Log.w("SyncFile", "Unable to write file contents." + e1.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Ends a Play Services upload: a failure marks the pass not synced and starts
     * fixAppDataFolder; a success marks it synced, fetches the metadata to update the database,
     * and subscribes to later changes of the file.
     */
    private final ResultCallback<DriveFolder.DriveFileResult>fileCallback=new ResultCallback<DriveFolder.DriveFileResult>() {
        @Override
        public void onResult(DriveFolder.DriveFileResult result) {
            if (!result.getStatus().isSuccess()) {
                Log.d("foldercallback","on callback no success  ");

                Log.e(TAG, "Error while trying to create the file " + result.getStatus());
                synced=false;
                Log.e(TAG,"result "+result.getDriveFile()+" "+ result.toString());
                new fixAppDataFolder().execute();
                return;
            }
            // The database is updated in metadataRetrievedCallback because the note and attachment
            // ids come from the custom properties set at upload.
            result.getDriveFile().getMetadata(getGoogleApiClient()).setResultCallback(metadataRetrievedCallback);


            Log.d("foldercallback","on file callback  file succesfully created   ");
            Log.e("check","onResult "+result.getDriveFile().getDriveId());
            synced=true;
            DriveFile file=result.getDriveFile().getDriveId().asDriveFile();
            file.addChangeSubscription(getGoogleApiClient() );
            Log.e("check","file: "+file);

        }
    };
    /**
     * Clears issync for the uploaded note or attachment using the ids read from its custom
     * properties, then sends the listener status 1 when the note or any of its attachments still
     * has a nonzero issync, otherwise 0.
     */
    private final ResultCallback<DriveResource.MetadataResult> metadataRetrievedCallback = new
            ResultCallback<DriveResource.MetadataResult>() {
            @Override
                public void onResult(DriveResource.MetadataResult result) {
                    Log.d(TAG,"metadataRetrievedCallback ");
                    if (!result.getStatus().isSuccess()) {
                        Log.v(TAG, "Problem while trying to fetch metadata.");
                        return;
                    }
                    Log.e(TAG,"metadata "+result.getMetadata());
                    Metadata metadata = result.getMetadata();
                    Log.i(TAG, "Title: " + metadata.getTitle());
                    drive_id = metadata.getDriveId().encodeToString();
                    Log.i(TAG, "DrivId: " + metadata.getCustomProperties());
                    driveID=metadata.getDriveId();
                    ContentValues contentValues1=new ContentValues();
                    String noteId = null;
                    String attachmentkey=null;

                    // Only folderName and attachmentkey are read; a note xml carries no
                    // attachmentkey, so it stays null for notes.
                    Map<CustomPropertyKey,String> map=metadata.getCustomProperties();
                    for (CustomPropertyKey key:map.keySet()){
                        if (key.getKey().equals("folderName")){
                            noteId=map.get(key);
                        }
                        if (key.getKey().equals("attachmentkey")){
                            attachmentkey=map.get(key);
                        }
                    }

                    Log.d("conflictstatus","note id and attachmenid are   "+noteId+"   "+attachmentkey);

                    contentValues1.put("issync",0);
                    // text/xml is the type saveFileToDrive set for note files through getMimeType;
                    // every other type is treated as an attachment.
                    if (metadata.getMimeType().equals("text/xml")) {
                        sqlDB.update("Notes", contentValues1, " _id = ?", new String[]{String.valueOf(noteId)});
                    }else {
                        sqlDB.update("Attachments", contentValues1, " _id = ?", new String[]{String.valueOf(attachmentkey)});
                    }
                    Cursor cursor=sqlDB.rawQuery("SELECT * FROM Notes where _id= ?",new String[]{String.valueOf(noteId)});
                    if (cursor!=null && cursor.getCount()>0){
                        cursor.moveToNext();
                        if (cursor.getInt(cursor.getColumnIndex("issync"))!=0){
                            Log.d("conflictstatus","conflic status return in note table .. "+cursor.getInt(cursor.getColumnIndex("issync")));
                            if (conflictListener!=null){
                                conflictListener.setConflict(noteId,1,attachmentkey);
                            }
                            return;
                        }
                    }
                    cursor=sqlDB.rawQuery("SELECT * FROM Attachments where noteID= ?",new String[]{String.valueOf(noteId)});

                    if (cursor!=null && cursor.getCount()>0){
                        while (cursor.moveToNext()){
                            if (cursor.getInt(cursor.getColumnIndex("issync"))!=0){
                                Log.d("conflictstatus","conflic status return in atach.table   "+cursor.getInt(cursor.getColumnIndex("issync")));
                                if (conflictListener!=null){
                                    conflictListener.setConflict(noteId,1,attachmentkey);
                                }
                                return;
                            }
                        }
                    }
                    Log.d("conflictstatus","conflic status return   synced true  ");
                    if (conflictListener!=null){
                        conflictListener.setConflict(noteId,0,attachmentkey);

                    }
                }
            };

    /**
     * Runs after a failed Play Services upload: through the REST client, with the appdata scope
     * and the SyncService's current account, it creates a small file in appDataFolder and deletes
     * it again at once.
     */
    class fixAppDataFolder extends AsyncTask<Void, Void, FileList> {
        @Override
        protected FileList doInBackground(Void... voids) {
            final String[] SCOPES = new String[]{"https://www.googleapis.com/auth/drive.appdata"};

            com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential credential =
                    com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
                            .usingOAuth2(context, Arrays.asList(SCOPES))
                            .setBackOff(new ExponentialBackOff());

            HttpTransport transport = AndroidHttp.newCompatibleTransport();
            // Uses a Jackson parser with its own transport and credential, independent of the
            // service field, so it works even when no listing pass has built one.
            JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();
            credential.setSelectedAccountName(SyncService.currentAccountName);

            Drive driveService = new Drive.Builder(transport, jsonFactory, credential)
                    .setApplicationName(context.getResources().getString(R.string.app_name))
                    .setRootUrl(driveRootUrl())
                    .build();


            com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
            fileMetadata.setName("sticky_note.xml").setMimeType("text/xml").setParents(
                    Collections.singletonList("appDataFolder"));


            try {
                // Only the id is requested, as all the second call needs is that id; an IO failure
                // in either call is printed and the task ends.
                com.google.api.services.drive.model.File appDataFile =
                        driveService.files().create(fileMetadata).setFields("id").execute();
                driveService.files().delete(appDataFile.getId()).execute();

            }
            catch (IOException e){
                e.printStackTrace();
            }
            return null;
        }
    }

}
