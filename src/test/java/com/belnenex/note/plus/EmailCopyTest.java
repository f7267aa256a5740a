/*
 * Checks the Email Copy action of a note's screen against a local SMTP server. The note's text and
 * its file attachment must arrive as one two-part message to the picked account, and a server that
 * refuses the connection must produce the failure toast. Host, port and login reach the app
 * through mail.smtp system properties set in useServer; tearDown clears them and stops the server
 * so nothing carries over into other tests.
 */
package com.belnenex.note.plus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 14: "Email Copy" on a note's screen sends it, with its attachment, through Mail. */
@RunWith(RobolectricTestRunner.class)
public class EmailCopyTest {
	GreenMail greenMail;

	@After
	public void tearDown() {
		if (greenMail != null)
			greenMail.stop();
		System.clearProperty("mail.smtp.host");
		System.clearProperty("mail.smtp.port");
		System.clearProperty("mail.smtp.user");
		System.clearProperty("mail.smtp.password");
	}

	@Test
	public void emailCopySendsNoteWithAttachment() throws Exception {
		// GreenMail listens on a free loopback port with authentication turned off.
		greenMail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort())
				.withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
		greenMail.start();
		useServer(greenMail.getSmtp().getPort());

		assertEquals("Email send successfully.", emailNote());
		MimeMessage[] received = greenMail.getReceivedMessages();
		assertEquals(1, received.length);
		assertEquals("Ever Note : Shopping", received[0].getSubject());
		// The sender is the mail.smtp.user set in useServer, and the recipient is the account name
		// returned from the picker.
		assertEquals("noteplus.sender@example.com", received[0].getFrom()[0].toString());
		assertEquals("reader@example.com", received[0].getAllRecipients()[0].toString());
		MimeMultipart parts = (MimeMultipart) received[0].getContent();
		// Part 0 is the note's description and part 1 the attachment named after its file; trim
		// drops any line ending added in transfer.
		assertEquals(2, parts.getCount());
		assertEquals("milk and bread", parts.getBodyPart(0).getContent());
		assertEquals("a1.txt", parts.getBodyPart(1).getFileName());
		assertEquals("list", ((String) parts.getBodyPart(1).getContent()).trim());
	}

	@Test
	public void emailCopyFailsWhenServerRefuses() throws Exception {
		// Binding port 0 takes a free port from the system, and closing it at once leaves that
		// port with no listener, so the app's connection is refused.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close(); // nothing listens there now
		useServer(port);

		assertEquals("Operation failed.", emailNote());
	}

	void useServer(int port) {
		System.setProperty("mail.smtp.host", "127.0.0.1");
		System.setProperty("mail.smtp.port", String.valueOf(port));
		System.setProperty("mail.smtp.user", "noteplus.sender@example.com");
		System.setProperty("mail.smtp.password", "secret");
	}

	/** Opens the note's screen, picks an account for Email Copy and returns the toast's text. */
	String emailNote() throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "evernote/1001/attachments/a1.txt");
		file.getParentFile().mkdirs();
		FileWriter writer = new FileWriter(file);
		writer.write("list");
		writer.close();
		ContentValues note = AppDriver.note("1001", "Shopping", "222", "111");
		note.put("description", "milk and bread");
		AppDriver.insert("Notes", note);
		AppDriver.attachment("a1", "1001", file.getAbsolutePath(), Constants.FILE, "active");

		ShowNoteDetails activity = Robolectric.buildActivity(ShowNoteDetails.class,
				new Intent().putExtra("noteID", "1001")).setup().get();
		// The title fills in only after the note loads, so this waits up to 500 rounds of 10 ms
		// before tapping Email Copy.
		for (int i = 0; i < 500 && !"Shopping".equals(activity.txtTitle.getText().toString()); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		activity.findViewById(R.id.textViewMenuEmailCopy).performClick();
		// Email Copy first asks for an account; answering the picker with an account name makes
		// that name the recipient.
		Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "reader@example.com"));
		// Waits up to 1000 rounds of 10 ms for the toast that reports how the send ended.
		for (int i = 0; i < 1000 && ShadowToast.getLatestToast() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.textViewToastMsg))
				.getText().toString();
	}
}
