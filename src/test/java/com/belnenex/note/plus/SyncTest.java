/*
 * Runs SyncService end to end under Robolectric against a DriveServer started on a temporary
 * folder; the app finds it through the noteplus.drive.url property. Each test builds rows and
 * files as the app's screens leave them, then runs sync() until the service's callback reports the
 * spinner stopped. Results are read from the database through AppDriver and from the drive folder
 * directly. A second device is made by wiping or swapping the app's database and external storage.
 * switchDevice saves one side under the temporary folder and restores the other, so only what is
 * on the drive carries between devices.
 */
package com.belnenex.note.plus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.belnenex.note.plus.sync.DatabaseDump;
import com.google.android.gms.common.api.GoogleApiClient;
import com.woxthebox.draglistview.BoardView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import drivereplacement.DriveServer;

/**
 * Sync through the Drive replacement (issues 7 and 11). Two devices share the app in turn: switching
 * keeps one device's database and storage aside and brings back the other's (empty when new).
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
	/**
	 * Ids of the note and its notebook; the paging test makes more notes by appending digits to
	 * NOTE.
	 */
	static final String NOTE = "170001", NOTEBOOK = "170000";
	/**
	 * Contents of the attachment, compared byte for byte after a download.
	 */
	static final byte[] PICTURE = { 1, 2, 3, 4, 5 };

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	DriveServer drive;
	/**
	 * evernote is the folder on external storage that holds a note's attachments, under
	 * NOTE/attachments.
	 */
	File driveDir, evernote;

	@Before
	public void setUp() throws Exception {
		driveDir = tmp.newFolder("drive");
		// Port 0 lets the server take any free port, which is then put into the property the app
		// reads for the drive's address.
		drive = DriveServer.start(0, driveDir);
		System.setProperty("noteplus.drive.url", "http://127.0.0.1:" + drive.getPort() + "/");
		// The conflict listener is static, so one left by a conflict test is cleared before each
		// test.
		SyncFile.setConflictListListener(null);
		evernote = new File(Environment.getExternalStorageDirectory(), "evernote");
	}

	@After
	public void tearDown() {
		drive.stop();
		System.clearProperty("noteplus.drive.url");
	}

	static void account() {
		// Registers a Google-type account so the service has one to connect as.
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
				.addAccount(new Account("user@example.com", "com.google"));
	}

	/** A note in notebook "Work" with one picture, as the editor saves it (not yet synced). */
	void makeNote() throws Exception {
		AppDriver.notebook(NOTEBOOK, "Work", 1);
		ContentValues note = AppDriver.note(NOTE, "Trip", NOTEBOOK, "111");
		// issync 1 marks the note as not yet synced, so the first sync uploads it.
		note.put("issync", 1);
		AppDriver.insert("Notes", note);
		File picture = new File(evernote, NOTE + "/attachments/a1.jpg");
		picture.getParentFile().mkdirs();
		Files.write(picture.toPath(), PICTURE);
		ContentValues attachment = new ContentValues();
		attachment.put("_id", "a1");
		attachment.put("noteID", NOTE);
		attachment.put("attachment", picture.getPath());
		attachment.put("attachmentType", Constants.IMAGE);
		attachment.put("status", "active");
		attachment.put("issync", 1);
		attachment.put("width", 2);
		attachment.put("height", 3);
		AppDriver.insert("Attachments", attachment);
		// The note is dumped as the editor does after saving, before any sync runs; edit repeats
		// this after each change.
		new DatabaseDump(AppDriver.db(), null, false, "Notes", NOTE).exportData();
	}

	/** The next device: the same account, an empty database and empty storage. */
	static void nextDevice() {
		// The account lives in the AccountManager shadow, not in the database or storage, so it
		// survives this wipe.
		RuntimeEnvironment.getApplication().deleteDatabase("Note Plus");
		deleteTree(Environment.getExternalStorageDirectory());
		Environment.getExternalStorageDirectory().mkdirs();
	}

	/** Keeps this device's database and storage under tmp/from and brings back to's. */
	void switchDevice(String from, String to) throws Exception {
		File db = RuntimeEnvironment.getApplication().getDatabasePath("Note Plus");
		File storage = Environment.getExternalStorageDirectory();
		SQLiteDatabase handle = AppDriver.db();
		// The checkpoint writes the write-ahead log back into the main database file, the only
		// file copied. moveToFirst is needed because rawQuery does not run the statement until its
		// cursor is read. Closing releases the file before it is replaced.
		handle.rawQuery("PRAGMA wal_checkpoint(TRUNCATE)", null).moveToFirst();
		handle.close();
		// An older snapshot of this device is removed first, because copyTree does not overwrite
		// files.
		deleteTree(new File(tmp.getRoot(), from));
		copyTree(db, new File(tmp.getRoot(), from + "/db"));
		copyTree(storage, new File(tmp.getRoot(), from + "/storage"));
		nextDevice();
		// A device with no snapshot yet starts empty, as after nextDevice.
		if (new File(tmp.getRoot(), to).exists()) {
			copyTree(new File(tmp.getRoot(), to + "/db"), db);
			copyTree(new File(tmp.getRoot(), to + "/storage"), storage);
		}
	}

	static void copyTree(File from, File to) throws Exception {
		if (from.isDirectory()) {
			to.mkdirs();
			for (String child : from.list())
				copyTree(new File(from, child), new File(to, child));
		} else {
			to.getParentFile().mkdirs();
			// Files.copy fails if the target exists, so callers clear the destination first.
			Files.copy(from.toPath(), to.toPath());
		}
	}

	/** The note as the editor saves an edit: new text, marked edited and unsynced, file rewritten. */
	static void edit(String description) {
		SQLiteDatabase db = AppDriver.db();
		ContentValues values = new ContentValues();
		values.put("description", description);
		values.put("issync", 1);
		// editstate 1 together with issync 1 marks a local edit that the next sync must push.
		values.put("editstate", 1);
		db.update("Notes", values, "_id = ?", new String[] { NOTE });
		new DatabaseDump(db, null, false, "Notes", NOTE).exportData();
		db.close();
	}

	/** Device A makes the note and syncs, then device B syncs and has it. */
	void noteOnBothDevices() throws Exception {
		account();
		makeNote();
		sync();
		uploaded(NOTE, "a1");
		// B's first sync downloads the note. Switching back leaves A active, with B's state saved
		// for later switches.
		switchDevice("A", "B");
		sync();
		switchDevice("B", "A");
	}

	static void deleteTree(File file) {
		File[] children = file.listFiles();
		// listFiles gives null for a plain file or a missing path, which ends the recursion.
		for (int i = 0; children != null && i < children.length; i++)
			deleteTree(children[i]);
		file.delete();
	}

	/** Starts SyncService as a launch or the sync button does and waits until its spinner stops. */
	static SyncService sync() {
		ServiceController<SyncService> controller = Robolectric.buildService(SyncService.class).create();
		// Index 0 records startAnim and index 1 stopAnim; an array lets the anonymous callback
		// write to them.
		final boolean[] spinner = new boolean[2];
		controller.get().setCallBack(new ServiceCallback() {
			@Override
			public void startAnim() {
				spinner[0] = true;
			}

			@Override
			public void stopAnim() {
				spinner[1] = true;
			}
		});
		// Runs onStartCommand with start id 1, as a launch or the sync button would.
		controller.startCommand(0, 1);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return spinner[1];
			}
		});
		// A sync that stopped without ever starting the spinner fails the test.
		assertTrue("spinner started", spinner[0]);
		return controller.get();
	}

	static void waitUntil(Callable<Boolean> condition) {
		try {
			// Polls up to 600 times at 25 ms, about 15 seconds. The main looper is idled each
			// round so work posted back from background threads runs. A condition that throws
			// fails the test at once.
			for (int i = 0; i < 600; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call())
					return;
				Thread.sleep(25);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		throw new AssertionError("timed out");
	}

	/** Waits until every upload of the note has been confirmed (issync cleared). */
	static void uploaded(final String note, final String attachment) {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// "0" is the confirmed mark; a null issync or 1 keeps the wait going.
				return "0".equals(AppDriver.column("Notes", note, "issync"))
						&& (attachment == null || "0".equals(AppDriver.column("Attachments", attachment, "issync")));
			}
		});
	}

	int driveFiles() {
		// The drive folder holds two entries per stored file, so its listing is halved: four
		// entries mean the note and its attachment.
		return driveDir.list().length / 2;
	}

	@Test
	public void noteWithAttachmentSyncsToAnEmptySecondDevice() throws Exception {
		account();
		makeNote();
		sync();
		uploaded(NOTE, "a1");
		// The two files are the note and its attachment.
		assertEquals(2, driveFiles());
		assertEquals("user@example.com", FragmentSetting.AccName);

		nextDevice();
		SyncService service = sync();
		assertEquals("Notes synced successfully", AppDriver.toast());
		assertEquals("Trip", AppDriver.column("Notes", NOTE, "name"));
		assertEquals("Trip text", AppDriver.column("Notes", NOTE, "description"));
		assertEquals(NOTEBOOK, AppDriver.column("Notes", NOTE, "notebookID"));
		// A row written by the download has no issync value at all, unlike the 0 an upload leaves.
		assertNull("no unsynced mark", AppDriver.column("Notes", NOTE, "issync"));
		assertNotNull("notebook", AppDriver.column("Notebooks", NOTEBOOK, "name"));
		assertEquals(NOTE, AppDriver.column("Attachments", "a1", "noteID"));
		assertEquals("2", AppDriver.column("Attachments", "a1", "width"));
		assertArrayEquals(PICTURE, Files.readAllBytes(new File(evernote, NOTE + "/attachments/a1.jpg").toPath()));
		// Still two files: the download uploaded nothing back.
		assertEquals(2, driveFiles());
		service.onDestroy();
		// onDestroy must leave the Google API client disconnected.
		assertTrue(!service.getGoogleApiClient().isConnected());
	}

	@Test
	public void aNoteWhoseDownloadFailedIsDownloadedOnTheNextSync() throws Exception {
		account();
		makeNote();
		sync();
		uploaded(NOTE, "a1");
		File[] data = driveDir.listFiles();
		// The drive's files are moved aside before the new device's first sync and put back before
		// its next one. The second sync must then fetch the note whose download failed, rather
		// than treat it as done.
		for (File file : data)
			file.renameTo(new File(tmp.getRoot(), file.getName()));
		nextDevice();
		sync(); // Drive's files are listed, their contents are gone
		for (File file : data)
			new File(tmp.getRoot(), file.getName()).renameTo(file);
		sync();
		assertEquals("Trip text", AppDriver.column("Notes", NOTE, "description"));
	}

	@Test
	public void filesBeyondTheFirstPageOfTwentyAreSeen() throws Exception {
		account();
		makeNote(); // two files
		// Together with the note and its attachment this makes 21 files, one more than a page of
		// 20.
		for (int i = 1; i < 20; i++) {
			AppDriver.insert("Notes", AppDriver.note(NOTE + i, "N" + i, NOTEBOOK, null));
			new DatabaseDump(AppDriver.db(), null, false, "Notes", NOTE + i).exportData();
		}
		sync();
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Uploads can finish after the spinner stops, so the test waits until all 21 files
				// are there.
				return driveFiles() == 21;
			}
		});
		sync(); // would upload again what it did not see
		nextDevice();
		sync();
		SQLiteDatabase db = AppDriver.db();
		// 20 notes and 1 attachment on the new device show that files from the second page were
		// downloaded.
		assertEquals(21, DatabaseUtils.queryNumEntries(db, "Notes") + DatabaseUtils.queryNumEntries(db, "Attachments"));
		db.close();
		// Exactly 21: the second sync on the first device uploaded nothing again.
		assertEquals(21, driveFiles());
	}

	@Test
	public void withoutAGoogleAccountConnectingFailsWithAResolutionAndNothingIsUploaded() throws Exception {
		makeNote();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ServiceController<SyncService> controller = Robolectric.buildService(SyncService.class).create();
		// With no account, the service is given an activity so it can ask for a resolution.
		controller.get().setContext(activity);
		controller.startCommand(0, 1);
		// Loops for a fixed 0.5 s, since no spinner callback is set here.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		assertNotNull(shadowOf(activity).getLastIntentSenderRequest());
		// The resolution carries the service's REQUEST_CODE_RESOLUTION, and nothing reaches the
		// drive.
		assertEquals(SyncService.REQUEST_CODE_RESOLUTION, shadowOf(activity).getLastIntentSenderRequest().requestCode);
		assertEquals(0, driveFiles());
	}

	@Test
	public void anEditIsPulledAndAnEditIsPushedAsTheNextVersion() throws Exception {
		noteOnBothDevices();
		edit("Trip\nby train");
		sync();
		switchDevice("A", "B");
		sync();
		assertEquals("Trip\nby train", AppDriver.column("Notes", NOTE, "description"));
		// Each pushed edit raises the version by one: A's push made 2 and B's below makes 3. A
		// successful push clears editstate to 0.
		assertEquals("2", AppDriver.column("Notes", NOTE, "version"));

		edit("Trip\nby bus");
		sync();
		assertEquals("3", AppDriver.column("Notes", NOTE, "version"));
		assertEquals("0", AppDriver.column("Notes", NOTE, "editstate"));
		switchDevice("B", "A");
		sync();
		assertEquals("Trip\nby bus", AppDriver.column("Notes", NOTE, "description"));
		// Edits replace the note's files on the drive rather than adding new ones.
		assertEquals(2, driveFiles());
	}

	@Test
	public void aNoteDeletedOnOneDeviceBecomesInactiveOnTheOther() throws Exception {
		noteOnBothDevices();
		// As ShowNoteDetails deletes: the row marked inactive, the note's folder removed.
		SQLiteDatabase db = AppDriver.db();
		ContentValues values = new ContentValues();
		values.put("status", "inactive");
		db.update("Notes", values, "_id = ?", new String[] { NOTE });
		db.close();
		deleteTree(new File(evernote, NOTE));
		sync();
		switchDevice("A", "B");
		sync();
		assertEquals("inactive", AppDriver.column("Notes", NOTE, "status"));
		assertEquals("inactive", AppDriver.column("Attachments", "a1", "status"));
		// The deletion travels as status, not removal: B keeps both rows marked inactive and loses
		// the picture file.
		assertTrue(!new File(evernote, NOTE + "/attachments/a1.jpg").exists());
		sync();
		// The inactive note leaves no extra files on the drive.
		assertEquals(2, driveFiles());
	}

	@Test
	public void aTagAndNotebookChangeOnTheNotePageSurviveTheNextSyncAndReachTheOtherDevice() throws Exception {
		noteOnBothDevices();
		AppDriver.notebook("170002", "Home", 0);
		AppDriver.tag("601", "later");
		final ShowNoteDetails details = Robolectric.buildActivity(ShowNoteDetails.class,
				new Intent().putExtra("noteID", NOTE)).setup().get();
		// The note page loads in the background, so the test waits until it shows the notebook
		// before tapping.
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "Work".equals(AppDriver.text(details, R.id.textViewNotebook));
			}
		});
		AppDriver.click(details, R.id.textViewMenuNotebook);
		AppDriver.tapRow((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listViewNotebook), 0); // Home
		AppDriver.click(details, R.id.textViewMeunTag);
		Dialog tags = ShadowDialog.getLatestDialog();
		// Row 0 of the tag dialog is tag 601, the only tag this test creates.
		AppDriver.tapRow((ListView) tags.findViewById(R.id.listViewTag), 0);
		AppDriver.click(tags.findViewById(R.id.buttonOK));
		// The next sync must keep the page's change rather than restore the drive's older copy,
		// and B must receive it.
		sync();
		assertEquals("170002", AppDriver.column("Notes", NOTE, "notebookID"));
		assertEquals("601", AppDriver.column("Notes", NOTE, "tagId"));
		switchDevice("A", "B");
		sync();
		assertEquals("170002", AppDriver.column("Notes", NOTE, "notebookID"));
		assertEquals("601", AppDriver.column("Notes", NOTE, "tagId"));
	}

	@Test
	public void anAttachmentRemovedOnOneDeviceIsGoneOnTheOtherAndItsSiblingStays() throws Exception {
		account();
		makeNote();
		File sibling = new File(evernote, NOTE + "/attachments/a2.txt");
		// A second attachment in the same note, to check that removing a1 leaves it alone.
		Files.write(sibling.toPath(), PICTURE);
		AppDriver.attachment("a2", NOTE, sibling.getPath(), Constants.FILE, "active");
		sync();
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Three files: the note and both attachments.
				return driveFiles() == 3;
			}
		});
		switchDevice("A", "B");
		sync();
		switchDevice("B", "A");
		// As the editor removes it: the row marked inactive, the file deleted.
		SQLiteDatabase db = AppDriver.db();
		ContentValues values = new ContentValues();
		values.put("status", "inactive");
		db.update("Attachments", values, "_id = ?", new String[] { "a1" });
		db.close();
		new File(evernote, NOTE + "/attachments/a1.jpg").delete();
		sync();
		assertEquals("inactive", AppDriver.column("Attachments", "a1", "status"));
		assertTrue(!new File(evernote, NOTE + "/attachments/a1.jpg").exists());
		switchDevice("A", "B");
		// Before its sync, B still has a1 active, so the change it gets comes from the sync below.
		assertEquals("active", AppDriver.column("Attachments", "a1", "status"));
		sync();
		assertEquals("inactive", AppDriver.column("Attachments", "a1", "status"));
		assertTrue(!new File(evernote, NOTE + "/attachments/a1.jpg").exists());
		assertEquals("active", AppDriver.column("Attachments", "a2", "status"));
		assertTrue(sibling.exists());
	}

	@Test
	public void switchAccountAsksForAnAccountAndSyncsAsThePickedOne() throws Exception {
		account();
		MainActivity main = AppDriver.startMain();
		// Calls onStartCommand on the activity's service directly, because the test starts
		// MainActivity itself.
		main.mService.onStartCommand(new Intent(), 0, 1); // as the launch's startService
		AppDriver.idle();
		// Menu row 4 leads to the view holding R.id.accountname.
		AppDriver.menuRow(main, 4);
		assertEquals("user@example.com", AppDriver.text(main, R.id.accountname));

		AppDriver.click(main, R.id.switch_account);
		ShadowActivity.IntentSenderRequest resolution = shadowOf(main).getLastIntentSenderRequest();
		assertEquals(SyncService.REQUEST_CODE_RESOLUTION, resolution.requestCode);
		// The sign-in screen asks the account chooser; the user picks another account.
		Activity signIn = Robolectric.buildActivity(GoogleApiClient.SignIn.class, shadowOf(
				((RoboIntentSender) resolution.intentSender).getPendingIntent()).getSavedIntent()).setup().get();
		// The new account is added before the chooser answers, because the answer names it.
		shadowOf(AccountManager.get(main)).addAccount(new Account("second@example.com", "com.google"));
		shadowOf(signIn).receiveResult(shadowOf(signIn).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "second@example.com"));
		// The sign-in result goes back to MainActivity with the resolution request code, so the
		// service reconnects as the picked account.
		main.onActivityResult(SyncService.REQUEST_CODE_RESOLUTION, shadowOf(signIn).getResultCode(), null);
		AppDriver.idle();
		assertEquals("second@example.com", AppDriver.text(main, R.id.accountname));
		// The picked name must also reach SyncService's static currentAccountName.
		assertEquals("second@example.com", SyncService.currentAccountName);
	}

	/**
	 * Set by the conflict listener as noteId:state, e.g. "170001:0" after a resolution.
	 */
	String conflictState;

	/** Both devices edit the note; B syncs second, gets the conflict mark and opens the screen. */
	NoteConflictAcctivity conflictOnB() throws Exception {
		noteOnBothDevices();
		edit("Trip\nby train");
		// A pushes its edit first, so B's own edit meets a newer drive copy.
		sync();
		switchDevice("A", "B");
		edit("Trip\nby bus");
		sync();
		// issync 2 is the conflict mark B's sync leaves on the note.
		assertEquals("2", AppDriver.column("Notes", NOTE, "issync"));
		SyncFile.setConflictListListener(new SetConflict() {
			public void setConflict(String noteId, int state, String modified) {
				conflictState = noteId + ":" + state;
			}

			public void getAuthPermission(Intent intent) {
			}

			public void updateAllNotes() {
			}
		});
		return Robolectric.buildActivity(NoteConflictAcctivity.class,
				new Intent().putExtra("noteID", NOTE).putExtra("NoteType", 4)).setup().get();
	}

	/** Waits for the upload, then checks B's note and that A pulls the same text. */
	void resolved(final NoteConflictAcctivity conflict, String text) throws Exception {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The screen finishes only after it has acted on the choice, so the checks below
				// wait for that.
				return conflict.isFinishing();
			}
		});
		assertEquals(text, AppDriver.column("Notes", NOTE, "description"));
		assertEquals("0", AppDriver.column("Notes", NOTE, "issync"));
		// Resolving counts as one more push: version 3 after A's 2.
		assertEquals("3", AppDriver.column("Notes", NOTE, "version"));
		// Once the conflict is resolved, the listener is told state 0 for the note.
		assertEquals(NOTE + ":0", conflictState);
		switchDevice("B", "A");
		sync();
		assertEquals(text, AppDriver.column("Notes", NOTE, "description"));
	}

	@Test
	public void fetchKeepsTheDriveText() throws Exception {
		NoteConflictAcctivity conflict = conflictOnB();
		AppDriver.click(conflict, R.id.fetch);
		resolved(conflict, "Trip\nby train");
	}

	@Test
	public void overrideKeepsTheLocalText() throws Exception {
		NoteConflictAcctivity conflict = conflictOnB();
		AppDriver.click(conflict, R.id.override);
		resolved(conflict, "Trip\nby bus");
	}

	@Test
	public void mergeKeepsTheLinesLeftOnTheBoard() throws Exception {
		NoteConflictAcctivity conflict = conflictOnB();
		AppDriver.click(conflict, R.id.merge); // board: Trip, by bus, by train
		RecyclerView board = ((BoardView) conflict.findViewById(R.id.board_view)).getRecyclerView(0);
		// Position 1 is "by bus", so removing it leaves Trip and by train.
		AppDriver.click(board.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.removeitem));
		AppDriver.click(conflict, R.id.done);
		// The merged text ends with a newline after the last kept line.
		resolved(conflict, "Trip\nby train\n");
	}
}
