package com.belnenex.note.plus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentValues;
import android.os.Environment;
import android.os.Looper;
import android.webkit.MimeTypeMap;

import com.belnenex.note.plus.sync.DatabaseDump;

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

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import drivereplacement.DriveServer;

/**
 * Sync through the Drive replacement (issue 7): device A's note goes up, and after A's database and
 * storage are wiped the same app, as device B, brings it back down.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
	static final String NOTE = "1700000000001", NOTEBOOK = "1700000000000";
	static final byte[] PICTURE = { 1, 2, 3, 4, 5 };

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	DriveServer drive;
	File driveDir, evernote;

	@Before
	public void setUp() throws Exception {
		driveDir = tmp.newFolder("drive");
		drive = DriveServer.start(0, driveDir);
		System.setProperty("noteplus.drive.url", "http://127.0.0.1:" + drive.getPort() + "/");
		// A phone maps these extensions; Robolectric's MimeTypeMap starts empty.
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("xml", "text/xml");
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");
		SyncFile.setConflictListListener(null);
		evernote = new File(Environment.getExternalStorageDirectory(), "evernote");
	}

	@After
	public void tearDown() {
		drive.stop();
		System.clearProperty("noteplus.drive.url");
	}

	static void account() {
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
				.addAccount(new Account("user@example.com", "com.google"));
	}

	/** A note in notebook "Work" with one picture, as the editor saves it (not yet synced). */
	void makeNote() throws Exception {
		AppDriver.notebook(NOTEBOOK, "Work", 1);
		ContentValues note = AppDriver.note(NOTE, "Trip", NOTEBOOK, "111");
		note.put("issync", 1);
		AppDriver.insert("Notes", note);
		File picture = new File(evernote, NOTE + "/attachments/a1.jpg");
		picture.getParentFile().mkdirs();
		Files.write(picture.toPath(), PICTURE);
		ContentValues attachment = new ContentValues();
		attachment.put("_id", "a1");
		attachment.put("noteID", NOTE);
		attachment.put("attachment", picture.getPath());
		attachment.put("attachmentType", Constants.IAMGE);
		attachment.put("status", "active");
		attachment.put("issync", 1);
		attachment.put("width", 2);
		attachment.put("height", 3);
		AppDriver.insert("Attachments", attachment);
		new DatabaseDump(AppDriver.db(), null, false, "Notes", NOTE).exportData();
	}

	/** The next device: the same account, an empty database and empty storage. */
	static void nextDevice() {
		RuntimeEnvironment.getApplication().deleteDatabase("Note Plus");
		deleteTree(Environment.getExternalStorageDirectory());
		Environment.getExternalStorageDirectory().mkdirs();
	}

	static void deleteTree(File file) {
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++)
			deleteTree(children[i]);
		file.delete();
	}

	/** Starts SyncService as a launch or the sync button does and waits until its spinner stops. */
	static SyncService sync() {
		ServiceController<SyncService> controller = Robolectric.buildService(SyncService.class).create();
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
		controller.startCommand(0, 1);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return spinner[1];
			}
		});
		assertTrue("spinner started", spinner[0]);
		return controller.get();
	}

	static void waitUntil(Callable<Boolean> condition) {
		try {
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
				return "0".equals(AppDriver.column("Notes", note, "issync"))
						&& (attachment == null || "0".equals(AppDriver.column("Attachments", attachment, "issync")));
			}
		});
	}

	int driveFiles() {
		return driveDir.list().length / 2;
	}

	@Test
	public void noteWithAttachmentSyncsToAnEmptySecondDevice() throws Exception {
		account();
		makeNote();
		sync();
		uploaded(NOTE, "a1");
		assertEquals(2, driveFiles());
		assertEquals("user@example.com", FragmentSetting.AccName);

		nextDevice();
		sync();
		assertEquals("Notes synced successfully", AppDriver.toast());
		assertEquals("Trip", AppDriver.column("Notes", NOTE, "name"));
		assertEquals("Trip text", AppDriver.column("Notes", NOTE, "description"));
		assertEquals(NOTEBOOK, AppDriver.column("Notes", NOTE, "notebookID"));
		assertNotNull("notebook", AppDriver.column("Notebooks", NOTEBOOK, "name"));
		assertEquals(NOTE, AppDriver.column("Attachments", "a1", "noteID"));
		assertEquals("2", AppDriver.column("Attachments", "a1", "width"));
		assertArrayEquals(PICTURE, Files.readAllBytes(new File(evernote, NOTE + "/attachments/a1.jpg").toPath()));
		assertEquals(2, driveFiles());
	}

	@Test
	public void withoutAGoogleAccountConnectingFailsWithAResolutionAndNothingIsUploaded() throws Exception {
		makeNote();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ServiceController<SyncService> controller = Robolectric.buildService(SyncService.class).create();
		controller.get().setContext(activity);
		controller.startCommand(0, 1);
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		assertNotNull(shadowOf(activity).getLastIntentSenderRequest());
		assertEquals(SyncService.REQUEST_CODE_RESOLUTION, shadowOf(activity).getLastIntentSenderRequest().requestCode);
		assertEquals(0, driveFiles());
	}
}
